/*
 * Asks for confirmation with two buttons from the layout: confirm sets RESULT_OK and finishes, and
 * cancel finishes without setting any result. initView must run before setListener, which
 * registers both buttons.
 */
package com.galdarix.shuizhidao.activity.quality;

import android.os.Bundle;
import android.view.View;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.BaseActivity;

/**
 * Dialog asking to confirm an unfollow. Confirm returns RESULT_OK and the caller unfollows; cancel
 * or back returns RESULT_CANCELED.
 */
public class CancelFollowActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Plain View fields, since only clicks are needed.
	 */
	private View cancel_follow_sure;
	private View cancel_follow_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_follow);
	}

	@Override
	protected void initView() {
		cancel_follow_sure = findViewById(R.id.cancel_follow_sure);
		cancel_follow_cancel = findViewById(R.id.cancel_follow_cancel);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		cancel_follow_sure.setOnClickListener(this);
		cancel_follow_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_follow_sure:
			// setResult must come before finish so that this result is the one the caller
			// receives.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.cancel_follow_cancel:
			finish();
			break;
		}
	}
}
