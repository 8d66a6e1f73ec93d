package com.galdarix.shuizhidao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base dialog shown at the bottom of the screen. Every setContentView overload runs initView,
 * initData and setListener in that order, as BaseActivity does.
 */
public abstract class AbsDialog extends Dialog {

	public AbsDialog(Context context, int theme) {
		super(context, theme);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();
		initData();
		setListener();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initView();
		initData();
		setListener();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initView();
		initData();
		setListener();
	}

	/**
	 * Sets the window width to this share of the screen width; call it after setContentView.
	 */
	public void setWidthRate(float rate) {
		Window window = getWindow();
		window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * rate),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void setListener();
}
