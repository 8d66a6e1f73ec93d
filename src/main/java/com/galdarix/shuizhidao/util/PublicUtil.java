package com.galdarix.shuizhidao.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.galdarix.shuizhidao.view.SelectPicPopupWindow;
import com.galdarix.shuizhidao.vo.ImgInfo;
import com.galdarix.uhome.uAnalytics.util.SystemUtil;

import java.io.File;

/**
 * 公共方法: network state, picking and cropping pictures, number text.
 */
public class PublicUtil {

	/** The picture being picked: the camera fills origUri/origPath, startActionCrop the crop fields. */
	public static ImgInfo curImgInfo = new ImgInfo();
	public static String cerPathStr;
	public static Uri cerPath;

	public static boolean NetWorkStatus(Context context) {
		return SystemUtil.isNetworkAvailable(context);
	}

	/**
	 * Shows the album/camera chooser at the bottom of the anchor view. Its buttons start the album
	 * (request 0) or the camera (request 1) for the activity.
	 */
	public static void showSelectPopup(int anchorViewId, int width, int height, Activity activity) {
		SelectPicPopupWindow menuWindow = new SelectPicPopupWindow(width, height, 2, 0, activity);
		View anchor = activity.findViewById(anchorViewId);
		menuWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 裁剪图片: crops src to a width x height picture in a new file, kept in curImgInfo; the result
	 * comes back as request 3.
	 */
	public static void startActionCrop(Activity activity, Uri src, int width, int height) {
		File cropFile = new File(activity.getExternalCacheDir(),
				"crop_" + System.currentTimeMillis() + ".jpg");
		Uri cropUri = Uri.fromFile(cropFile);
		curImgInfo.setCropPath(cropFile.getAbsolutePath());
		curImgInfo.setCropUri(cropUri);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, 3);
	}

	public static void showPicOnImgView(ImageView imageView, String path) {
		imageView.setImageBitmap(ImageUtil.decodeSampledBitmap(path, 100, 100));
	}

	public static String getNumStr(int num) {
		return String.valueOf(num);
	}
}
