/*
 * Runs the SMS verification step of registration. It shows where the code was sent, locks the
 * resend button during a countdown, and posts either a resend request or the typed code to the
 * server. Both requests are built on an AsyncTask from the launching Intent's extras and return
 * the response body, or a fixed error text on a non-200 status or an exception. onPostExecute
 * parses that text as JSON and branches on retCode, and shows any text that is not JSON as a raw
 * toast. One progress dialog field serves both flows, and a passed check finishes both this screen
 * and RegisterActivity's static instance.
 */
package com.galdarix.shuizhidao.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.LoginUtils;
import com.galdarix.shuizhidao.util.ValidateHelper;
import com.galdarix.shuizhidao.view.CustomProgressDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证
 */
public class SmsCheckActivity extends Activity {
	private Button sms_send;// 重新获取验证码
	private Button sms_submit;// 提交
	private EditText sms_code;// 输入验证码
	private TextView title;// 标题
	private ImageView backImg; // 后退按钮
	protected CustomProgressDialog mProgressDialog;
	/**
	 * Launching Intent, kept because both request builders read its extras again on the background
	 * thread.
	 */
	private Intent in;
	private TextView sms_phone;// 提示手机号
	private int recLen = 60;
	private String inputCode = "";// 输入的验证码
	/**
	 * Copied from the Intent in initView and sent in both request bodies, so the resend and the
	 * check carry the same value.
	 */
	String sequenceId;
	/**
	 * Static handle set in onCreate; checkSmsCode reads its header Context through this field
	 * rather than through the enclosing instance.
	 */
	public static SmsCheckActivity smsCheckActivity = null;
	/**
	 * While true, showProgress still sets the message but skips show().
	 */
	private boolean isStop = false;
	/** The running countdown, cancelled when the screen is destroyed. */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sms_check);
		// Set before the views are built, so the static handle is ready before any request can
		// start.
		smsCheckActivity = this;
		initView();
		// initView must run first, because the timer and listeners use the buttons it looks up.
		initData();
		setListener();
	}

	protected void initView() {
		sms_code = (EditText) findViewById(R.id.sms_code);
		sms_send = (Button) findViewById(R.id.sms_send);
		sms_submit = (Button) findViewById(R.id.sms_submit);
		title = (TextView) findViewById(R.id.titletv);
		title.setText("注册");
		backImg = (ImageView) findViewById(R.id.leftbtn);
		backImg.setVisibility(View.VISIBLE);

		in = getIntent();
		sms_phone = (TextView) findViewById(R.id.sms_phone);
		// The "check" extra is the destination shown to the user; both requests also send it as
		// loginName.
		sms_phone.setText("验证码已发送至" + in.getStringExtra("check") + "，请注意查收");
		sequenceId = in.getStringExtra("sequenceId");
	}

	protected void initData() {
		// The resend button starts locked for 60 seconds, matching the "code sent" message above.
		setCountDownTimer(sms_send, 60000);
	}

	protected void setListener() {
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sms_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog shown here is dismissed in onPostExecute, whatever the result.
				showProgress(R.string.loading_text);
				AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						return getSmsCode();
					}

					@Override
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						dismissProgress();
						try {
							JSONObject jsonObject = new JSONObject(result
									.toString());

							// When retCode is "00000", a new 60-second lock starts and disables
							// the button again. Any other code leaves the button usable for an
							// immediate retry. Both paths show retInfo.
							if ("00000".equals(jsonObject.getString("retCode"))) {
								setCountDownTimer(sms_send, 60000);
								DialogUtil.showToast(SmsCheckActivity.this,
										jsonObject.getString("retInfo"));
							} else {
								sms_send.setClickable(true);
								sms_send.setEnabled(true);
								sms_send.setText("获取验证码");
								DialogUtil.showToast(SmsCheckActivity.this,
										jsonObject.getString("retInfo"));
							}
						} catch (JSONException e) {
							// The fallback "请求出错" text is not JSON, so a failed request always
							// lands here and is shown as it is.
							e.printStackTrace();
							DialogUtil.showToast(SmsCheckActivity.this,
									result.toString());
						}
					}

				};
				task.execute();
			}
		});

		sms_submit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed first, so a field holding only spaces is rejected without any
				// request.
				if (sms_code.getText().toString().trim().isEmpty()) {
					Toast.makeText(v.getContext(), "请输入验证码",
							Toast.LENGTH_SHORT).show();
				} else {
					// Kept in a field because checkSmsCode reads it on the background thread to
					// build the URL.
					inputCode = sms_code.getText().toString().trim();
					showProgress(R.string.loading_text);

					AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

						@Override
						protected Object doInBackground(Object... params) {
							return checkSmsCode();
						}

						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							dismissProgress();
							try {
								JSONObject jsonObject = new JSONObject(result
										.toString());

								if ("00000".equals(jsonObject
										.getString("retCode"))) {
									DialogUtil.showToast(
											SmsCheckActivity.this, "验证通过");
									// Also closes the registration screen through its static
									// field; the null check covers the case where that field was
									// never set.
									if (null != RegisterActivity.registerActivity) {
										RegisterActivity.registerActivity
												.finish();
									}
									SmsCheckActivity.this.finish();
								} else {
									DialogUtil.showToast(
											SmsCheckActivity.this,
											jsonObject.getString("retInfo"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showToast(SmsCheckActivity.this,
										result.toString());
							}
						}

					};
					task.execute();

				}
			}
		});

	}

	/** 获取短信验证码 */
	private String getSmsCode() {

		JSONObject body = new JSONObject();

		try {
			// validateType, validateScene and accType go out as strings here, but checkSmsCode
			// sends them as numbers.
			body.put("validateType", in.getStringExtra("validateType"));
			body.put("sendTo", in.getStringExtra("check"));
			body.put("loginName", in.getStringExtra("check"));
			body.put("validateScene", "1");
			body.put("accType", "0");
			body.put("sequenceId", sequenceId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(body.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postMethod = new HttpPost(Constants.GET_SMS);
			postMethod.addHeader("Content-Type",
					"application/json; charset=utf-8");
			postMethod.setHeader("appId", "YOUR_APP_ID");
			postMethod.setHeader("appVersion",
					LoginUtils.getAppVersion(SmsCheckActivity.this));
			postMethod.setHeader("appKey", "YOUR_APP_KEY");
			// clientId joins the IMEI and MAC values with "-", for example "IMEI-MAC".
			postMethod.setHeader("clientId",
					LoginUtils.getIMEICode(SmsCheckActivity.this)
							+ "-"
							+ LoginUtils.getMACCode(SmsCheckActivity.this));
			postMethod.setHeader("accessToken", LoginUtils.getAccessToken());
			postMethod.setEntity(entity);
			HttpResponse response = httpClient.execute(postMethod);
			// Only a 200 response returns its body; any other status falls through to the error
			// text below.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returned on every failure path. Callers tell it apart from a real reply only because
		// JSON parsing fails.
		return "请求出错";
	}

	/** 验证短信 */
	private String checkSmsCode() {

		JSONObject body = new JSONObject();

		try {
			body.put("loginName", in.getStringExtra("check"));
			// A missing or non-numeric extra makes parseInt throw NumberFormatException, which the
			// JSONException catch does not handle.
			body.put("validateType",
					Integer.parseInt(in.getStringExtra("validateType")));
			body.put("validateScene", 1);
			body.put("transactionId", "");
			body.put("accType", 0);
			body.put("sequenceId", sequenceId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(body.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpClient httpClient = new DefaultHttpClient();
			// The entered code is part of the URL path, encoded, e.g. code "123456" posts to
			// CHECK_SMS + "123456/verify".
			HttpPost postMethod = new HttpPost(Constants.CHECK_SMS + Uri.encode(inputCode)
					+ "/verify");
			postMethod.addHeader("Content-Type",
					"application/json; charset=utf-8");
			postMethod.setHeader("appId", "YOUR_APP_ID");
			// Uses the static handle as the Context for the version, IMEI and MAC lookups.
			postMethod.setHeader("appVersion",
					LoginUtils.getAppVersion(smsCheckActivity));
			postMethod.setHeader("appKey", "YOUR_APP_KEY");
			postMethod.setHeader("clientId",
					LoginUtils.getIMEICode(smsCheckActivity) + "-"
							+ LoginUtils.getMACCode(smsCheckActivity));
			postMethod.setHeader("accessToken", LoginUtils.getAccessToken());
			postMethod.setEntity(entity);
			HttpResponse response = httpClient.execute(postMethod);
			// Same status rule as getSmsCode: a non-200 reply becomes the fixed error text.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(),
						"utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "请求出错";
	}

	protected void createProgress() {
		createProgress(false);
	}

	/**
	 * canBack controls only cancelling with the back key; a touch outside always cancels this
	 * variant.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	// 点击外部不可取消的等待框
	protected void createAlasProgress(boolean canBack) {
		// Outside touches cannot cancel this variant; back-key cancelling keeps the dialog's
		// default.
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	protected void showProgress(int stringId) {
		showProgress(1, stringId, false);
	}

	protected void showProgress(int type, int idResource, boolean canBack) {
		// Dismissing first keeps repeated calls from stacking. Because an existing dialog is
		// reused, type and canBack take effect only when the dialog is first created.
		dismissProgress();
		if (mProgressDialog == null) {
			// type == 1 builds a dialog that outside touches can cancel; any other value builds one
			// they cannot.
			if (type == 1) {
				createProgress(canBack);
			} else {
				createAlasProgress(canBack);
			}
		}
		String toShow = getResources().getString(idResource);
		// An empty resource string leaves the dialog unset and unshown.
		if (!ValidateHelper.isEmpty(toShow)) {
			mProgressDialog.setShowMsg(toShow);
			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}

	protected void dismissProgress() {
		// The null check lets this run safely before any dialog has been created, as the first
		// showProgress call does.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 下面是自定义秒表
	 */
	public void setCountDownTimer(final TextView getAuthCode, int time) {
		// Disabled before the timer starts, so the button cannot be tapped during the gap before
		// the first tick.
		getAuthCode.setEnabled(false);
		// Each call replaces the field, so onDestroy cancels only the timer started most recently.
		timer = new CountDownTimer(time, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 59,400 ms left shows "59" and 999 ms
				// shows "0".
				getAuthCode.setText(millisUntilFinished / 1000 + "");
			}

			@Override
			public void onFinish() {
				getAuthCode.setEnabled(true);
				// Re-enables the button with a fixed label once the full duration has passed.
				getAuthCode.setText("短信验证");
			}
		};
		timer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Stops further ticks from writing to the button after the screen is gone.
			timer.cancel();
		}
	}

	/** 自定义秒表 */
	class TimeCount extends CountDownTimer {
		/**
		 * The first argument is the total duration and the second is the tick interval, both in
		 * milliseconds.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Toggles clickable rather than enabled, so it does not undo a setEnabled(false) made
			// by setCountDownTimer.
			sms_send.setText("再次获取");
			sms_send.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			sms_send.setClickable(false);
			// Writes whole seconds left, rounded down, the same way setCountDownTimer does.
			sms_send.setText(millisUntilFinished / 1000 + "");
		}
	}

}
