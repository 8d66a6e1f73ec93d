/*
 * Collects feedback text from the user, checks it, and posts it as JSON to the feedback endpoint.
 * Tapping the right title button calls onClick, which rejects empty input and texts outside 4 to
 * 200 characters, then calls submitText. submitText wraps a FeekbacksVo in TestVo, serialises it
 * with JsonPraise and sends it with per-request headers. A retCode of "00000" toasts success and
 * closes the screen; any other reply toasts a failure.
 */
package com.galdarix.shuizhidao.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.util.LoginUtils;
import com.galdarix.shuizhidao.vo.FeekbacksVo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建议与反馈
 */
public class SuggestionActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titletv;
	private ImageView backBtn;
	private TextView righttxt;
	/**
	 * Holds the feedback text that submitText sends.
	 */
	private EditText works_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
	}

	@Override
	protected void initView() {
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText("帮助与反馈");
		backBtn = (ImageView) findViewById(R.id.leftbtn);
		backBtn.setVisibility(View.VISIBLE);
		righttxt = (TextView) findViewById(R.id.righttv);
		righttxt.setVisibility(View.VISIBLE);
		righttxt.setText("提交");

		works_content = (EditText) findViewById(R.id.works_content);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		righttxt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			this.finish();
			break;
		case R.id.righttv:
			String content = works_content.getText().toString();
			// Text taken from an EditText is never null, so only the empty check can apply here.
			if (null == content || "".equals(content)) {
				DialogUtil.showToast(this,
						getString(R.string.please_input_suggestion));
				return;
			}
			// The length counts UTF-16 chars, so each Chinese character counts as one. For example
			// 3 characters are rejected, 4 and 200 are accepted, and 201 is rejected.
			if (content.length() < 4 || content.length() > 200) {
				DialogUtil.showToast(this,
						getString(R.string.please_input_your_content));
				return;
			}
			submitText(content);
			break;

		default:
			break;
		}

	}

	public void submitText(String content) {
		TestVo test = new TestVo();
		// The content goes in both the first and last argument, the nickname in the second, and
		// both lists are empty.
		FeekbacksVo mFeekbacksVo = new FeekbacksVo(content,
				DataManager.getInstance().getNickname(),
				new ArrayList<>(),
				new ArrayList<>(), content);
		test.setFeekback(mFeekbacksVo);
		StringEntity entity = null;
		// Logs the exact request body.
		Log.i("response", JsonPraise.objToJson(test));
		try {
			entity = new StringEntity(JsonPraise.objToJson(test), "application/json", "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// These headers go out with this request only, not on the shared client.
		Header[] headers = { new BasicHeader("Content-Type",
				"application/json; charset=utf-8"),
		new BasicHeader("appVersion",
				LoginUtils.getAppVersion(this)),
		new BasicHeader(
				"clientId",
				LoginUtils.getIMEICode(this) + "-"
						+ LoginUtils.getMACCode(this)),
		new BasicHeader("accessToken", DataManager
				.getInstance().getToken(this)) };
		MyApplication.client.post(this, Constants.APP_FEEDBACKS,
				headers, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						Log.i("response", response);
						JSONObject json;
						try {
							json = new JSONObject(response);
							// Only an exact "00000" counts as success; a missing retCode or any
							// other value shows the failure toast.
							if (json.has("retCode") && "00000".equals(json.getString("retCode"))) {
								toastError(getString(R.string.submit_success_suggestion));
								finish();
							}else{
								DialogUtil.showToast(SuggestionActivity.this, getString(R.string.submit_failure));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON shows this parse-failure toast
							// instead.
							DialogUtil.showToast(SuggestionActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i("response", String.valueOf(content));
						// Network or HTTP failures show the error405 message.
						DialogUtil.showToast(SuggestionActivity.this, getString(R.string.error405));
					}
				});
	}

	/**
	 * Request body wrapper: the feedback object is its only field, named feedback, though its
	 * accessors are spelled getFeekback and setFeekback.
	 */
	class TestVo {
		FeekbacksVo feedback;

		public FeekbacksVo getFeekback() {
			return feedback;
		}

		public void setFeekback(FeekbacksVo feekback) {
			this.feedback = feekback;
		}

	}

}
