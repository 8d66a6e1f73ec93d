/*
 * Builds the water-friends home screen from three asynchronous GETs through the shared
 * MyApplication.client: a carousel banner, a horizontal strip of circles, and a paged list of hot
 * topics. initView must run before initData and setListener, because it looks up the views and
 * computes the layout parameters that they use. Each request has its own handler field, which
 * parses a JSON envelope with retCode and data and updates its view. Topic paging state lives in
 * themePage and topicArray, which the pull-to-refresh listener, onRestart and topicListHandler all
 * share.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.adapter.ListTopicAdapter;
import com.galdarix.shuizhidao.base.ActivityCollector;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.HttpProtoHelper;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.util.PublicUtil;
import com.galdarix.shuizhidao.view.CustomProgressDialog;
import com.galdarix.shuizhidao.view.Kanner;
import com.galdarix.shuizhidao.view.XListView;
import com.galdarix.shuizhidao.vo.CarouselVO;
import com.galdarix.shuizhidao.vo.GroupInfoVo;
import com.galdarix.shuizhidao.vo.ThemeInfoVO;
import com.galdarix.shuizhidao.vo.ThemeListVo;
import com.galdarix.uhome.uAnalytics.MobEvent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterFriendsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Obtained in initView; inflates the circle items and is handed to each new ListTopicAdapter.
	 */
	private LayoutInflater myInflater;
	private XListView listview;//热议列表
	private RelativeLayout quanzi_ql;
	public LinearLayout.LayoutParams relalpAdvert;
	public RelativeLayout.LayoutParams relalpworkstou;
	public RelativeLayout.LayoutParams relalppopularnamewidth;
	public RelativeLayout.LayoutParams relalppopulartxtwidth;
	/**
	 * Screen width in pixels, read in initView. Every size in initParams is scaled from it.
	 */
	public static int deviceWidth;
	private TextView titletv;
	private ImageView popularstarLeft = null;
	private ImageView popularstarRight = null;
	private Kanner advertLv;
	private ListTopicAdapter list_topicAdapter = null;

	/**
	 * Accumulates topics across pages. It is cleared only when the server reports page "1".
	 */
	private ArrayList<ThemeListVo> topicArray = new ArrayList<ThemeListVo>();// 热门话题列表
	/**
	 * Time of the last back press that only showed the exit hint, compared in onKeyDown.
	 */
	private long exitTime = 0;
	/**
	 * The circle request always asks for page 1 with 5 entries, so the strip shows at most 5
	 * circles plus the "more" tile.
	 */
	private String groupPage = "1";
	private String groupCount = "5";
	/**
	 * Next topic page to request. It advances only after a non-empty page arrives, so a failed or
	 * empty load repeats the same page.
	 */
	private int themePage = 1;
	private String themeCount = "10";
	private PullToRefreshScrollView maincontent;
	private LinearLayout circles_list;
	private HorizontalScrollView hs;
	protected CustomProgressDialog mProgressDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waterfriends);
	}

	@Override
	protected void initView() {
		myInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must be set before initParams, which divides it into sizes.
		deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
		initParams();
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText("水友汇");
		// 轮播图
		advertLv = (Kanner) findViewById(R.id.advertlv);
		advertLv.setLayoutParams(relalpAdvert);
		// 圈子
		circles_list = (LinearLayout) findViewById(R.id.circles_list);
		popularstarLeft = (ImageView) findViewById(R.id.popularstarleft);
		popularstarRight = (ImageView) findViewById(R.id.popularstarright);
		popularstarLeft.setVisibility(View.GONE);
		popularstarRight.setVisibility(View.GONE);

		listview = (XListView)findViewById(R.id.lv_comments);
		quanzi_ql = (RelativeLayout) findViewById(R.id.quanzi_ql);
		maincontent = (PullToRefreshScrollView) findViewById(R.id.maincontent);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		maincontent.setMode(PullToRefreshBase.Mode.BOTH);
		hs = (HorizontalScrollView)findViewById(R.id.horizaontal_layout);
	}

	@Override
	protected void initData() {
		if (PublicUtil.NetWorkStatus(this)) {
			getCarousel();
			getCircles();// 获取圈子列表
			getListData();// 获取热门话题
		} else {
			setErrorLayout(1, getString(R.string.error405), true, null);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen reloads topics from page 1 through a new adapter.
		if (PublicUtil.NetWorkStatus(this)) {
			themePage = 1;
			getListData();
		}
	}

	/**
	 * A fresh adapter is built on each call, so the list view starts empty. topicArray keeps its old
	 * items until a page-1 response clears it.
	 */
	private void getListData() {
		list_topicAdapter = new ListTopicAdapter(this, myInflater);
		listview.setAdapter(list_topicAdapter);
		getHotTopicList();

	}
	/**
	 * Integer division truncates these sizes. On a 1080 px wide screen the banner is 1080x506, the
	 * circle icon 180x180, the name and count columns 207 wide, and the count's top margin 4. The
	 * BELOW rules refer to ids inside linear_people_item.
	 */
	private void initParams(){
		relalpAdvert = new LinearLayout.LayoutParams(deviceWidth,deviceWidth*30/64);
		
		relalpworkstou = new RelativeLayout.LayoutParams(deviceWidth*180/1080,deviceWidth*180/1080);
		// One instance of each of these LayoutParams is shared by every inflated circle item, so
		// any change to it affects all of them.
		relalpworkstou.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relalppopularnamewidth =  new RelativeLayout.LayoutParams(deviceWidth*69/360, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relalppopularnamewidth.addRule(RelativeLayout.BELOW, R.id.webimg);
		relalppopularnamewidth.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		relalppopulartxtwidth =  new RelativeLayout.LayoutParams(deviceWidth*69/360, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relalppopulartxtwidth.topMargin = deviceWidth/240;
		relalppopulartxtwidth.addRule(RelativeLayout.BELOW, R.id.webname);

	}

	@Override
	protected void setListener() {
		listview.setOnItemClickListener(this);
		maincontent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Resetting to 1 makes the next response report page "1", which clears topicArray
				// and replaces its contents.
				themePage = 1;
				getHotTopicList();
				getCircles();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Requests whatever themePage currently holds, which is one past the last
				// non-empty page loaded.
				getHotTopicList();
			}
		});
		hs.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the HorizontalScrollView, so scrolling still
				// works while the edge arrows are toggled.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:// 左右滚动
					View view = ((HorizontalScrollView)v).getChildAt(0);
					// 100 px slack: with a 1000 px child, a 400 px viewport and scrollX 500,
					// 500+400+100 >= 1000, so the right arrow hides near the end.
					if(view.getMeasuredWidth()<=v.getScrollX()+v.getWidth()+100){
						popularstarRight.setVisibility(View.INVISIBLE);
					}else{
						popularstarRight.setVisibility(View.VISIBLE);
					}
					// The left arrow stays hidden until the strip has scrolled more than 100 px.
					if(v.getScrollX()-100<=0){
						popularstarLeft.setVisibility(View.INVISIBLE);
					}else{
						popularstarLeft.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
	}
	
	public void getCarousel(){
		MyApplication.client.get(WaterFriendsActivity.this,Constants.CAROUSEL_LIST,carouselHandelr);
	}
	
	AsyncHttpResponseHandler carouselHandelr = new AsyncHttpResponseHandler(){
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			DialogUtil.showToast(WaterFriendsActivity.this,
					getString(R.string.error405));
		}

		@Override
		public void onSuccess(String response) {
			if (response == null || response.equals("")) {
				DialogUtil.showToast(WaterFriendsActivity.this, "数据为空");
				return;
			}
			Log.i("url", response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				// contains is a substring match on retCode, not an equality test. A missing
				// retCode throws JSONException and lands in the catch.
				if (jsonObject.getString("retCode").contains("200")) {
					if (jsonObject.has("data")) {
						Log.i("group", jsonObject.getString("data"));
						Type listType = new TypeToken<List<CarouselVO>>(){}.getType();
						List<CarouselVO> mList = (List<CarouselVO>) JsonPraise.optObj(jsonObject.getString("data"), listType);
						advertLv.setImagesUrl(mList);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(WaterFriendsActivity.this, "数据错误");
			}
		}
	};

	public void getCircles() {
		RequestParams params = new RequestParams();
		params.put("p", groupPage);
		params.put("size", groupCount);
		MyApplication.client.get(Constants.GROUP_LIST, params, cricleHandelr);
	}
	AsyncHttpResponseHandler cricleHandelr = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String response) {
			// The right arrow is shown before the response is checked, even if the body turns out
			// empty.
			popularstarRight.setVisibility(View.VISIBLE);
			if (response == null || response.equals("")) {
				DialogUtil.showToast(WaterFriendsActivity.this, "记录为空");
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(response);
				// 圈子信息
				if (jsonObject.getString("retCode").contains("200")) {
					if (jsonObject.has("data")) {
						Type listType = new TypeToken<List<GroupInfoVo>>(){}.getType();
						// The circles sit under data.list, unlike the carousel, whose data is the
						// list itself.
						List<GroupInfoVo> groupList = (List<GroupInfoVo>) JsonPraise.optObj(jsonObject.getJSONObject("data").getString("list"), listType);
						Log.i("group", groupList.size()+"ge");
						if (groupList.size() > 0 ) {
							// The strip is cleared before it is rebuilt, so repeated fetches from
							// onResume and pull-down do not append duplicates.
							circles_list.removeAllViews();
							// 最后一项为“更多圈子”入口
							for (int i = 0; i <= groupList.size(); i++) {
								View tview = myInflater.inflate(R.layout.linear_people_item, null);
								ViewHolder viewHolder = new ViewHolder();
								viewHolder.main_name = (TextView) tview
										.findViewById(R.id.webname);
								viewHolder.main_txt = (TextView) tview
										.findViewById(R.id.webtxt);
								viewHolder.main_bg = (ImageView) tview
										.findViewById(R.id.webbg);
								viewHolder.main_img = (ImageView) tview
										.findViewById(R.id.webimg);
								
								viewHolder.main_img.setLayoutParams(relalpworkstou);
								viewHolder.main_bg.setLayoutParams(relalpworkstou);
								viewHolder.main_name.setLayoutParams(relalppopularnamewidth);
								viewHolder.main_txt.setLayoutParams(relalppopulartxtwidth);
								
								// The extra iteration at index size builds the tile that opens
								// CirclesListActivity and carries no count text.
								if (i == groupList.size()) {
									viewHolder.main_name.setText("更多圈子");
									viewHolder.main_img.setBackgroundResource(R.mipmap.more_circles);
									viewHolder.main_txt.setVisibility(View.GONE);
									tview.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.setClass(WaterFriendsActivity.this, CirclesListActivity.class);
											startActivity(intent);
										}
									});
								} else {
									// Final so the click listener can capture this circle's tab
									// and id for CircleDetailsActivity.
									final GroupInfoVo groupIngo = groupList.get(i);
									viewHolder.main_name.setText(groupIngo
											.getName());
									viewHolder.main_txt.setText(groupIngo
											.getTopic_count() + "帖");
									HttpProtoHelper.loadImage(100, groupIngo.getIcon(), viewHolder.main_img);
									
									tview.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("tab", groupIngo.getTab());
										intent.putExtra("sid", groupIngo.getId());
										intent.setClass(WaterFriendsActivity.this, CircleDetailsActivity.class);
										startActivity(intent);
										}
									});
								}
								circles_list.addView(tview);
							}
						} else {
							DialogUtil.showToast(WaterFriendsActivity.this,getString(R.string.error404));
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.showToast(WaterFriendsActivity.this, "数据错误");
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// On failure both arrows hide, since there is no strip to scroll.
			popularstarLeft.setVisibility(View.INVISIBLE);
			popularstarRight.setVisibility(View.INVISIBLE);
			dismissProgress();
		}
	};
	/**
	 * Holds one inflated circle item's views while it is filled. It is not kept after the item is
	 * added to the strip.
	 */
	class ViewHolder {
		ImageView main_img;
		ImageView main_bg;
		TextView main_name;
		TextView main_txt;
	}

	private void getHotTopicList() {
		RequestParams params = new RequestParams();
		// Only the page number is sent; page size is left to the server.
		params.put("page", String.valueOf(themePage));
		MyApplication.client.get( Constants.THEME_LIST,params,topicListHandler);
	}

	AsyncHttpResponseHandler topicListHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String response) {
			// Ends the pull-to-refresh spinner first, so it stops even when the body is empty or
			// unparsable.
			maincontent.onRefreshComplete();
			if (response == null || response.equals("")) {
				return;
			} else {
				Log.i("url_remen", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// 数据
					if (jsonObject.getString("retCode").contains("200")) {
						if (jsonObject.has("data")) {
							Log.i("group", jsonObject.getString("data"));
							
							ThemeInfoVO entity = JsonPraise.jsonToObj(
									jsonObject.getString("data"), ThemeInfoVO.class);
							if (entity.getList().size() > 0 ) {
								themePage++;
								// The page comes from the server's pageNumber string, not from
								// themePage. For example, a first load returns "1" and replaces
								// the list, then themePage becomes 2 for the next pull-up.
								if ("1".equals(entity.getPageNumber())) {
									topicArray.clear();
									topicArray.addAll(entity.getList());
									// Scrolls the outer scroll view to y=1 after a fresh first
									// page.
									maincontent.scrollTo(0, 1);
								} else {
									topicArray.addAll(entity.getList());
								}
							} else {
								// An empty page leaves themePage unchanged, so another pull-up
								// asks for the same page again.
								DialogUtil.showToast(WaterFriendsActivity.this,"没有了");
							}
							// The adapter is handed the same topicArray every time, including when
							// the page was empty, so the list always reflects its current
							// contents.
							list_topicAdapter.setDataList(topicArray);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.showToast(WaterFriendsActivity.this, "数据错误");
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			maincontent.onRefreshComplete();
			// A failed topic request replaces the screen with the error layout, the same as having
			// no network at startup.
			setErrorLayout(1, getString(R.string.error405), true,null);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position is used directly as an index into topicArray.
		ThemeListVo entity = topicArray.get(position);
		// Builds the detail URL from the topic id; getImages holds comma-separated URLs, of which
		// only the first is passed on, or "" when it is null or empty.
		String url = Constants.THEME_INFO + entity.getId() + ".html";
		String urls = entity.getImages();
		String imageUrl = "";
		if(null!=urls&&!"".equals(urls))
			imageUrl = urls.split(",")[0];
		Intent intent = new Intent();
		intent.putExtra("id", 1);
		intent.putExtra("url", url);
		intent.putExtra("imageUrl",imageUrl);
		intent.putExtra("body", entity.getTitle());
		intent.setClass(this, TopicDetailsActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (PublicUtil.NetWorkStatus(this)) {
			getCircles();
		} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("backtab---","");
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit. A press at t shows the hint and records t; a
			// press at t+1500 exits, while one at t+2500 shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
				toastError(getString(R.string.press_back_exit));
				exitTime = System.currentTimeMillis();// 将系统当前的时间赋值给exitTime
			} else {
				// Exit finishes this activity and all collected activities, runs the application
				// and analytics shutdown hooks, then ends the process.
				finish();
				ActivityCollector.finishAll();
				MyApplication.exit();
				MobEvent.onKillProcess(this);
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels requests registered with this activity as their context, interrupting any that
		// are still running.
		MyApplication.client.cancelRequests(WaterFriendsActivity.this, true);
	}
	
	@Override
	protected void dismissProgress() {
		// Guarded so it is a no-op when no dialog exists or it is already hidden, as in the circle
		// failure path.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
}
