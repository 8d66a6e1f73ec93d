/*
 * Displays a web page in a WebView under a title picked from the integer "id" extra, and for some
 * ids offers a share button. initView sets up the WebView and must run before initData, which
 * reads the intent extras, sets the title, fills the share data and loads the URL. The inner
 * WebViewClient keeps every navigation inside the view and shows the progress dialog when a page
 * starts and dismisses it when it finishes. The isStop and showOnStart flags stop the dialog from
 * being shown while the activity is stopped; onStart shows it later if it was requested in the
 * meantime. Both the back key and the left button step back through WebView history before
 * closing.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.ShareDialog;
import com.galdarix.shuizhidao.util.ValidateHelper;
import com.galdarix.shuizhidao.view.CustomProgressDialog;

public class TopicDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webview = null;
	private ImageView leftemptybutton;
	private ImageView rightbutton;
	private TextView titletv;
	protected CustomProgressDialog mProgressDialog;
	private String topicurl = null;
	private String body;
	private String imageUrl;
	private int id;
	public static final int OTHER_INFO = 100;
	/**
	 * True from onStop until the next onStart; showProgress checks it before showing the dialog.
	 */
	private boolean isStop = false;
	/** Set when showProgress ran while stopped; onStart shows the dialog then. */
	private boolean showOnStart = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topicdetails);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStop = false;
		if (showOnStart) {
			showOnStart = false;
			// The dialog exists here, because showOnStart is only set after showProgress has
			// created it.
			mProgressDialog.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
	}

	@Override
	protected void onDestroy() {
		// The WebView is released before super.onDestroy tears the activity down.
		webview.destroy();
		super.onDestroy();
	}

	@Override
	protected void initView() {
		leftemptybutton = (ImageView) findViewById(R.id.leftbtn);
		leftemptybutton.setVisibility(View.VISIBLE);
		rightbutton = (ImageView) findViewById(R.id.rightbtn);
		rightbutton.setBackgroundResource(R.mipmap.share_btn);
		titletv = (TextView) findViewById(R.id.titletv);
		webview = (WebView) findViewById(R.id.webview);
		webview.setVisibility(View.VISIBLE);
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(true);
		// 如果不设置WebViewClient，请求会跳转系统浏览器
		webview.setWebViewClient(new webViewClient());

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The default is 0, which matches no branch, so the title and share data stay unset for a
		// missing id.
		id = intent.getIntExtra("id", 0);
		topicurl = intent.getStringExtra("url");
		if (id == 1) {
			titletv.setText("帖子");
			rightbutton.setVisibility(View.VISIBLE);
			body = intent.getStringExtra("body");
			imageUrl = intent.getStringExtra("imageUrl");

		}
		else if (id == 2) {
			titletv.setText("今日推荐");
		}

		else if (id == 3) {
			titletv.setText("活动");
			rightbutton.setVisibility(View.VISIBLE);
			body = "海尔水之道，" + intent.getStringExtra("body");
			imageUrl = intent.getStringExtra("imageUrl");
		}

		else if (id == 4) {
			titletv.setText("今日推荐");
		}

		else if (id == 5) {
			titletv.setText("解决方案");
			rightbutton.setVisibility(View.VISIBLE);
			body = intent.getStringExtra("body");
			imageUrl = intent.getStringExtra("imageUrl");
		}

		else if (id == 6) {
			titletv.setText("相关产品");
			rightbutton.setVisibility(View.VISIBLE);
			body = intent.getStringExtra("body");
			imageUrl = intent.getStringExtra("imageUrl");
		}

		else if (id == 7) {
			titletv.setText("积分商城");
		}

		else if (id == 8) {
			titletv.setText("海尔商城");
		}

		else if (id == 9) {
			titletv.setText("DIY定制商城");
		}

		else if (id == 10) {
			titletv.setText("知识库");
			rightbutton.setVisibility(View.VISIBLE);
			body = intent.getStringExtra("body");
			imageUrl = intent.getStringExtra("imageUrl");
		}
		else if (id == 11) {
			titletv.setText("找回密码");
		}
		else if (id == 12) {
			titletv.setText("水质地图");
		}
		else if (id == OTHER_INFO) {
			titletv.setText("好友资料");
		}
		// With no "url" extra nothing is loaded and the WebView stays blank.
		if (topicurl != null) {
			String url = topicurl;
			if (id == 1 || id == 6 || id == 5 || id == 10) {
				// Only the shareable page types (1, 5, 6, 10) get the token, added as a new query
				// string, so "page" becomes "page?token=abc". The share dialog still gets topicurl
				// without the token.
				url = url + "?token=" + DataManager.getInstance().getToken();
			}
			webview.loadUrl(url);
		}

	}

	@Override
	protected void setListener() {
		rightbutton.setOnClickListener(this);
		leftemptybutton.setOnClickListener(this);
		rightbutton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			if (webview.canGoBack()) {
				webview.goBack();
			} else
				finish();
			break;

		case R.id.rightbtn:
			// For ids that never set body or imageUrl, both are passed as null.
			ShareDialog dialog = new ShareDialog(this, body, imageUrl, topicurl);
			dialog.show();
			break;

		}
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps links inside the activity.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			TopicDetailsActivity.this.dismissProgress();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A new page start dismisses any dialog already showing before it shows the loading
			// text.
			TopicDetailsActivity.this.showProgress(R.string.loading_text);
			super.onPageStarted(view, url, favicon);
		}

	}

	@Override
	protected void createProgress() {
		createProgress(false);
	}

	@Override
	protected void createProgress(boolean isCanClickBox) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(isCanClickBox);
		// The type 1 dialog closes on an outside touch; the back key cancels it only if
		// isCanClickBox is true.
		mProgressDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void createAlasProgress(boolean isCanClickBox) {
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setCancelable(isCanClickBox);
		// Unlike createProgress, this dialog never closes on an outside touch.
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void showProgress(int txtId) {
		// Type 1 with isCanClickBox false: the back key can't cancel the dialog, but a touch
		// outside it can.
		showProgress(1, txtId, false);
	}

	@Override
	protected void showProgress(int type, int txtId, boolean isCanClickBox) {
		// Dismissing first also clears any pending showOnStart, so only the latest request counts.
		dismissProgress();
		if (mProgressDialog == null) {
			// The dialog is built once and then reused, so type and isCanClickBox only matter on
			// the first call.
			if (type == 1) {
				createProgress(isCanClickBox);
			} else {
				createAlasProgress(isCanClickBox);
			}
		}
		String msg = getResources().getString(txtId);
		// If the resource text is empty, nothing is shown or deferred.
		if (!ValidateHelper.isEmpty(msg)) {
			mProgressDialog.setShowMsg(msg);
			if (!isStop)
			mProgressDialog.show();
			else
			showOnStart = true;
		}
	}

	/**
	 * dismiss the progress dialog
	 */
	@Override
	protected void dismissProgress() {
		// Clearing the flag stops onStart from showing a dialog for a page that finished while the
		// activity was stopped.
		showOnStart = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back goes one step back in page history while there is any; otherwise the base class
		// handles the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
		}else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
