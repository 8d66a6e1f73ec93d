/*
 * Shows a share menu from the dialog_share layout and sends the given text, image address and link
 * to the platform the user picks. A tap on any button dismisses the dialog first. The WeChat and
 * QQ buttons then check through LoginActivity whether the client is installed and show a toast
 * instead when the check fails, while the Sina button calls ShareUtils directly. The dialog passes
 * itself as the PlatformActionListener, so each share outcome comes back to one of its three
 * callbacks, and each callback shows a toast.
 */
package com.galdarix.shuizhidao.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.login.LoginActivity;
import com.galdarix.shuizhidao.view.AbsDialog;

import java.util.HashMap;

/**
 * 分享界面
 */
public class ShareDialog extends AbsDialog implements View.OnClickListener,PlatformActionListener {

	/**
	 * Replaced only by a non-null, non-empty constructor argument.
	 */
	private String textDody="示例应用";//默认值
	/**
	 * Stays empty when no image address is given.
	 */
	private String imageUrl="";
	/**
	 * Stored as passed, null included.
	 */
	private String url;
	
	private Context mContext;
	
	/**
	 * 
	 * @param context
	 *            上下文
	 * @param textDody
	 *            分享文字，为空时使用默认值
	 * @param imageUrl
	 *            图片地址
	 * @param url
	 *            分享链接地址
	 */
	public ShareDialog(Context context, String textDody, String imageUrl,String url) {
		super(context, R.style.dialog_menu);
		this.mContext = context;
		this.url = url;
		if (imageUrl != null && !"".equals(imageUrl)) {
			this.imageUrl = imageUrl;
		}
		if (textDody != null && !"".equals(textDody)) {
			this.textDody = textDody;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
		setContentView(view);
		setWidthRate(1.0f);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		// A tap outside the menu closes it.
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void setListener() {
		// shared_cancle only closes the dialog; each of the other four ids starts a share.
		findViewById(R.id.shared_cancle).setOnClickListener(this);
		findViewById(R.id.shared_pengyou).setOnClickListener(this);
		findViewById(R.id.shared_weixin).setOnClickListener(this);
		findViewById(R.id.shared_xinlang).setOnClickListener(this);
		findViewById(R.id.shared_qq).setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Ids other than the five wired in setListener do nothing.
		switch (v.getId()) {
		// 朋友圈
		case R.id.shared_pengyou:
			dismiss();
			if(LoginActivity.isWeixinAvilible(mContext)){
				ShareUtils.share_WechatMoments(textDody, imageUrl, url,this);
			}else{
				Toast.makeText(mContext, "您并未安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			
			break;
		// 微信
		case R.id.shared_weixin:
			dismiss(); 
			if(LoginActivity.isWeixinAvilible(mContext)){
				ShareUtils.share_Wechat(textDody, imageUrl, url,this);
			}else{
				Toast.makeText(mContext, "您并未安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		// QQ
		case R.id.shared_qq:
			dismiss();
			if(LoginActivity.isQQClientAvailable(mContext)){
				ShareUtils.share_QQ(textDody, imageUrl, url,this);	
			}else{
				Toast.makeText(mContext, "您并未安装QQ客户端", Toast.LENGTH_SHORT).show();
			}
			
			break;
		// 新浪
		case R.id.shared_xinlang:
			// Unlike WeChat and QQ, no installed-client check is made before sharing to Sina.
			dismiss();
			ShareUtils.share_Sina(textDody, imageUrl, url,this);

			break;
		// 取消
		case R.id.shared_cancle:
			dismiss(); 
			break;
		}
	}
	
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// The result map is ignored; only a success toast is shown.
		DialogUtil.showToast(mContext, "分享成功");
	}
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// The throwable is neither logged nor shown; the user sees only a generic failure toast.
		DialogUtil.showToast(mContext, "分享失败");
	}
	@Override
	public void onCancel(Platform platform, int action) {
		DialogUtil.showToast(mContext, "取消分享");
	}

}
