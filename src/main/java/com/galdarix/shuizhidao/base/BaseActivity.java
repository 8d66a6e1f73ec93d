/*
 * Gives every screen a shared lifecycle: onCreate registers the activity with ActivityCollector
 * and MyApplication, and onDestroy removes it from both. Each setContentView overload runs the
 * subclass hooks initView, initData and setListener, in that order, right after the layout is set.
 * onResume reruns the customizeNaviTop hook and reports resume and pause to MobEvent. A progress
 * dialog is created lazily by showProgress. The isStop flag, kept by onStart and onStop, decides
 * whether the dialog shows at once or waits until the next onStart. setErrorLayout swaps in an
 * error screen that can restore the last layout set by resource id.
 */
package com.galdarix.shuizhidao.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.util.ValidateHelper;
import com.galdarix.shuizhidao.view.CustomProgressDialog;
import com.galdarix.uhome.uAnalytics.MobEvent;

public abstract class BaseActivity extends FragmentActivity {
	private static final String ACT_TAG = "LIFECYCLE";
	/**
	 * True between onStop and the next onStart; showProgress reads it to defer showing the dialog
	 * through showOnStart instead of showing it on a stopped activity.
	 */
	private boolean isStop = false;
	/** Set when showProgress ran while stopped; onStart shows the dialog then. */
	private boolean showOnStart = false;
	/**
	 * Index constants into ERRORIMAAGE and ERRORTEXT for setErrorLayout; both arrays must keep the
	 * same order as these values.
	 */
	public static final int NULL_ERROR = 0;
	public static final int NETWORK_ERROR = 1;
	public static final int NOOPEN_ERROR = 2;
	public static final int[] ERRORIMAAGE = {R.mipmap.null_image, R.mipmap.network_error, R.mipmap.no_open};
	public static final String[] ERRORTEXT = {"无内容","网络错误","敬请期待"};
	/**
	 * Layout resource id from the last setContentView(int) call. It is 0 until then, and the View
	 * overloads leave it unchanged, so in that case the error screen's restore clicks do nothing.
	 */
	private int mainLayout;
	protected CustomProgressDialog mProgressDialog;
	public boolean morePressFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(ACT_TAG, getClass().getSimpleName() + " onCreate(), savedInstanceState: " + savedInstanceState);
		ActivityCollector.addActivity(this);
		MyApplication.addActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Recorded before inflating so setErrorLayout can later restore this layout.
		mainLayout = layoutResID;
		super.setContentView(layoutResID);
		initView();
		initData();
		setListener();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initView();
		initData();
		setListener();
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initView();
		initData();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStop = false;
		// A showProgress call made while stopped already set the message. Clearing the flag first
		// means the deferred show happens only once.
		if (showOnStart) {
			showOnStart = false;
			mProgressDialog.show();
		}
		Log.d(ACT_TAG, getClass().getSimpleName() + " onStart()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initNaviTop();
		MobEvent.onResume(this);
		Log.d(ACT_TAG, getClass().getSimpleName() + " onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobEvent.onPause(this);
		Log.d(ACT_TAG, getClass().getSimpleName() + " onPause()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
		Log.d(ACT_TAG, getClass().getSimpleName() + " onStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
		MyApplication.removeActivity(this);
		Log.d(ACT_TAG, getClass().getSimpleName() + " onDestroy()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(ACT_TAG, getClass().getSimpleName() + " onRestart()");
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(ACT_TAG, getClass().getSimpleName() + " onNewIntent(), intent: " + intent);
	}

	/**
	 * Show an error message for the user
	 * 
	 * @param error
	 *            message to show
	 */
	public void toastError(CharSequence error) {
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show an error message for the user
	 * 
	 * @param error
	 *            string resource of the message to show
	 */
	public void toastError(int error) {
		toastError(getResources().getString(error));
	}
	
	private void initNaviTop() {
		customizeNaviTop();
	}
	
	public void showShare(boolean silent, String platform) {}
	
	protected void onLogoutSucess() {
		
	}
	
	public void setErrorLayout(int errorId, String text, boolean getResponse, View.OnClickListener onClickListener) {
		// Calls the superclass directly so the subclass hooks are not run against the error
		// layout.
		super.setContentView(R.layout.error_layout);		
		int errorImage = 0;
		String errorText = "";
		// Only ids 0 to 2 pick an image and a title. Any other id, for example -1 or 3, leaves the
		// inflated defaults, including the title's visibility.
		if (errorId < 3 && errorId >= 0) {
			errorImage = ERRORIMAAGE[errorId];
			errorText = ERRORTEXT[errorId];
			((ImageView) findViewById(R.id.error_image)).setImageResource(errorImage);
			((TextView) findViewById(R.id.titletv)).setText(errorText);
			findViewById(R.id.titletv).setVisibility(View.VISIBLE);
		}
		if (text != null) {
			((TextView) findViewById(R.id.error_text)).setText(text);
		}
		findViewById(R.id.leftbtn).setVisibility(View.VISIBLE);
		findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Restoring goes through this class's setContentView(int), so initView, initData
				// and setListener run again on the re-inflated views.
				if (mainLayout != 0) {
					setContentView(mainLayout);
				}
			}
		});
		// With getResponse true, a tap on main_layout restores the main layout; otherwise the
		// caller's listener handles the tap.
		if (getResponse) {
			findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mainLayout != 0) {
						setContentView(mainLayout);
					}
				}
			});
		} else {
			findViewById(R.id.main_layout).setOnClickListener(onClickListener);
		}
		
	}
	
	protected abstract void initData();
	protected abstract void initView();
	protected abstract void setListener();
	protected void customizeNaviTop() {
		
	}
	
	protected void createProgress() {
		createProgress(false);
	}
	/**
	 * canBack controls cancelling by the back key, while an outside touch always cancels this
	 * dialog, unlike createAlasProgress.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}
	protected void showProgress(int resourceID) {
		showProgress(1, resourceID, false);
	}
	protected void showAlasProgress(int resourceID) {
		showProgress(2, resourceID, false);
	}
	
	/**
	 * Type 1 builds a dialog that an outside touch cancels, and any other type builds one it does
	 * not. A dialog is only built when none exists yet, so the first call's type and canBack stay
	 * for every later call.
	 */
	protected void showProgress(int type,int resourceID, boolean canBack) {
		dismissProgress();
		if (mProgressDialog == null) {
			if (type == 1) {
				createProgress(canBack);
			} else {
				createAlasProgress(canBack);
			}
		}
		String strProgress = getResources().getString(resourceID);
		// An empty string resource returns here after the earlier dismiss, leaving no dialog
		// shown.
		if (ValidateHelper.isEmpty(strProgress)) {
			return;
		}
		mProgressDialog.setShowMsg(strProgress);
		// While stopped, the message is set but showing waits for onStart.
		if (!isStop) {
			mProgressDialog.show();
		} else {
			showOnStart = true;
		}
	}
	
	protected void dismissProgress() {
		// Clearing the flag also cancels a show that showProgress deferred while the activity was
		// stopped.
		showOnStart = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
