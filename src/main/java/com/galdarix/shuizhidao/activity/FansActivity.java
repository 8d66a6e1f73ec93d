/*
 * Shows a paged, pull-to-refresh list of users: either the user's fans or the accounts they
 * follow, depending on the "tag" extra. The tag picks the title, the request URL and the JSON key
 * read from the reply, so all three stay consistent. getFans loads the page in pageNum. The page
 * number in the reply decides whether fansList is replaced or extended, and the whole list is then
 * given to the adapter. Tapping a row opens that user's profile page in TopicDetailsActivity.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.adapter.FansAdapter;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.vo.FansInfo;
import com.galdarix.shuizhidao.vo.FansInfoVO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FansActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, PullToRefreshBase.OnRefreshListener {
	private PullToRefreshListView listview;
	ImageView backButton;
	private FansAdapter mAdapter;
	private TextView titletv;
	private ArrayList<FansInfo> fansList = new ArrayList<FansInfo>();
	/**
	 * Next page to request. It is 1 after a reset, and afterwards one past the last page that
	 * returned items.
	 */
	private int pageNum = 1;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
	}

	@Override
	protected void initView() {
		tag = getIntent().getStringExtra("tag");
		titletv = (TextView)findViewById(R.id.titletv);
		// Any tag other than exactly "fans", including a missing extra, is treated as the follow
		// list.
		if("fans".equals(tag)){
			titletv.setText("粉丝");
		}else{
			titletv.setText("关注");
		}
		backButton = (ImageView)findViewById(R.id.leftbtn);
		backButton.setVisibility(View.VISIBLE);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
	}

	@Override
	protected void initData() {
        mAdapter = new FansAdapter(this);
        listview.setAdapter(mAdapter);
        getFans();
	}

	@Override
	protected void setListener() {
		listview.setOnItemClickListener(this);
		backButton.setOnClickListener(this);

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull down restarts from page 1, so the reply replaces the list. Pull up asks for
				// pageNum as it currently stands.
				pageNum = 1;
				getFans();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getFans();
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FansInfo fans = fansList.get(position);
		// The profile URL is OTHER_INFO, then the user id, then ".html" with the token as a query
		// parameter.
		String url = Constants.OTHER_INFO + fans.getUsr_id() + ".html?token="
				+ DataManager.getInstance().getToken();
		Intent otherInfo = new Intent();
		otherInfo.putExtra("url", url);
		otherInfo.putExtra("id", TopicDetailsActivity.OTHER_INFO);
		otherInfo.setClass(FansActivity.this, TopicDetailsActivity.class);
		startActivity(otherInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取粉丝或关注列表
	 */
	public void getFans() {

		RequestParams params = new RequestParams();
		params.put("token", DataManager.getInstance().getToken(FansActivity.this));
		
		params.put("page", String.valueOf(pageNum));
		String url = "";
		if("fans".equals(tag)){
			url = Constants.FANS_LIST;
		}else{
			url = Constants.ATTENTION_LIST;
		}
		MyApplication.client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String strContent) {
				// The refresh indicator is stopped first, so it ends even when the body is empty
				// or parsing fails.
				listview.onRefreshComplete();
				Log.e("FansActivity","==="+strContent);
				if (strContent != null && !strContent.equals("")) {
					try {
						JSONObject json = new JSONObject(strContent);
						if (json.getString("retCode").contains("200")) {
							if (json.has("data")) {
								String listKey = "";
								if("fans".equals(tag)){
									listKey = "fans";
								}else{
									listKey = "follows";
								}

								FansInfoVO entity = JsonPraise.jsonToObj(json.getJSONObject("data")
										.getString(listKey), FansInfoVO.class);

								// The page number is compared as the string "1". Example: after a
								// fresh load, pageNum is 2. A pull up that returns 10 items
								// appends them and makes pageNum 3. An empty page only shows a
								// toast and leaves pageNum unchanged, so the same page is
								// requested next time.
								if ("1".equals(entity.getPageNumber())) {

									fansList.clear();
									fansList.addAll(entity.getList());
									pageNum = 2;

								} else {

									if (entity.getList().size() > 0) {
										pageNum++;
										fansList.addAll(entity.getList());

									} else {
										DialogUtil.showToast(FansActivity.this, "没有了");
									}

								}
								// The adapter receives the whole accumulated list each time, not
								// just the new page.
								mAdapter.setDataList(fansList);

							}

						} else {
							DialogUtil.showToast(FansActivity.this, "请求错误");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast(FansActivity.this, getString(R.string.error405));
					}

				} else {
					DialogUtil.showToast(FansActivity.this, getString(R.string.error404));
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				listview.onRefreshComplete();
				DialogUtil.showToast(FansActivity.this, getString(R.string.error405));
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
	}
}
