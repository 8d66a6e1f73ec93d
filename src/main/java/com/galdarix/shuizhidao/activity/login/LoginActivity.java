package com.galdarix.shuizhidao.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.TableHostActivity;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.PersistHelper;
import com.galdarix.shuizhidao.vo.UserInfo;
import com.galdarix.uhome.uAnalytics.MobEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen: account (phone, email or name) and password. A successful login stores the user in
 * DataManager and in the "login_setting" preferences (which switches auto-login on), fetches the
 * profile, signs in for the day, then closes. When it is the task root (first start, or the tab
 * host closed itself) it opens the tab host first.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView titletv;
	private ImageView backBtn;
	private EditText login_account;
	private EditText login_pwd;
	private Button login_submit;
	private TextView login_register;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initView() {
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText("登录");
		backBtn = (ImageView) findViewById(R.id.leftbtn);
		backBtn.setVisibility(View.VISIBLE);
		login_account = (EditText) findViewById(R.id.login_account);
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		login_submit = (Button) findViewById(R.id.login_submit);
		login_register = (TextView) findViewById(R.id.login_register);
	}

	@Override
	protected void initData() {
		sp = this.getSharedPreferences("login_setting", Context.MODE_PRIVATE);
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		login_submit.setOnClickListener(this);
		login_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_submit:
			// Same texts as the register screen; no format check, since loginType "0" exists.
			if (login_account.getText().toString().trim().isEmpty()) {
				DialogUtil.showToast(this, "请输入手机号");
			} else if (login_pwd.getText().toString().trim().isEmpty()) {
				DialogUtil.showToast(this, "请输入密码");
			} else {
				showProgress(R.string.loading_text);
				postUserLogin(login_account.getText().toString().trim(),
						login_pwd.getText().toString().trim());
			}
			break;
		case R.id.login_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.leftbtn:
			leave();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	/**
	 * Closes this screen. As the task root nothing lies below it, so the tab host is opened first.
	 */
	private void leave() {
		if (isTaskRoot()) {
			Intent intent = new Intent(this, TableHostActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * 登录
	 */
	private void postUserLogin(final String loginId, final String password) {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return TableHostActivity.userLogin(LoginActivity.this, loginId, password);
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				try {
					JSONObject jsonObject = new JSONObject(o.toString());
					if ("00000".equals(jsonObject.getString("retCode"))) {
						DataManager.getInstance().setUserId(jsonObject.getString("userId"));
						DataManager.getInstance().setUserName(loginId);
						DataManager.getInstance().setSdToken(jsonObject.getString("sdToken"));
						DataManager.getInstance().setCosessionid(
								jsonObject.getString("coSessionId"));
						DataManager.getInstance().setAppName(jsonObject.getString("appName"));

						// The tab host logs in again from these on its next start.
						SharedPreferences.Editor ed = sp.edit();
						ed.putString("user_name", loginId);
						ed.putString("user_pwd", password);
						ed.putBoolean("login_setting", true);
						ed.putBoolean("isUpdate", false);
						ed.commit();

						Map<String, String> param = new HashMap<>();
						param.put("userId", jsonObject.getString("userId"));
						MobEvent.onEvent(LoginActivity.this, "t_user_start", param);
						UpdateUserInfo();
						UserSignPost(DataManager.getInstance().getToken());
					} else {
						dismissProgress();
						DialogUtil.showToast(LoginActivity.this, jsonObject.getString("retInfo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgress();
					// Not JSON: the text is "请求出错".
					DialogUtil.showToast(LoginActivity.this, o.toString());
				}
			}
		}.execute();
	}

	/**
	 * The profile fetch of TableHostActivity.UpdateUserInfo, plus the local user PersistHelper
	 * keeps. The screen closes once the reply is in, so the "我" tab shows it.
	 */
	private void UpdateUserInfo() {
		MyApplication.client.get(Constants.GET_USER_INFO + "?token="
				+ DataManager.getInstance().getToken(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String s) {
				super.onFailure(throwable, s);
				DialogUtil.showToast(LoginActivity.this, getString(R.string.error405));
				dismissProgress();
				leave();
			}

			@Override
			public void onSuccess(String s) {
				SharedPreferences.Editor ed = sp.edit();
				if (s == null || s.equals("")) {
					ed.putBoolean("login_setting", false);
					DialogUtil.showToast(LoginActivity.this, "数据为空");
				} else {
					try {
						JSONObject json = new JSONObject(s);
						if (json.getString("retCode").contains("200") && json.has("data")) {
							ed.putBoolean("login_setting", true);
							Log.i("userinfo---", json.getJSONObject("data").toString());
							JSONObject data = json.getJSONObject("data");
							JSONObject user = data.getJSONObject("user");
							TableHostActivity.setProfile(data);

							// The settings screen sends this id and shows this push state.
							UserInfo userInfo = new UserInfo();
							userInfo.setId(user.getString("id"));
							userInfo.setIsPush(user.optString("isPush", "1"));
							PersistHelper.saveUserInfo(LoginActivity.this, userInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ed.putBoolean("login_setting", false);
						DialogUtil.showToast(LoginActivity.this, "数据错误");
					}
				}
				ed.commit();
				dismissProgress();
				leave();
			}
		});
	}

	/**
	 * Daily sign-in for points. Fire and forget: the reply is only logged.
	 */
	public static void UserSignPost(String token) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		MyApplication.client.post(Constants.USER_SIGN, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					if (json.getString("retCode").contains("200")) {
						Log.i("usersign---", content);
					} else {
						Log.e("usersign---", content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.e("usersign---", String.valueOf(content));
			}
		});
	}

	/**
	 * True if the WeChat client is installed.
	 */
	public static boolean isWeixinAvilible(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}

	/**
	 * True if the QQ client is installed.
	 */
	public static boolean isQQClientAvailable(Context context) {
		return isInstalled(context, "com.tencent.mobileqq");
	}

	private static boolean isInstalled(Context context, String packageName) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			if (packageName.equals(info.packageName)) {
				return true;
			}
		}
		return false;
	}
}
