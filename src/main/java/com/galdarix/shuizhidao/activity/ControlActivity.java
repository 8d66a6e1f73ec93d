package com.galdarix.shuizhidao.activity;

import android.os.Bundle;
import android.view.View;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.BaseActivity;

/**
 * Placeholder for features that are not open yet (device control, messages): the "敬请期待" page.
 */
public class ControlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setErrorLayout(NOOPEN_ERROR, getString(R.string.control_not_open), false, null);
		// setErrorLayout binds back to "show the main layout", and this screen has none.
		findViewById(R.id.leftbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {

	}
}
