/*
 * Shows another user's profile, chosen by the userId intent extra. One request fetches that user's
 * details, topics, follows and fans into entity. On success setDataView fills in the name, avatar
 * and background image and lists the topics. The three text views then switch the shared list
 * between the topics adapter and the fans adapter, the latter reused for both follows and fans. A
 * failed or unreadable response replaces the screen with BaseActivity's error layout.
 */
package com.galdarix.shuizhidao.activity.knowledge;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.adapter.FansAdapter;
import com.galdarix.shuizhidao.adapter.ListTopicAdapter;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.HttpProtoHelper;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.vo.OtherInfoVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAttentionActivity extends BaseActivity implements View.OnClickListener {
	private Button att_main_bt_attent;
	private ListTopicAdapter topicAdapter;
	private FansAdapter fansAdapter;
	private ImageView backgroundImg,iv_back, iconImg;
	private TextView att_main_card, att_main_fans,nameText, att_main_attention;
	private ListView att_main_list;
	private String userId;
	/**
	 * Parsed profile; null until a successful response, which is why each click case checks it.
	 */
	private OtherInfoVo entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
	}

	@Override
	protected void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		backgroundImg = (ImageView) findViewById(R.id.img_star_menu);
		iconImg = (ImageView) findViewById(R.id.iv_portrait);
		att_main_list = (ListView) findViewById(R.id.att_main_list);
		att_main_card = (TextView) findViewById(R.id.att_main_card);
		att_main_attention = (TextView) findViewById(R.id.att_main_attention);
		att_main_fans = (TextView) findViewById(R.id.att_main_fans);
		att_main_bt_attent = (Button) findViewById(R.id.att_main_bt_attention);
		nameText = (TextView) findViewById(R.id.tv_menu_author);

		topicAdapter = new ListTopicAdapter(UserAttentionActivity.this,
				LayoutInflater.from(UserAttentionActivity.this));
		
		fansAdapter = new FansAdapter(UserAttentionActivity.this);
		
	}
	
	@Override
	protected void initData() {
		// Read here, before getOtherInfo sends it as the request parameter.
		userId = getIntent().getStringExtra("userId");
		getOtherInfo();
	}

	@Override
	protected void setListener() {
		att_main_card.setOnClickListener(this);
		att_main_attention.setOnClickListener(this);
		att_main_fans.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}
	
	public void getOtherInfo() {
		RequestParams params  = new RequestParams();
		/**
		 * 获取用户id
		 */
		params.put("userId", userId);
		
		MyApplication.client.get(Constants.GET_OTHER_INFO,params,new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						setErrorLayout(NETWORK_ERROR, getString(R.string.error405), true, null);
					}

					@Override
					public void onSuccess(String content) {
						if (content != null && !content.equals("")) {
							Log.i("url", content);
							try {
								JSONObject jsonobject = new JSONObject(content);
								// Only a retCode containing 200 with a data field updates the
								// screen; anything else leaves it as is with no message.
								if (jsonobject.getString("retCode").contains("200")&&jsonobject.has("data")) {
									entity = JsonPraise.jsonToObj(jsonobject.getString("data"),OtherInfoVo.class);
									setDataView();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								setErrorLayout(NULL_ERROR, getString(R.string.error404), true, null);
							}
						} else {
							setErrorLayout(NULL_ERROR, "数据读取失败", true, null);
						}
					}
				});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//返回
		case R.id.iv_back:
			finish();
			break;
		//长贴
		case R.id.att_main_card:
			// entity is null until the profile has loaded (or if it never does); a tap then does
			// nothing.
			if (entity!=null&&entity.getTopics()!=null) {
				att_main_list.setAdapter(topicAdapter);
				topicAdapter.setDataList(entity.getTopics());
			}
			
			break;
			//关注
		case R.id.att_main_attention:
			if (entity!=null&&entity.getFollows()!=null) {
				// Follows and fans share fansAdapter, so switching between them replaces its data
				// each time.
				att_main_list.setAdapter(fansAdapter);
				fansAdapter.setDataList(entity.getFollows());
			}
			break;
			//粉丝
		case R.id.att_main_fans:
			if (entity!=null&&entity.getFans()!=null) {
				att_main_list.setAdapter(fansAdapter);
				fansAdapter.setDataList(entity.getFans());
			}
			break;

		default:
			break;
		}	
	}
	
	public void setDataView() {
		if (entity!=null) {
			if (entity.getUser()!=null) {
				nameText.setText(entity.getUser().getNickname());
				// The same avatar URL feeds both the round portrait and the background image.
				HttpProtoHelper.circleImage(entity.getUser().getAvatar(), iconImg);
				HttpProtoHelper.loadImage(100, entity.getUser().getAvatar(), backgroundImg);
			}
			if (entity.getTopics()!=null) {
				// Topics are the list shown once the profile loads, the same as tapping the topics
				// text.
				att_main_list.setAdapter(topicAdapter);
				topicAdapter.setDataList(entity.getTopics());
			}
			
		}
	}
}
