/*
 * Shows the user agreement screen: a fixed title and a back icon that finishes it. The agreement
 * body comes only from the layout, since initData does nothing. initView must run before
 * setListener, which registers the back icon it finds.
 */
package com.galdarix.shuizhidao.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.BaseActivity;

/**
 * The user agreement, opened from the register screen.
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {
	private TextView titletv;
	private ImageView backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
	}

	@Override
	protected void initView() {
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText("用户协议");
		backBtn = (ImageView) findViewById(R.id.leftbtn);
		backBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is registered, so no other id reaches here.
		switch (v.getId()) {
		case R.id.leftbtn:
			finish();
			break;
		}
	}
}
