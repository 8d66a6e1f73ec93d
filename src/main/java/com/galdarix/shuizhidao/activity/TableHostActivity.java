/*
 * Hosts four tab screens (water quality, water friends, knowledge library, user) under a custom
 * bottom bar whose sizes are computed from the screen width, and keeps each tab's icon and text
 * colour in step with the selected tab. On create, if the saved login flag is set and "isUpdate"
 * is not, it logs in automatically in the background with the stored credentials. A successful
 * login fills DataManager with the session values, then fetches the user profile and copies it
 * into DataManager. A DataManager change notification can jump to the knowledge tab, and a
 * "has_exit" broadcast returns the bar to the first tab.
 */
package com.galdarix.shuizhidao.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.knowledge.MainKnowledgeLibraryActivity;
import com.galdarix.shuizhidao.activity.login.LoginActivity;
import com.galdarix.shuizhidao.activity.quality.MainWaterQualityActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.LoginUtils;
import com.galdarix.uhome.uAnalytics.MobEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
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

public class TableHostActivity extends TabActivity {
	/**
	 * Static so the tab listener, the exit receiver and dateChange all switch tabs on the same
	 * host; it is assigned in onCreate and is null before then.
	 */
	public static TabHost tabHost;
	private Context mContext;
	private static final String HASEXIT = "has_exit";
	public LinearLayout.LayoutParams relalpbottom;
	public RelativeLayout.LayoutParams relalpbottomimg;
	public RelativeLayout.LayoutParams relalpbottodian;
	/**
	 * Screen width in pixels, set by initParams; every bottom-bar size below is a fraction of it.
	 */
	public static int deviceWidth;
	private LinearLayout bottomlv = null;
	/**
	 * Indexed by tab position, in the order setTabs adds the tabs, so both icon arrays need one
	 * entry per tab or updateTab reads past their end.
	 */
	private int[] bottomdefault = { R.mipmap.bottom_btn1_default, R.mipmap.bottom_btn2_default,
			R.mipmap.bottom_btn3_default, R.mipmap.bottom_btn4_default };
	private int[] bottompressed = { R.mipmap.bottom_btn1_pressed, R.mipmap.bottom_btn2_pressed,
			R.mipmap.bottom_btn3_pressed, R.mipmap.bottom_btn4_pressed };
	private LocationClient mLocationClient;
	/**
	 * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
	 * looper; its handleMessage only defers to Handler.
	 */
	public static MyHandler myHandler = null;
	private SharedPreferences sp;
	// 0:水质 1:水友汇 2:知识库 3:我
	private int pretag = 0;
	private String type = "";
	/** exitReceiver stays registered from the first start to destroy, so logout reaches a stopped host. */
	private boolean exitRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps run in order: bottomlv must be found before initParams sizes it, and
		// initParams must run before setTabs because addTab applies relalpbottomimg.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tablehost);
		// Paired with removeNotifyList in onDestroy, so dateChange can fire for as long as the
		// activity lives.
		DataManager.getInstance().addNotifyList(mInterface);
		sp = this.getSharedPreferences("login_setting", Context.MODE_PRIVATE);
		boolean lsLogin = sp.getBoolean("login_setting", false);
		boolean lsUpdate = sp.getBoolean("isUpdate", false);
		Log.e("lsLogin===>", String.valueOf(lsLogin));
		Log.e("lsUpdate===>", String.valueOf(lsUpdate));
		// Auto login needs the saved login flag to be true and the isUpdate flag to be false; both
		// default to false when the file lacks them.
		if (lsLogin&&!lsUpdate) {
			postUserLogin();
		}

		myHandler = new MyHandler();
		mContext = this;
		tabHost = getTabHost();
		bottomlv = (LinearLayout) findViewById(R.id.bottomta2);
		initParams();
		setTabs();

