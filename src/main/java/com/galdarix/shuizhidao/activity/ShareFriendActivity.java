/*
 * Shares invitation text to WeChat friends, WeChat Moments, Weibo or QQ, then reports each
 * completed share to the server. The first three go through ShareUtils, which reports back through
 * the ShareSDK listener callbacks; QQ is started by a send intent and its result comes back in
 * onActivityResult. A completed share, either onComplete or a return from the QQ chooser request,
 * leads to sharePoint, which posts the user token to the share-point endpoint and toasts on
 * success.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.login.LoginActivity;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.ShareUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFriendActivity extends BaseActivity implements
		PlatformActionListener, View.OnClickListener {

	private ImageView backBtn;
	private TextView mTitle;
	private View qqBtn;
	private View wxBtn;
	private View sinaBtn;
	private View pyqBtn;
	/**
	 * The fields below are defaults; initData replaces the share codes and page title from the
	 * intent extras.
	 */
	private String shareTitle = "水之道邀请码";
	private String url = "http://www.appmaker.example/cn/downloadCenter/";
	private String otherShareCode = "";
	private String qqShareCode = "";
	private String pageTitle = "邀请好友";
	private String topicurl = "";
	/**
	 * Created with the activity, so it is bound to the main thread; onComplete sends it a message
	 * and sharePoint then runs there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			sharePoint();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friend);
	}

	@Override
	protected void initView() {
		backBtn = (ImageView) findViewById(R.id.leftbtn);
		mTitle = (TextView) findViewById(R.id.titletv);
		qqBtn = findViewById(R.id.qq_share);
		wxBtn = findViewById(R.id.wx_share);
		sinaBtn = findViewById(R.id.sina_share);
		pyqBtn = findViewById(R.id.wxp_share);
	}

	@Override
	protected void initData() {
		backBtn.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);

		Intent mIntent = getIntent();
		// A missing extra gives null and replaces the default value.
		otherShareCode = mIntent.getStringExtra("otherShareCode");
		qqShareCode = mIntent.getStringExtra("qqShareCode");
		pageTitle = mIntent.getStringExtra("pageTitle");
		mTitle.setText(pageTitle);
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		qqBtn.setOnClickListener(this);
		wxBtn.setOnClickListener(this);
		sinaBtn.setOnClickListener(this);
		pyqBtn.setOnClickListener(this);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		toastError("分享已取消");
	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		handler.sendMessage(handler.obtainMessage());
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		toastError("分享失败");
	}

	/**
	 * qq二次分享
	 */
	public void shareQQ(Context mContext) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// QQ receives its own code, qqShareCode; the other platforms receive otherShareCode.
		sendIntent.putExtra(Intent.EXTRA_TEXT, qqShareCode);
		sendIntent.setType("text/plain");
		try {
			sendIntent.setClassName("com.tencent.mobileqq",
					"com.tencent.mobileqq.activity.JumpActivity");
			// Request 101 is the one onActivityResult rewards. If setup throws, the intent is
			// started directly as request 100, which earns no point.
			Intent chooserIntent = Intent.createChooser(sendIntent, "选择分享途径");
			if (chooserIntent != null) {
				startActivityForResult(chooserIntent, 101);
			}
		} catch (Exception e) {
			startActivityForResult(sendIntent, 100);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wx_share:// 微信好友
			// The WeChat and QQ branches check that the client is installed first; the Weibo
			// branch does not.
			if (LoginActivity.isWeixinAvilible(this)) {

				ShareUtils.share_Wechat(otherShareCode, null, url, this);
			} else {
				Toast.makeText(this, "您并未安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.wxp_share:// 微信朋友圈
			if (LoginActivity.isWeixinAvilible(this)) {
				ShareUtils.share_WechatMoments(otherShareCode, null, url, this);
			} else {
				Toast.makeText(this, "您并未安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.qq_share:// qq
			if (LoginActivity.isQQClientAvailable(this)) {
				shareQQ(this);
			} else {
				Toast.makeText(this, "您并未安装QQ客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.sina_share:// 新浪
			ShareUtils.share_Sina(otherShareCode, null, url, this);
			break;
		case R.id.leftbtn:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	public void sharePoint() {
		// The dialog stays up until one of the two callbacks below dismisses it.
		showProgress(R.string.loading_text);
		RequestParams params = new RequestParams();
		params.put("token", DataManager.getInstance().getToken());
		MyApplication.client.post(Constants.SHARE_POINT, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						dismissProgress();
						if (content != null && !content.equals("")) {
							try {
								JSONObject jsonrs = new JSONObject(content);
								// contains, not equals, so "200" or any code containing it (for
								// example "2001") shows the success toast.
								if (jsonrs.getString("retCode").contains("200")) {
									toastError("分享成功");
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						dismissProgress();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Points are requested on any return from the QQ chooser, whatever resultCode is, even if
		// the share was cancelled.
		if (requestCode == 101) {
			sharePoint();
		}
	}
}
