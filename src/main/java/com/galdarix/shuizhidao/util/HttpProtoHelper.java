package com.galdarix.shuizhidao.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.view.BitmapCache;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求与图片加载
 */
public class HttpProtoHelper {

	/** Round avatars: the app's image options with a circle displayer. */
	private static DisplayImageOptions circleOptions;
	/** The Volley loader shared by every loadPeople call. */
	private static ImageLoader peopleLoader;

	/**
	 * 版本检查: a toast tells the user when the server offers a newer version than this one.
	 * Asynchronous; a failed check says nothing.
	 */
	public void getVersonData(final Context context) {
		MyApplication.client.get(Constants.VERSION_CHECK, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					if (json.getString("retCode").contains("200")) {
						String version = json.getJSONObject("data").getString("versionName");
						if (isNewer(version, LoginUtils.getAppVersion(context))) {
							DialogUtil.showToast(context, "发现新版本" + version);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Compares dotted version numbers part by part; a missing part counts as 0.
	 */
	private static boolean isNewer(String version, String current) {
		String[] v = version.split("\\.");
		String[] c = current.split("\\.");
		try {
			for (int i = 0; i < Math.max(v.length, c.length); i++) {
				int a = i < v.length ? Integer.parseInt(v[i].trim()) : 0;
				int b = i < c.length ? Integer.parseInt(c[i].trim()) : 0;
				if (a != b) {
					return a > b;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 修改用户设置 (push switch). Synchronous form POST of map; returns the reply body, or null when
	 * the request fails.
	 */
	public static String updateUserInfo(HashMap<String, String> map) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		try {
			HttpPost postMethod = new HttpPost(Constants.PUSH_SWITCH);
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse response = new DefaultHttpClient().execute(postMethod);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 上传图片: multipart POST of the file as part "file" to url, which already carries the token.
	 */
	public static void uploadFile(String filePath, String url, AsyncHttpResponseHandler handler)
			throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("file", new File(filePath));
		MyApplication.client.post(url, params, handler);
	}

	/**
	 * Shows the image at url; a null, empty or broken url shows the app's placeholder. size is the
	 * callers' size hint (always 100); the view's own size decides the decoding.
	 */
	public static void loadImage(int size, String url, ImageView imageView) {
		MyApplication.mImageLoader.displayImage(url, imageView, MyApplication.options);
	}

	/**
	 * Shows the image at url cut to a circle.
	 */
	public static void circleImage(String url, ImageView imageView) {
		if (circleOptions == null) {
			circleOptions = new DisplayImageOptions.Builder().cloneFrom(MyApplication.options)
					.displayer(new CircleBitmapDisplayer()).build();
		}
		MyApplication.mImageLoader.displayImage(url, imageView, circleOptions);
	}

	public static void loadPeople(String url, NetworkImageView imageView) {
		if (peopleLoader == null) {
			peopleLoader = new ImageLoader(MyApplication.requestQueue, new BitmapCache());
		}
		loadPeople(peopleLoader, url, imageView);
	}

	public static void loadPeople(ImageLoader imageLoader, String url, NetworkImageView imageView) {
		imageView.setImageUrl(url, imageLoader);
	}
}
