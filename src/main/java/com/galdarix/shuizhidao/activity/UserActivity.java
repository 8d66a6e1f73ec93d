/*
 * Shows the signed-in user's profile: score, fan and follow counts, nickname, avatar, and an
 * invite count drawn as five step markers, all read from the DataManager singleton. initData
 * registers a change listener on DataManager, and onDestroy removes it; the listener refreshes the
 * avatar and nickname. Each onResume refreshes the counts when a token is present, and otherwise
 * starts TableHostActivity. Most clicks open other screens. The share button posts the token to
 * the share-records endpoint and, on success, opens ShareFriendActivity with the returned codes.
 * Pressing back twice within two seconds shuts the whole application down.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.ActivityCollector;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.HttpProtoHelper;
import com.galdarix.uhome.uAnalytics.MobEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseActivity implements View.OnClickListener {

	private ImageView newscenter;
	private LinearLayout points, fans, attentions;
	private RelativeLayout devicemanagement, myrelease, settings,
			aftersaleservice;
	private ImageView userimage,avatar;
	private TextView mFristStep, mSecondStep, mThirdStep, mFourthStep,
			mFiveStep;
    private TextView invte_count;
	private TextView score_count,fans_count,follow_count,nickname;
	private Button shareFriendBtn;
	private LinearLayout ll_buttons;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
	 * the first press always show the hint.
	 */
	private long exitTime = 0;
	private ImageView sy_main_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
	}

	@Override
	protected void initView() {
		mFristStep = (TextView) findViewById(R.id.tv_friststep);
		mSecondStep = (TextView) findViewById(R.id.tv_secondstep);
		mThirdStep = (TextView) findViewById(R.id.tv_thirdstep);
		mFourthStep = (TextView) findViewById(R.id.tv_fourthstep);
		mFiveStep = (TextView) findViewById(R.id.tv_fivestep);
		points = (LinearLayout) findViewById(R.id.ll_points);
		fans = (LinearLayout) findViewById(R.id.ll_fans);
		ll_buttons = (LinearLayout) findViewById(R.id.ll_buttons);
		attentions = (LinearLayout) findViewById(R.id.ll_attentions);
		devicemanagement = (RelativeLayout) findViewById(R.id.lv_devicemanagement);
		newscenter = (ImageView) findViewById(R.id.iv_my_message);
		myrelease = (RelativeLayout) findViewById(R.id.lv_myrelease);
		aftersaleservice = (RelativeLayout) findViewById(R.id.lv_aftersaleservice);
		settings = (RelativeLayout) findViewById(R.id.lv_settings);
		userimage = (ImageView) findViewById(R.id.iv_userimg);
		shareFriendBtn = (Button) findViewById(R.id.share_friend);
		score_count = (TextView) findViewById(R.id.tv_score_count);
		fans_count = (TextView) findViewById(R.id.tv_fans_count);
		follow_count = (TextView) findViewById(R.id.tv_follow_count);
		nickname = (TextView) findViewById(R.id.tv_nickname);
		avatar = (ImageView) findViewById(R.id.iv_userimg);
		sy_main_image = (ImageView) findViewById(R.id.sy_main_image);
        invte_count = (TextView) findViewById(R.id.tv_invte_count);


	}

	@Override
	protected void initData() {
        DataManager.getInstance().addNotifyList(listener);
        setUserIcon();
		// All five markers start white here and only here; initInviteNumber only turns markers
		// blue and never resets them.
		mFristStep.setBackgroundResource(R.mipmap.score_white);
		mSecondStep.setBackgroundResource(R.mipmap.score_white);
		mThirdStep.setBackgroundResource(R.mipmap.score_white);
		mFourthStep.setBackgroundResource(R.mipmap.score_white);
		mFiveStep.setBackgroundResource(R.mipmap.score_white);
	}

	/**
	 * 更新信息
	 */
	private void updateUserInfo() {
		// Without a non-empty token, none of the fields are touched.
		if (DataManager.getInstance().getToken() != null
				&& !DataManager.getInstance().getToken().isEmpty()) {
			score_count.setText(DataManager.getInstance().getScore());
			fans_count.setText(DataManager.getInstance().getFans_count());
			follow_count.setText(DataManager.getInstance().getFollow_count());
			nickname.setText(DataManager.getInstance().getNickname());
			initInviteNumber();
		}
	}
	@Override
	protected void setListener() {
		points.setOnClickListener(this);
		fans.setOnClickListener(this);
		attentions.setOnClickListener(this);
		devicemanagement.setOnClickListener(this);
		newscenter.setOnClickListener(this);
		myrelease.setOnClickListener(this);
		aftersaleservice.setOnClickListener(this);
		settings.setOnClickListener(this);
		userimage.setOnClickListener(this);
		shareFriendBtn.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing or empty token sends the user to TableHostActivity on every resume, without
		// finishing this activity.
		if (DataManager.getInstance().getToken() != null
				&& !DataManager.getInstance().getToken().isEmpty()) {
			updateUserInfo();
		} else {
			Intent i = new Intent(UserActivity.this,
					TableHostActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_my_message:
			Intent intent8 = new Intent();
			intent8.setClass(UserActivity.this, ControlActivity.class);
			startActivity(intent8);
			break;

		case R.id.ll_points:
			Intent intent = new Intent();
			intent.setClass(UserActivity.this, PointsActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_fans:
			Intent intent2 = new Intent();
			intent2.putExtra("tag", "fans");
			intent2.setClass(UserActivity.this, FansActivity.class);
			startActivity(intent2);
			break;

		case R.id.ll_attentions:
			Intent intent3 = new Intent();
			intent3.putExtra("tag", "attentios");
			intent3.setClass(UserActivity.this, FansActivity.class);
			startActivity(intent3);
			break;

		case R.id.iv_userimg:
			Intent intent4 = new Intent();
			intent4.setClass(UserActivity.this, UserInfoActivity.class);
			startActivity(intent4);
			break;

		case R.id.lv_devicemanagement:
			Intent intent5 = new Intent();
			intent5.setClass(UserActivity.this, ControlActivity.class);
			startActivity(intent5);
			break;

		case R.id.lv_myrelease:
			Intent intent6 = new Intent();
			intent6.setClass(UserActivity.this, MyReleaseActivity.class);
			startActivity(intent6);
			break;

		case R.id.lv_settings:
			Intent intent7 = new Intent();
			intent7.setClass(UserActivity.this, SettingsActivity.class);
			startActivity(intent7);
			break;

		case R.id.share_friend:
			getShareNumber();
            // The button stays disabled until the request answers; onSuccess and onFailure both
            // enable it again.
            shareFriendBtn.setClickable(false);
			break;

		}

	}

	private void initInviteNumber(){
		// The invite count comes as a string, and the literal text "null" means there is no count
		// yet; any other value is parsed as an int.
		if(!(DataManager.getInstance().getInvite_count()).equals("null") ){
			int invtecount = Integer.parseInt(DataManager.getInstance().getInvite_count());
			invte_count.setText(DataManager.getInstance().getInvite_count());
			// The thresholds are cumulative, at 20, 50, 70, 80 and 90. A count of 75 turns the
			// first three markers blue and leaves the last two white.
			if (invtecount >= 20) {
				mFristStep.setBackgroundResource(R.mipmap.score_blue);
				if (invtecount >= 50) {
					mSecondStep.setBackgroundResource(R.mipmap.score_blue);
					if (invtecount >= 70) {
						mThirdStep.setBackgroundResource(R.mipmap.score_blue);
						if (invtecount >= 80) {
							mFourthStep.setBackgroundResource(R.mipmap.score_blue);
							if (invtecount >= 90) {
								mFiveStep.setBackgroundResource(R.mipmap.score_blue);
							}
						}
					}
				}
			}
		}
	}
    private void getShareNumber() {
        RequestParams params = new RequestParams();
        params.put("token", DataManager.getInstance().getToken());
        // The token is the only request parameter.
        MyApplication.client.post(Constants.SHARE_RECORDS, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                    	shareFriendBtn.setClickable(true);
                        if (content != null && !content.equals("")) {
							Log.i("url", content);
                            try {
                                JSONObject jsonObj = new JSONObject(content);
                                // This is a substring test, so any retCode containing "200" counts
                                // as success.
                                if(jsonObj.getString("retCode").contains("200")){
                                	 // The "other" and "qq" codes from the "data" object are
                                	 // passed to ShareFriendActivity as extras.
                                	 String otherShareCode= jsonObj.getJSONObject("data").getString("other");
                                    String qqShareCode= jsonObj.getJSONObject("data").getString("qq");
									DialogUtil.showToast(UserActivity.this, "邀请码获取成功");
									Intent intent8 =new Intent();
									intent8.putExtra("otherShareCode",otherShareCode);
									intent8.putExtra("qqShareCode",qqShareCode);
									intent8.putExtra("pageTitle","邀请好友");
									intent8.setClass(UserActivity.this, ShareFriendActivity.class);
									startActivity(intent8);
                                }else {
									DialogUtil.showToast(UserActivity.this, "邀请码获取失败");
                                }
                            } catch (JSONException e) {
                            	 e.printStackTrace();
                                 DialogUtil.showToast(UserActivity.this, "数据错误");
                                 // A body that can't be parsed, or lacks the expected keys, shows
                                 // a toast and then the error layout.
                                 setErrorLayout(0, null, true, null);
                            }
                        } else {
                            // An empty or null response body shows the error layout with no toast.
                            setErrorLayout(0, null, true, null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String content) {
                        super.onFailure(arg0, content);
                        shareFriendBtn.setClickable(true);
                        // A network failure shows the error layout with the error405 string
                        // resource.
                        setErrorLayout(1, getString(R.string.error405), true,null);

                    }
                });
    }
	public void setUserIcon() {
		// The same avatar source fills both the circular profile image and sy_main_image.
		HttpProtoHelper.circleImage(DataManager.getInstance().getAvatar(), avatar);
        HttpProtoHelper.loadImage(100, DataManager.getInstance().getAvatar(),sy_main_image);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Removing the listener lets the DataManager singleton drop its reference to this
        // activity.
        DataManager.getInstance().removeNotifyList(listener);
	}

	/**
	 * This field is set at construction, so it already exists when initData registers it.
	 */
	DataManager.DateChangeInterface listener = new DataManager.DateChangeInterface() {
		@Override
		public void dateChange() {
            setUserIcon();
			nickname.setText(DataManager.getInstance().getNickname());
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		Log.e("backtab---", "");
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The window is 2000 ms. A press at t=0 shows the hint; a second press at t=1500
			// exits; a press at t=2500 instead shows the hint again and restarts the window.
			if (System.currentTimeMillis() - exitTime > 2000) {
				toastError(getString(R.string.press_back_exit));
				exitTime = System.currentTimeMillis();
			} else {

				finish();
				// Shutdown finishes this activity, then every collected activity, then runs the
				// application exit and the analytics kill-process hook before System.exit ends the
				// process.
				ActivityCollector.finishAll();
				MyApplication.exit();
				MobEvent.onKillProcess(this);
				System.exit(0);
			}
		} else {
			// Key-down events for other keys, and other back-key actions, go to the base class.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