		// Tab 0 is current right after setTabs, so this paints the water-quality icon and text as
		// pressed and the other three as default.
		updateTab(tabHost);
		pretag = 0;
	}

	/**
	 * Worked for a 1080-pixel width: the bar is 1080x142, the icon 72x65 with a 20 top margin, and
	 * the corner dot is 24x24 with a 20 top margin and a 72 right margin.
	 */
	public void initParams() {
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		relalpbottom = new LinearLayout.LayoutParams(deviceWidth, deviceWidth * 142 / 1080);
		relalpbottomimg = new RelativeLayout.LayoutParams(deviceWidth / 15, deviceWidth * 13 / 216);
		relalpbottomimg.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relalpbottomimg.topMargin = deviceWidth / 54;
		bottomlv.setLayoutParams(relalpbottom);
		relalpbottodian = new RelativeLayout.LayoutParams(deviceWidth / 45, deviceWidth / 45);
		relalpbottodian.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relalpbottodian.topMargin = deviceWidth / 54;
		relalpbottodian.rightMargin = deviceWidth / 15;
	}

	private void setTabs() {
		addTab("水质", R.drawable.bottom_btn1, MainWaterQualityActivity.class);
		addTab("水友汇", R.drawable.bottom_btn2, WaterFriendsActivity.class);
		addTab("知识库", R.drawable.bottom_btn3, MainKnowledgeLibraryActivity.class);
		addTab("我", R.drawable.bottom_btn4, UserActivity.class);

	}

	/**
	 * The label doubles as the tag suffix, so "水质" gives the tag "tab水质" that the listener
	 * compares against; each call installs the same listener again, replacing the previous one.
	 */
	private void addTab(String labelId, int drawableId, Class<?> c) {
		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		ImageView bottomimg = (ImageView) tabIndicator.findViewById(R.id.bottomimg);
		bottomimg.setBackgroundResource(drawableId);
		bottomimg.setLayoutParams(relalpbottomimg);
		TextView title = (TextView) tabIndicator.findViewById(R.id.bottomtv);
		title.setText(labelId);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
		// For the first three tabs it reports two analytics events, then shows the tab and
		// repaints the bar; pretag records the chosen tab index.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("tab水质")) {
					MobclickAgent.onEvent(mContext, "firstpage");
					MobclickAgent.onEvent(mContext, "firstpage", "button");
					tabHost.setCurrentTabByTag(tabId);
					pretag = 0;
					updateTab(tabHost);
				} else if (tabId.equals("tab水友汇")) {
					MobclickAgent.onEvent(mContext, "citywill");
					MobclickAgent.onEvent(mContext, "citywill", "button");
					tabHost.setCurrentTabByTag(tabId);
					updateTab(tabHost);
					pretag = 1;
				} else if (tabId.equals("tab知识库")) {
					MobclickAgent.onEvent(mContext, "starkitchen");
					MobclickAgent.onEvent(mContext, "starkitchen", "button");
					tabHost.setCurrentTabByTag(tabId);
					updateTab(tabHost);
					pretag = 2;
				} else if (tabId.equals("tab我")) {
					// 未登录时跳转登录页并回到首页
					if ((DataManager.getInstance().getToken() == null || DataManager.getInstance().getToken()
							.isEmpty())) {
						Intent intent = new Intent();
						intent.setClass(TableHostActivity.this, LoginActivity.class);
						startActivity(intent);
						// Switching back fires this listener again with "tab水质", which repaints
						// the bar with the first tab pressed.
						tabHost.setCurrentTabByTag("tab水质");
					} else {
						pretag = 3;
						tabHost.setCurrentTabByTag(tabId);
						updateTab(tabHost);
					}
				}

			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            // 忽略恢复状态时的异常
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag stops a second registration each time the activity is restarted; onDestroy
		// unregisters only when it is set.
		if (!exitRegistered) {
			IntentFilter exit_filter = new IntentFilter();
			exit_filter.addAction(HASEXIT);
			registerReceiver(exitReceiver, exit_filter);
			exitRegistered = true;
		}
	}

	/**
	 * Walks the tab widget's children by index and picks the pressed or default icon and text
	 * colour from whether that index is the current tab; it also applies the corner-dot size to
	 * each tab's userchange view.
	 */
	private void updateTab(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			ImageView bottomimg = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.bottomimg);
			TextView bottomtv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.bottomtv);
			ImageView userchange = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.userchange);
			userchange.setLayoutParams(relalpbottodian);
			if (tabHost.getCurrentTab() == i) {
				bottomimg.setBackgroundResource(bottompressed[i]);
				bottomtv.setTextColor(this.getResources().getColorStateList(R.color.bottom_txtcolor_pressed));
			} else {
				bottomimg.setBackgroundResource(bottomdefault[i]);
				bottomtv.setTextColor(this.getResources().getColorStateList(R.color.bottom_txtcolor));
			}
		}
	}

	/**
	 * A plain Handler subclass; the second constructor binds it to a given Looper.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("onReceivved ==== >", "--------------");
			// Any broadcast with the "has_exit" action resets the bar; the tag "tab水质" and index 0
			// both name the first tab.
			if (intent.getAction().equals(HASEXIT)) {
				tabHost.setCurrentTabByTag("tab水质");
				updateTab(tabHost);
				tabHost.setCurrentTab(0);
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The DataManager listener and the exit receiver are released here so neither outlives the
		// activity.
		DataManager.getInstance().removeNotifyList(mInterface);
		if (exitRegistered) {
			unregisterReceiver(exitReceiver);
		}
	}

	/**
	 * Reacts only when DataManager's today-recommend value is 1, switching to the knowledge tab
	 * with the same analytics events a tap on that tab would send.
	 */
	DataManager.DateChangeInterface mInterface = new DataManager.DateChangeInterface() {

		@Override
		public void dateChange() {
			if (DataManager.getInstance().getTodayRecommend() == 1) {
				MobclickAgent.onEvent(mContext, "starkitchen");
				MobclickAgent.onEvent(mContext, "starkitchen", "button");
				tabHost.setCurrentTabByTag("tab知识库");
				updateTab(tabHost);
				pretag = 2;
			}
		}
	};

	/**
	 * 自动登录
	 */
	private void postUserLogin() {
		// The login runs off the main thread; onPostExecute then parses its result on the main
		// thread. Missing stored credentials are sent as empty strings.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return userLogin(TableHostActivity.this, sp.getString("user_name", ""),
						sp.getString("user_pwd", ""));
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				try {
					// The "请求出错" fallback is not JSON, so a failed request lands in the
					// JSONException branch and shows the same failure toast; any missing key in a
					// successful reply does too.
					JSONObject jsonObject = new JSONObject(o.toString());
					if ("00000".equals(jsonObject.getString("retCode"))) {
						DataManager.getInstance().setUserId(jsonObject.getString("userId"));
						DataManager.getInstance().setUserName(sp.getString("user_name", ""));
						DataManager.getInstance().setSdToken(jsonObject.getString("sdToken"));
						DataManager.getInstance().setCosessionid(
								jsonObject.getString("coSessionId"));
						DataManager.getInstance().setAppName(jsonObject.getString("appName"));

						Map<String, String> param = new HashMap<>();
						param.put("userId", jsonObject.getString("userId"));
						MobEvent.onEvent(TableHostActivity.this, "t_user_start",
								param);
						// UpdateUserInfo relies on the token that userLogin stored before this
						// callback ran.
						UpdateUserInfo();
						LoginActivity.UserSignPost(DataManager.getInstance().getToken());
					} else {
						DialogUtil.showToast(TableHostActivity.this, "自动登录失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.showToast(TableHostActivity.this, "自动登录失败");
				}
			}
		}.execute();

	}

	/**
	 * 登录, on a worker thread; also LoginActivity's. Returns the body on HTTP 200, otherwise
	 * "请求出错".
	 */
	public static String userLogin(Context context, String loginId, String password) {
		// The request body carries the login id, the password, a fixed account type "0", a login
		// type and a sequence id.
		JSONObject json = new JSONObject();
		StringEntity strEntity = null;
		try {
			json.put("loginId", loginId);
			json.put("password", password);
			json.put("accType", "0");
			// Email is checked before mobile, so an id that passes both checks is sent as type
			// "2"; an id that passes neither is sent as "0".
			if (LoginUtils.isEmail(loginId)) {
				json.put("loginType", "2");
			} else if (LoginUtils.isMobileNO(loginId)) {
				json.put("loginType", "1");
			} else {
				json.put("loginType", "0");
			}
			json.put("sequenceId", LoginUtils.getSequenceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			strEntity = new StringEntity(json.toString(), "application/json", "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpClient httpClient;
		HttpPost postMethod;

		try {
			httpClient = new DefaultHttpClient();
			postMethod = new HttpPost(Constants.USER_LOGIN);

			postMethod.addHeader("Content-Type", "application/json; charset=utf-8");
			postMethod.setHeader("appId", "YOUR_APP_ID");
			postMethod.setHeader("appVersion", LoginUtils.getAppVersion(context));
			postMethod.setHeader("appKey", "YOUR_APP_KEY");
			postMethod.setHeader("clientId",
					LoginUtils.getIMEICode(context) + "-" + LoginUtils.getMACCode(context));
			postMethod.setHeader("accessToken", LoginUtils.getAccessToken());
			postMethod.setEntity(strEntity);

			HttpResponse response = httpClient.execute(postMethod);

			// Any status other than 200 skips the body and returns the "请求出错" fallback.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(), "utf-8");
				JSONObject jsonObject = new JSONObject(result);
				// The check matches only a string "00000"; a numeric retCode would take the else
				// branch.
				if ("00000".equals(jsonObject.get("retCode"))) {
					// The token comes as a response header; without it the login is unusable.
					Header[] headers = response.getHeaders("accessToken");
					if (headers.length == 0) {
						return "请求出错";
					}
					DataManager.getInstance().setToken(headers[0].getValue());
					return result;
				} else {
					// On a failure code the stored token is cleared, and the body is still
					// returned so the caller can read its retCode.
					DataManager.getInstance().setToken("");
					return result;
				}

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached on a non-200 status or any caught exception, so callers always get a non-null
		// string.
		return "请求出错";
	}

	/**
	 * Calls GET_USER_INFO with the current token as a query parameter and records in the
	 * "login_setting" preference whether the profile loaded.
	 */
	private void UpdateUserInfo() {
		if (DataManager.getInstance().getToken() == null
				|| DataManager.getInstance().getToken().isEmpty()) {
			DialogUtil.showToast(this, "请您先登录");
			Intent in = new Intent(this, LoginActivity.class);

			startActivity(in);
			this.finish();
		}

		MyApplication.client.get(Constants.GET_USER_INFO + "?token="
				+ DataManager.getInstance().getToken(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String s) {
				super.onFailure(throwable, s);
				DialogUtil.showToast(TableHostActivity.this, getString(R.string.error405));
			}

			@Override
			public void onSuccess(String s) {
				SharedPreferences sp = TableHostActivity.this.getSharedPreferences(
						"login_setting", MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				// An empty or null body marks the user as not logged in, so the next start skips
				// auto login.
				if (s == null || s.equals("")) {
					ed.putBoolean("login_setting", false);
					DialogUtil.showToast(TableHostActivity.this, "数据为空");
				} else {
					try {
						JSONObject json = new JSONObject(s);
						// A retCode such as "200" or "0200" passes this substring test; any other
						// code with no exception leaves the stored flag as it was.
						if (json.getString("retCode").contains("200") && json.has("data")) {
							ed.putBoolean("login_setting", true);
							Log.i("userinfo---", json.getJSONObject("data").toString());
							setProfile(json.getJSONObject("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// This also catches JSONExceptions thrown by setProfile, so a profile
						// missing any required field clears the login flag.
						ed.putBoolean("login_setting", false);
						DialogUtil.showToast(TableHostActivity.this, "数据错误");
					}
				}
				// commit writes the editor's changes synchronously before the callback returns.
				ed.commit();
			}
		});
	}

	/**
	 * Fills DataManager from the data of a GET_USER_INFO reply; LoginActivity uses it too.
	 */
	public static void setProfile(JSONObject data) throws JSONException {
		// Every field except career is read with getString, which throws JSONException when the
		// key is absent, and the setters that already ran keep their new values.
		JSONObject user = data.getJSONObject("user");
		DataManager.getInstance().setInvite_count(data.getString("inviteCount"));

		DataManager.getInstance().setBirthday(user.getString("birthday"));
		DataManager.getInstance().setIn_time(user.getString("in_time"));
		DataManager.getInstance().setAppearance(user.getString("appearance"));
		DataManager.getInstance().setScore(user.getString("score"));
		DataManager.getInstance().setId(user.getString("id"));
		DataManager.getInstance().setFollow_count(
				user.getString("follow_count"));
		DataManager.getInstance().setNature(user.getString("nature"));

		DataManager.getInstance().setQq_avatar(user.getString("qq_avatar"));
		DataManager.getInstance().setSignature(user.getString("signature"));
		DataManager.getInstance().setQq_nickname(
				user.getString("qq_nickname"));
		DataManager.getInstance()
				.setQq_open_id(user.getString("qq_open_id"));
		DataManager.getInstance().setNickname(user.getString("nickname"));

		DataManager.getInstance()
				.setFans_count(user.getString("fans_count"));
		DataManager.getInstance().setSina_open_id(
				user.getString("sina_open_id"));
		DataManager.getInstance().setHobby(user.getString("hobby"));
		DataManager.getInstance().setAreaid(user.getString("area"));// 设置用户所在区
		DataManager.getInstance().setAvatar(user.getString("avatar"));
		DataManager.getInstance().setProvid(
				user.getString("province"));// 设置用户所在服务当前省
		DataManager.getInstance().setUrl(user.getString("url"));
		DataManager.getInstance().setCityid(user.getString("city"));// 设置用户所在服务当前城市
		DataManager.getInstance()
				.setSina_avatar(user.getString("sina_avatar"));
		DataManager.getInstance().setUsr_id(user.getString("usr_id"));
		DataManager.getInstance().setEmail(user.getString("email"));
		DataManager.getInstance().setMission(user.getString("mission"));
		DataManager.getInstance().setSina_nickname(
				user.getString("sina_nickname"));
		// The profile screen reads the job; unset is the text "null".
		DataManager.getInstance().setCareer(user.optString("career", "null"));
	}
}
