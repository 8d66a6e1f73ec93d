/*
 * Shows one circle: its header (background, icon, author, follow state) and a paged list of its
 * topics, for the circle id passed in as the "sid" extra. initData starts both requests, and
 * pulling at the bottom of the scroll view fetches the next topic page into topicArray, which the
 * adapter shows. Tapping a topic records clickPosition and opens TopicDetailsActivity for a
 * result; on return, onActivityResult turns that index into a page and offset, treating pages as
 * ten topics, and refetches just that row. The follow button either follows directly or, when
 * already followed, opens a confirmation screen whose OK result leads to cancelFollow.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.quality.CancelFollowActivity;
import com.galdarix.shuizhidao.activity.quality.CreateTopicActivity;
import com.galdarix.shuizhidao.adapter.ListTopicAdapter;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.HttpProtoHelper;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.util.PublicUtil;
import com.galdarix.shuizhidao.view.ScrollViewExtend;
import com.galdarix.shuizhidao.view.XListView;
import com.galdarix.shuizhidao.vo.CircleInfoVo;
import com.galdarix.shuizhidao.vo.ThemeInfoVO;
import com.galdarix.shuizhidao.vo.ThemeListVo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子详情
 */
public class CircleDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	/**
	 * Handed to ListTopicAdapter when getListData builds the adapter.
	 */
	private LayoutInflater myInflater;
	private XListView listview;
	private TextView  tv_menu_author;
	private ListTopicAdapter list_topicAdapter = null;
	private ScrollViewExtend mainScroll;
	/**
	 * Public static fields filled in initData from the display metrics, readable without an
	 * instance of this activity.
	 */
	public static int deviceWidth;
	public static int deviceHeight;
	/**
	 * Backing list for the adapter: getHotTopicList appends to it or resets it, and
	 * getHotTopicListByPage replaces a single entry in it.
	 */
	private ArrayList<ThemeListVo> topicArray = new ArrayList<ThemeListVo>();
	/**
	 * Next topic page to request. It starts at 1, is set to 2 once page "1" arrives, and goes up
	 * by one after each later non-empty page.
	 */
	private int pageNum = 1;
	/**
	 * Owner id of the circle, set by getCircleInfo. It stays null until that response arrives and
	 * is the target of follow, unfollow and the portrait link.
	 */
	private String userId;
    /**
     * Circle id, sent as gid to both the info request and the topic requests.
     */
    private String sid;
	private ImageView backgroundImg;
	private ImageView iconImg;
	private TextView tv_attention;
	private RelativeLayout createtopic;
	private ImageView iv_back;
	/**
	 * Decides in onClick whether the follow button opens the unfollow confirmation or follows
	 * straight away.
	 */
	private boolean isFollowed = false;
	/**
	 * Index into topicArray of the topic last opened, read later by onActivityResult and
	 * getHotTopicListByPage.
	 */
	private int clickPosition = 0;
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private static final int CREATE = 101;
	private static final int REFLASH = 201;
	private static final int CANCELFOLLOW = 301;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both requests started from initData send sid as gid, so it must be set before they run.
		sid = getIntent().getStringExtra("sid");
		setContentView(R.layout.activity_circledetails);
	}
	@Override
	protected void initView() {
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listview = (XListView) findViewById(R.id.listview);
		createtopic = (RelativeLayout) findViewById(R.id.rl_create_topic);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mainScroll = (ScrollViewExtend) findViewById(R.id.maincontent);
		// Only a pull at the end of the content triggers a refresh, and that refresh loads the
		// next page rather than reloading the first one.
		mainScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		backgroundImg = (ImageView) findViewById(R.id.img_star_menu);
		iconImg = (ImageView) findViewById(R.id.iv_portrait);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_menu_author = (TextView) findViewById(R.id.tv_menu_author);
	}
	
	@Override
	protected void initData() {
		
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		deviceHeight = getResources().getDisplayMetrics().heightPixels;
		// With no network, neither request is made, so the list and the header stay empty.
		if (PublicUtil.NetWorkStatus(this)) {
			getListData();
			getCircleInfo();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**获取圈子信息*/
	public void getCircleInfo(){
		// Query built by hand from the circle id and the current session token.
		String url = Constants.GROUP_INFO+"?gid="+sid+"&token="+DataManager.getInstance().getToken();
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String body) {
				// Stopped first so the pull indicator ends whatever branch follows.
				mainScroll.onRefreshComplete();
				if (body!=null&&!body.equals("")) {
					Log.i("url",body);
					try {
						JSONObject json = new JSONObject(body);
						// A response counts as success when retCode contains "200" and a data
						// field is present; otherwise nothing changes and no message is shown.
						if (json.getString("retCode").contains(
								"200")&&json.has("data")) {
							Log.i("group",json.getString("data"));
							CircleInfoVo entity = JsonPraise.jsonToObj(json.getString("data"), CircleInfoVo.class);
							if(entity.getGroup()!=null){
								if (entity.getGroup().getBackground()!=null) { //设置背景图片
									HttpProtoHelper.loadImage(100, entity.getGroup().getBackground(), backgroundImg);
								}
								
								// The follow button appears only when an owner id exists, because
								// the follow and unfollow requests send userId.
								if (entity.getGroup().getUser_id()!=null){   //设置是否关注
									tv_attention.setVisibility(View.VISIBLE);
									userId = entity.getGroup().getUser_id();
								}else{
									tv_attention.setVisibility(View.GONE);
								}
								
								if (entity.getGroup().getUser_name()!=null) {   //设置作者
									tv_menu_author.setVisibility(View.VISIBLE);
									tv_menu_author.setText(entity.getGroup().getUser_name());
								}else{
									tv_menu_author.setVisibility(View.GONE);
								}
								
								if (entity.getGroup().getIcon()!=null&&!"".equals(entity.getGroup().getIcon())) {
									HttpProtoHelper.circleImage(entity.getGroup().getIcon(), iconImg);
								}
								
								// isFollowed is only ever set to true here; it is reset only by a
								// successful cancelFollow.
								if (entity.isFollowed()) {
									tv_attention.setText("已关注");
									isFollowed = true;
								}
								
								// A non-empty nickname from the user object overwrites the author
								// name set above, since it writes to the same view afterwards.
								if (entity.getUser()!=null){
									if (entity.getUser().getNickname()!=null&&!"".equals(entity.getUser().getNickname())) {
										tv_menu_author.setVisibility(View.VISIBLE);
										tv_menu_author.setText(entity.getUser().getNickname());
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(CircleDetailsActivity.this,
								"数据错误");
					}
				} else {
					DialogUtil.showToast(CircleDetailsActivity.this, 
						"数据为空");
				}
			}					
			@Override
			public void onFailure(Throwable error, String content) {	
				super.onFailure(error, content);
				mainScroll.onRefreshComplete();
				DialogUtil.showToast(CircleDetailsActivity.this,
						getString(R.string.error405));
			}
		});					
	
	}
	
	@Override
	protected void setListener() {
		tv_attention.setOnClickListener(this);
		createtopic.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		mainScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getHotTopicList();
			}
		});
		iconImg.setOnClickListener(this);
	}

	/**
	 * Called once from initData: it attaches a new adapter before the first page is requested.
	 */
	private void getListData() {
		list_topicAdapter = new ListTopicAdapter(this,myInflater);
		listview.setAdapter(list_topicAdapter);
		getHotTopicList();
	}
	
	/**获取话题列表的数据*/
	private void getHotTopicList() {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(pageNum));
		params.put("gid", sid);
		MyApplication.client.get(Constants.GROUP_TOPIC, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String body) {
				mainScroll.onRefreshComplete();
				if (body!=null&&!body.equals("")) {
					Log.i("url",body);
					try {
						JSONObject json = new JSONObject(body);
						if (json.getString("retCode").contains(
								"200")&&json.has("data")) {
							Log.i("group",json.getString("data"));
							ThemeInfoVO entity = JsonPraise.jsonToObj(json.getString("data"), ThemeInfoVO.class);
							// Worked case: the first reply has pageNumber "1", so the list is
							// cleared and pageNum becomes 2. The next pull asks for page 2, and a
							// non-empty reply makes pageNum 3. An empty reply leaves pageNum as it
							// is, so another pull asks for the same page again.
							if (entity.getList().size()>0) {
								if("1".equals(entity.getPageNumber())){
									topicArray.clear();
									pageNum = 2;
								}else{
									pageNum++;
								}
								topicArray.addAll(entity.getList());
							} else {
							    DialogUtil.showToast(CircleDetailsActivity.this, 
								"没有了");	
							}
							// The adapter is given the same list instance each time, after it has
							// been updated.
							list_topicAdapter.setDataList(topicArray);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(CircleDetailsActivity.this,
								"数据错误");
					}
				} else {
					DialogUtil.showToast(CircleDetailsActivity.this, 
						"数据为空");	
				}
			}					
			@Override
			public void onFailure(Throwable error, String content) {	
				super.onFailure(error, content);
				mainScroll.onRefreshComplete();
				DialogUtil.showToast(CircleDetailsActivity.this,
						getString(R.string.error405));
			}
		});
	}
	
	/**获取话题列表的数据*/
	private void getHotTopicListByPage(int page,final int position) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("gid", sid);
		MyApplication.client.get(Constants.GROUP_TOPIC, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String body) {
				mainScroll.onRefreshComplete();
				if (body!=null&&!body.equals("")) {
					Log.i("url",body);
					try {
						JSONObject json = new JSONObject(body);
						if (json.getString("retCode").contains(
								"200")&&json.has("data")) {
							Log.i("group",json.getString("data"));
							ThemeInfoVO entity = JsonPraise.jsonToObj(json.getString("data"), ThemeInfoVO.class);
							if (entity.getList().size()>0) {
								// clickPosition is read when the response arrives, not when the
								// request was made.
								topicArray.set(clickPosition, entity.getList().get(position));
							} 
							list_topicAdapter.setDataList(topicArray);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(CircleDetailsActivity.this,
								"数据错误");
					}
				} else {
					DialogUtil.showToast(CircleDetailsActivity.this, 
						"数据为空");
				}
			}					
			@Override
			public void onFailure(Throwable error, String content) {	
				super.onFailure(error, content);
				mainScroll.onRefreshComplete();
				DialogUtil.showToast(CircleDetailsActivity.this,
						getString(R.string.error405));
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position is used directly as an index into topicArray.
		ThemeListVo entity = topicArray.get(position);
		clickPosition = position;
		String url = Constants.THEME_INFO + entity.getId() + ".html";
		String urls = entity.getImages();
		String imageUrl = "";
		if(urls!=null&&!"".equals(urls)){
			// images holds comma-separated URLs; only the first is passed on.
			imageUrl = urls.split(",")[0];
		}
		Intent intent = new Intent();
		intent.putExtra("id", 1);
		intent.putExtra("url", url);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("body", entity.getTitle());
		intent.setClass(CircleDetailsActivity.this, TopicDetailsActivity.class);
		startActivityForResult(intent, REFLASH);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_portrait:
			// Tapping the portrait does nothing until getCircleInfo has supplied an owner id.
			if(userId!=null&&!"".equals(userId)){
				String url = Constants.OTHER_INFO + userId + ".html?token="+DataManager.getInstance().getToken();
				Intent otherInfo = new Intent();
				otherInfo.putExtra("url", url);
				otherInfo.putExtra("id", TopicDetailsActivity.OTHER_INFO);
				otherInfo.setClass(CircleDetailsActivity.this, TopicDetailsActivity.class);
				startActivity(otherInfo);
			}
			break;
		case R.id.tv_attention: 
			if(isFollowed){
				Intent intent = new Intent(this, CancelFollowActivity.class);
				startActivityForResult(intent, CANCELFOLLOW);
			}else{
				setUserFollow();
			}
			break;
		case R.id.rl_create_topic:
			// Creating a topic needs a non-empty stored token; without one the tap is ignored
			// silently.
			String token = DataManager.getInstance().getToken(this);
			if (token!=null&&!"".equals(token)) {
				Intent intent = new Intent();
				intent.putExtra("sid", sid);
				intent.setClass(CircleDetailsActivity.this, CreateTopicActivity.class);
				startActivityForResult(intent, CREATE);
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 取消粉丝
	 */
	public void cancelFollow(){
		// On success this restores the label and background for not following and clears isFollowed; a
		// non-200 retCode shows no message.
		showProgress(R.string.loading_cancel);
		
		String url = Constants.CANCEL_FOLLOW;
		RequestParams params = new RequestParams();
		params.put("token", DataManager.getInstance().getToken(this));
		params.put("cancel_follow_user_id",userId); 
		MyApplication.client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String body) {
				dismissProgress();
				if (body!=null&&!body.equals("")) {
					Log.i("follow",body);
					try {
						JSONObject json = new JSONObject(body);
						if (json.getString("retCode").contains(
								"200")) {
							DialogUtil.showToast(CircleDetailsActivity.this, "取消成功");
							tv_attention.setText("关注");
							tv_attention.setBackgroundResource(R.drawable.btn_attention_default);
							isFollowed = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(CircleDetailsActivity.this,
								"取消失败");
					}
				} else {
					DialogUtil.showToast(CircleDetailsActivity.this, 
						"取消失败");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				DialogUtil.showToast(CircleDetailsActivity.this,
						getString(R.string.error405));
			}
		});
	}
	
	/**
	 * 关注粉丝
	 */
	public void setUserFollow(){
   
		// On success only the label and isFollowed change; the background set by cancelFollow is not
		// restored here, and a non-200 retCode shows no message.
		showProgress(R.string.loading_follow);
		String url = Constants.ATTENTION_LIST;
		RequestParams params = new RequestParams();
		params.put("token", DataManager.getInstance().getToken(this));
		params.put("follow_user_id",userId); 
		MyApplication.client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String body) {
				dismissProgress();
				if (body!=null&&!body.equals("")) {
					Log.i("follow",body);
					try {
						JSONObject json = new JSONObject(body);
						if (json.getString("retCode").contains(
								"200")) {
							DialogUtil.showToast(CircleDetailsActivity.this, "关注成功");
							tv_attention.setText("已关注");
							isFollowed = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(CircleDetailsActivity.this,
								"关注失败");
					}
				} else {
					DialogUtil.showToast(CircleDetailsActivity.this, 
						"关注失败");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgress();
				DialogUtil.showToast(CircleDetailsActivity.this,
						getString(R.string.error405));
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Runs whatever the resultCode: it reads sid again from the launching intent, resets
			// paging to page 1 and sets the layout again.
			if(requestCode == CREATE){
		          sid = getIntent().getStringExtra("sid");
		          pageNum = 1;
			      setContentView(R.layout.activity_circledetails);
			}else if(requestCode == REFLASH){
				// Example: clickPosition 23 gives page 3 and position 3, while clickPosition 7
				// gives page 1 and position 7. Below 10 the index is left as it is, which equals
				// clickPosition % 10 anyway.
				int page = clickPosition/10+1;
				int position = clickPosition;
				if(clickPosition>=10){
				  position = clickPosition%10;
				}
				Log.e("page---", page+"");
				Log.e("position---", position+"");
				Log.e("clickPosition---", clickPosition+"");
				getHotTopicListByPage(page,position);
			}else if(requestCode == CANCELFOLLOW){
				// Only an OK result from the confirmation screen sends the unfollow request.
				if(resultCode==RESULT_OK){
					cancelFollow();
				}
			}
	}
}
