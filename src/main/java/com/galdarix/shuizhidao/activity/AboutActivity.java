/*
 * Shows the about screen: a title bar with a visible back icon that finishes the screen, and a
 * version line built from a format string and the app's version. initView must run before initData
 * and setListener, which use the views it looks up.
 */
package com.galdarix.shuizhidao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.util.LoginUtils;

/**
 * About screen: app name and version.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView titletv;
	private ImageView backBtn;
	private TextView about_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initView() {
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText("关于我们");
		backBtn = (ImageView) findViewById(R.id.leftbtn);
		backBtn.setVisibility(View.VISIBLE);
		about_version = (TextView) findViewById(R.id.about_version);
	}

	@Override
	protected void initData() {
		// getString puts the version text into the about_version format string's placeholder.
		about_version.setText(getString(R.string.about_version, LoginUtils.getAppVersion(this)));
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			finish();
			break;
		}
	}
}
