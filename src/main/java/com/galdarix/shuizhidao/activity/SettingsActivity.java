/*
 * Runs the settings screen: a push-notification switch, links to feedback and about, and logout.
 * onCreate loads the stored user first; initView sets the switch from it, and setListener routes
 * every tap to onClick. Tapping the switch flips it, shows the shared progress dialog and starts
 * ChangeUserTask, which sends the new value to the server and, on success, writes it back to the
 * stored user. Logout clears the preferences and token, marks the data for reload, broadcasts
 * "has_exit" and opens LoginActivity in place of this screen.
 */
package com.galdarix.shuizhidao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.login.LoginActivity;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.HttpProtoHelper;
import com.galdarix.shuizhidao.util.PersistHelper;
import com.galdarix.shuizhidao.util.PreferencesUtils;
import com.galdarix.shuizhidao.util.ValidateHelper;
import com.galdarix.shuizhidao.view.CustomProgressDialog;
import com.galdarix.shuizhidao.vo.UserInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Stored user read in onCreate; ChangeUserTask reads its id on a background thread.
	 */
	private UserInfo userInfo;
	private RelativeLayout lv_exit;
	private RelativeLayout lv_appabout;
	private RelativeLayout lv_suggestion;
	private ImageView pushchange;
	private TextView titletv;
	private ImageView backBtn;
	private HttpProtoHelper mProtoHelper = new HttpProtoHelper();
	/**
	 * One dialog shared by every showProgress call; it is created on first use and then reused.
	 */
	protected CustomProgressDialog mProgressDialog;
	private boolean isStop=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView, whose initView shows the stored push state.
		userInfo = PersistHelper.readUserInfo(this);
		setContentView(R.layout.activity_settings);
	}

	@Override
	protected void initView() {
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText("系统设置");
		backBtn = (ImageView) findViewById(R.id.leftbtn);
		backBtn.setVisibility(View.VISIBLE);
		lv_exit = (RelativeLayout) findViewById(R.id.lv_exit);
		lv_appabout = (RelativeLayout) findViewById(R.id.lv_appabout);
		lv_suggestion = (RelativeLayout) findViewById(R.id.lv_suggestion);
		pushchange = (ImageView) findViewById(R.id.pushchange);
		// The switch starts unchecked, but the branch below always sets it again.
		pushchange.setTag("0");
		pushchange.setBackgroundResource(R.mipmap.check_default);
		// Only a stored value other than "1" shows the switch off; no user, or a null isPush,
		// shows it on. For example isPush "0" gives tag "0", and a missing user gives tag "1".
		if (userInfo != null && userInfo.getIsPush() != null
				&& !userInfo.getIsPush().equals("1")) {
			pushchange.setTag("0");
			pushchange.setBackgroundResource(R.mipmap.check_default);
		} else {
			pushchange.setTag("1");
			pushchange.setBackgroundResource(R.mipmap.check_pressed);
		}

	}

	@Override
	protected void initData() {
		// 发送版本请求
		mProtoHelper.getVersonData(this);
	}

	@Override
	protected void setListener() {
		lv_exit.setOnClickListener(this);
		lv_appabout.setOnClickListener(this);
		lv_suggestion.setOnClickListener(this);
		pushchange.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.pushchange:
			// The tag flips before the task is built, because ChangeUserTask captures the tag in a
			// field initializer and so sends the new value.
			if (pushchange.getTag() == "1") {
				pushchange.setTag("0");
				pushchange.setBackgroundResource(R.mipmap.check_default);
			} else {
				pushchange.setTag("1");
				pushchange.setBackgroundResource(R.mipmap.check_pressed);
			}
			showProgress(R.string.loading_text);
			// "0" selects the isPush branch of ChangeUserTask.
			new ChangeUserTask().execute("0");
			break;
		case R.id.lv_suggestion:
			Intent i = new Intent(this, SuggestionActivity.class);
			startActivity(i);
			break;
		case R.id.lv_appabout:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.lv_exit:
			// From the casts below, index 0 is the dialog, index 1 the cancel button and index 2
			// the confirm button.
			final List<Object> dialogViews2 = DialogUtil
					.showTwoButtonDialog(SettingsActivity.this,
							R.string.zhuxiao_title, R.string.cancle,
							R.string.sure);
			((View) dialogViews2.get(1)).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((AlertDialog) dialogViews2.get(0)).cancel();
						}
					});
			((View) dialogViews2.get(2)).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((AlertDialog) dialogViews2.get(0)).cancel();
							// 清除登录状态
							PreferencesUtils.getInstance().clear();
							DataManager.getInstance().setToken("");
							SharedPreferences sp = getSharedPreferences(
									"login_setting", Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = sp.edit();
							// 退出即重新读取数据:
							ed.putBoolean("isUpdate", true);
							ed.commit();
							Intent intent = new Intent();
							// Sends "has_exit" to any receivers registered for it.
							intent.setAction("has_exit");
							sendBroadcast(intent);
							// 跳到登陆界面
							Intent i = new Intent(SettingsActivity.this,
									LoginActivity.class);
							startActivity(i);
							// Closing this screen leaves the login screen on top.
							finish();
						}
					});
			break;
		case R.id.leftbtn:
			finish();
			break;
		}
	}

	/**
	 * 推送开关
	 */
	private class ChangeUserTask extends AsyncTask<String, Void, String> {
		/**
		 * Set in doInBackground and read again in onPostExecute to choose the result branch.
		 */
		String type = "";
		/**
		 * Message shown when no response arrives.
		 */
		int errStringId = R.string.error405;
		/**
		 * Read on the UI thread when the task is created, before doInBackground runs.
		 */
		String tag = pushchange.getTag().toString();

		@Override
		protected String doInBackground(String... args) {
			type = args[0];
			String response = null;
			// Any exception, including a missing user, leaves response null, so onPostExecute
			// shows the error toast.
			try {

				// 如果uid为空就是前台逻辑错误,则提示服务器错误
				HashMap<String, String> map = new HashMap<String, String>();
				// "0" sends the new isPush value; any other type clears baiduId on the server.
				if (type.equals("0")) {
					map.put("id", userInfo.getId());
					map.put("isPush", tag);
					map.put("changeName", "isPush");
				} else {
					map.put("id", userInfo.getId());
					map.put("baiduId", "");
					map.put("changeName", "baiduId");
				}
				response = HttpProtoHelper.updateUserInfo(map);
			} catch (Exception e) {
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the request failed or threw.
			if (result == null) {
				DialogUtil.showToast(SettingsActivity.this,
						getString(errStringId));
				dismissProgress();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// The text from getString is parsed again, so "attributes" may be a nested
					// object or a JSON string.
					JSONObject jsonatt = new JSONObject(
							json.getString("attributes"));
					// Only a non-empty "obj" counts as success. Otherwise the switch keeps its
					// flipped state and only the dialog is closed.
					if (jsonatt.getString("obj") != null
							&& !jsonatt.getString("obj").equals("")) {
						if (type.equals("0")) {
							Constants.usersetrefresh = true;
							// The stored user follows the change (a copy: refreshing clears the
							// stored user in memory first), so settings opened again shows it.
							UserInfo changed = new UserInfo();
							changed.setId(userInfo.getId());
							changed.setIsPush(tag);
							PersistHelper.refreshUserInfo(SettingsActivity.this, changed);
						} else {
							// The baiduId branch clears the stored user and closes the screen. The
							// isPush branch raises the refresh flag and refreshes the stored user.
							PersistHelper.clearUserInfo(SettingsActivity.this);
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissProgress();
			}
		}
	}

	@Override
	protected void createProgress() {
		createProgress(false);
	}

	@Override
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		// A touch outside always dismisses the dialog; the back key does so only when canBack is
		// true.
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void createAlasProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void showProgress(int resId) {
		showProgress(1,resId, false);
	}
	@Override
	protected void showAlasProgress(int resId) {
		showProgress(2,resId, false);
	}
	@Override
	protected void showProgress(int type,int resId, boolean canBack) {
		// Any dialog already showing is closed before it is shown again with the new text.
		dismissProgress();

		// The type only matters on the first call; after that the existing dialog is reused
		// whatever its kind.
		if (mProgressDialog == null) {
			if(type==1){
				this.createProgress(canBack);
			}else{
				this.createAlasProgress(canBack);
			}
		}
		// 更新进度框的提示文字
		String toShow = getResources().getString(resId);
		// An empty message string shows no dialog, although the dialog is still created.
		if (!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);
			if (!isStop) {
				mProgressDialog.show();
			}

		}
	}

	@Override
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
