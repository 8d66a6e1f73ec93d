/*
 * Lists circles a page at a time, 20 per request, with pull-to-refresh at both ends. pageNum
 * counts the pages already loaded, and each request asks for pageNum + 1. Pulling down resets the
 * count, and a reply whose pageNumber is "1" replaces the list. Pulling up appends the next page.
 * Tapping a row opens CircleDetailsActivity with that circle's id as "sid" along with its tab, and
 * the create button opens CreateCircleActivity.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.adapter.GroupAdapter;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.vo.GroupInfoVo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子列表
 */
public class CirclesListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GroupAdapter groupAdapter;

	private ArrayList<GroupInfoVo> mGroupList = new ArrayList<GroupInfoVo>();
	private PullToRefreshListView listview;
	private RelativeLayout createCircles;
	private ImageView leftbtn;

	/**
	 * Pages loaded so far, where 0 means none. It is sent as pageNum + 1 in the "p" parameter.
	 */
	private int pageNum = 0;
	private int pageSize = 20;
	private TextView titletv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circleslist);
	}

	@Override
	protected void initView() {
		titletv = (TextView) findViewById(R.id.titletv);
		titletv.setText("圈子");
		leftbtn = (ImageView) findViewById(R.id.leftbtn);
		leftbtn.setVisibility(View.VISIBLE);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		createCircles = (RelativeLayout) findViewById(R.id.rl_create_circles);
		groupAdapter = new GroupAdapter(this);
		listview.setAdapter(groupAdapter);
	}

	@Override
	protected void initData() {
		getGroupData();
	}

	@Override
	protected void setListener() {
		listview.setOnItemClickListener(this);
		createCircles.setOnClickListener(this);
		leftbtn.setOnClickListener(this);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Makes the next request ask for p=1. The old rows stay until the reply with
				// pageNumber "1" clears them.
				pageNum = 0;
				getGroupData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the page after the last one loaded. pageNum advances only when the
				// reply is non-empty.
				getGroupData();
			}
		});
	}

	/**
	 * 获取分页数据
	 */
	public void getGroupData() {
		RequestParams params = new RequestParams();
		params.put("p", String.valueOf(pageNum + 1));
		params.put("size", String.valueOf(pageSize));
		MyApplication.client.get(Constants.GROUP_LIST, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String body) {
				listview.onRefreshComplete();
				Log.e("grouplist", "===" + body);
				if (body != null && !body.equals("")) {
					try {
						JSONObject json = new JSONObject(body);
						if (json.getString("retCode").contains("200")) {
							if (json.has("data")) {
								// The generic element type is given to the parser through a Gson
								// TypeToken, read from data.list.
								List<GroupInfoVo> groupList = (List<GroupInfoVo>) JsonPraise.optObj(json.getJSONObject("data").getString("list"), new TypeToken<List<GroupInfoVo>>() {
								}.getType());
								// Example: with pageNum 0 the request is p=1. A non-empty reply
								// sets pageNum to 1 and, with pageNumber "1", replaces the list;
								// the next pull-up then asks for p=2. An empty reply leaves
								// pageNum unchanged, so pulling again repeats the same page.
								if (groupList.size() > 0) {
									pageNum++;
									if ("1".equals(json.getJSONObject("data").getString("pageNumber"))) {
										mGroupList.clear();
										mGroupList.addAll(groupList);
									} else {
										mGroupList.addAll(groupList);
									}
									groupAdapter.setDataList(mGroupList);
								} else {
									DialogUtil.showToast(CirclesListActivity.this, "还没有数据");
								}
							}
						} else {
							// Non-200 codes show an error, whereas a 200 reply with no data field
							// shows nothing.
							DialogUtil.showToast(CirclesListActivity.this, "请求错误");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(CirclesListActivity.this, getString(R.string.error405));
					}
				} else {
					DialogUtil.showToast(CirclesListActivity.this, getString(R.string.error404));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				listview.onRefreshComplete();
				DialogUtil.showToast(CirclesListActivity.this, getString(R.string.error405));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_create_circles:
			Intent intent = new Intent();
			intent.setClass(this, CreateCircleActivity.class);
			startActivity(intent);
			break;
		case R.id.leftbtn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position is used directly as an index into mGroupList.
		intent.putExtra("tab", mGroupList.get(position).getTab());
		intent.putExtra("sid", mGroupList.get(position).getId());
		intent.setClass(this, CircleDetailsActivity.class);
		startActivity(intent);
	}
}
