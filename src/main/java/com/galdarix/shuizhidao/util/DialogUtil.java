package com.galdarix.shuizhidao.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 提示框、对话框
 */
public class DialogUtil {

	/** The two-button dialog on screen, closed by dismissDialogs. */
	private static AlertDialog mDialog;

	/**
	 * Short toast. May be called from any thread; a null context shows nothing.
	 */
	public static void showToast(final Context context, final String text) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Shows a dialog with a title and two buttons and returns [dialog, left button, right button].
	 * The caller sets the buttons' listeners, which then decide when the dialog closes.
	 */
	public static List<Object> showTwoButtonDialog(Context context, int titleRes, int leftRes,
			int rightRes) {
		AlertDialog dialog = showDialog(context, context.getString(titleRes), null,
				context.getString(leftRes), context.getString(rightRes));
		List<Object> views = new ArrayList<Object>();
		views.add(dialog);
		views.add(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		views.add(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		return views;
	}

	/**
	 * Shows a dialog with an optional title, a message and two buttons. The listeners close it
	 * with dismissDialogs.
	 */
	public static void showTwoButtonDialog(Context context, String title, String message,
			String leftText, String rightText, View.OnClickListener leftListener,
			View.OnClickListener rightListener) {
		AlertDialog dialog = showDialog(context, title, message, leftText, rightText);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(leftListener);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(rightListener);
	}

	public static void dismissDialogs() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	/**
	 * The buttons exist once the dialog is shown. Their own click listeners replace the builder's,
	 * so a click does not close the dialog by itself.
	 */
	private static AlertDialog showDialog(Context context, String title, String message,
			String leftText, String rightText) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(leftText, null)
				.setPositiveButton(rightText, null)
				.create();
		dialog.show();
		mDialog = dialog;
		return dialog;
	}
}
