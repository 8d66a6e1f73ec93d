/*
 * Shows one category's knowledge articles as a paged list inside a tab. The id set through setId
 * picks the category, and getKnowInfoList fetches one page at a time from the server. onCreateView
 * and onResume both run initData, which builds a fresh list and adapter and requests page
 * pageCount. Pulling up from the list end asks for the next page, and each response with items
 * either replaces the list (page 1) or appends to it. A scroll listener keeps mCanScrollUp current
 * for the enclosing OverScrollableScrollView, and tapping an item opens TopicDetailsActivity for
 * that article.
 */
package com.galdarix.shuizhidao.activity.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.TopicDetailsActivity;
import com.galdarix.shuizhidao.adapter.KnowledgeMainItemAdapter;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.util.ValidateHelper;
import com.galdarix.shuizhidao.view.CustomProgressDialog;
import com.galdarix.shuizhidao.view.OverScrollableScrollView;
import com.galdarix.shuizhidao.vo.KnowInfoVo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeFragment extends Fragment implements AdapterView.OnItemClickListener, OverScrollableScrollView.OverScrollController {
    /**
     * Category id sent as the cid query parameter; the first request already leaves from
     * onCreateView, so setId has to be called before the view is created for that request to carry
     * it.
     */
    private String id;
    private ArrayList<KnowInfoVo> itemList;
	/**
	 * Next page to request: reset to 1 by onResume and raised by one after each non-empty
	 * response, e.g. page 1 loaded leaves 2, then page 2 appended leaves 3.
	 */
	private int pageCount = 1;
	private Button load_more;
	private PullToRefreshListView kno_item_list;
	private KnowledgeMainItemAdapter adapter;
	protected CustomProgressDialog mProgressDialog;
	/**
	 * True only while the list shows its first row with no offset; the enclosing scroll view reads
	 * it through canScrollUp.
	 */
	private boolean mCanScrollUp = false;
	private boolean isStop = false;

    public void setId(String id) {
        this.id = id;
    }

    private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.activity_radio_button01, null);
		initView();
		initData();
		setListener();
		return rootView;
	}
	
	private void initView() {
		kno_item_list = (PullToRefreshListView) rootView.findViewById(R.id.lv_comments);
	}
	
	private void initData() {
		// Refresh only from the bottom edge, so the pull gesture works as load-more rather than
		// reload.
		kno_item_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// initData runs again from onResume, so each run starts with an empty list and a new
		// adapter that the page-1 response then refills.
		itemList = new ArrayList<>();
		adapter = new KnowledgeMainItemAdapter(getActivity());
		kno_item_list.setAdapter(adapter);
		getKnowInfoList(pageCount);
	}

	private void setListener() {
		kno_item_list.setOnItemClickListener(this);
		kno_item_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageCount already points past the last loaded page, so this loads the following
				// page and appends it.
				showProgress(R.string.loading_text);
				getKnowInfoList(pageCount);
			}
		});
		

		kno_item_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int top =0;
				if (view.getChildCount() > 0) {
					// Offset of the first visible child; with no child laid out it stays 0, so an
					// empty list counts as being at the top.
					top = view.getChildAt(0).getTop();
				}

				// The list can be scrolled up only when its first item is fully at the top
				if (firstVisibleItem == 0 && top == 0) {
					mCanScrollUp = true;
				} else {
					mCanScrollUp = false;
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Article URL is KNOWLEDGE_INFO followed by the item's id and .html; the item's title and
		// target_url travel as the body and imageUrl extras.
		String url = Constants.KNOWLEDGE_INFO + ((KnowInfoVo) adapter.getItem(position)).getId() + ".html";
		Intent intent = new Intent();
		intent.putExtra("id", 10);
		intent.putExtra("url", url);
		intent.putExtra("body",((KnowInfoVo) adapter.getItem(position)).getTitle());
		intent.putExtra("imageUrl",((KnowInfoVo) adapter.getItem(position)).getTarget_url());
		intent.setClass(getActivity(), TopicDetailsActivity.class);
		getActivity().startActivity(intent);
		
	}
	
	public void getKnowInfoList(int pageId) {
		String url = "";
		// A page of 0 or below leaves out the page parameter.
		if (pageId > 0) {
			url = Constants.KNOELEDGE_LIST + "?cid=" + id + "&page=" + pageId;
		} else {
			url = Constants.KNOELEDGE_LIST + "?cid=" + id;
		}
		Log.i("know", url);
		MyApplication.client.get(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						// Both failure and success end the refresh animation and close the
						// progress dialog first, so the list never stays in its refreshing state.
						kno_item_list.onRefreshComplete();
						dismissProgress();
						super.onFailure(error, content);
						DialogUtil.showToast(getActivity(), getString(R.string.error405));
					}

					@Override
					public void onSuccess(String result) {
						kno_item_list.onRefreshComplete();
						dismissProgress();
						if (result != null && !result.equals("")) {
							try {
								JSONObject jsonobject = new JSONObject(result);
								// retCode only has to contain 200; another code or a missing data
								// field is ignored with no message.
								if (jsonobject.getString("retCode").contains("200")&&jsonobject.has("data")) {
								Log.i("group", jsonobject.getString("data"));
								List<KnowInfoVo> groupList = (List<KnowInfoVo>) JsonPraise
										.optObj(jsonobject.getJSONObject("data").getString("list"),
												new TypeToken<List<KnowInfoVo>>() {}
												.getType());
									if (groupList.size()>0) {
										// The pageNumber sent back by the server, not the page
										// requested, decides between replacing and appending.
										if ("1".equals(jsonobject.getJSONObject("data").getString("pageNumber"))) {
											itemList.clear();
											itemList.addAll(groupList);
											// onCreateView and onResume both ask for page 1: count it once.
											pageCount = 1;
										} else {
											itemList.addAll(groupList);
										}
										pageCount++;
										adapter.setData(itemList);
									}else{
										// An empty page leaves the list and pageCount unchanged,
										// so the next pull asks for the same page again.
										DialogUtil.showToast(getActivity(), "没有了");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showToast(getActivity(), "数据错误");
							}
						} else {
							DialogUtil.showToast(getActivity(), "数据为空");
						}
					}
				});
	}

	@Override
	public boolean canScrollUp() {
		return mCanScrollUp;
	}
	/**
	 * Closes any dialog already showing, creates one on first use with back-key cancelling off,
	 * and shows the resource text only if it is non-empty and isStop is false.
	 */
	protected void showProgress(int idRes) {
		dismissProgress();
		if (mProgressDialog == null) {
			createProgress(false);
		}
		String showMsg = getResources().getString(idRes);
		if (!ValidateHelper.isEmpty(showMsg)) {
			mProgressDialog.setShowMsg(showMsg);
			if (!isStop) {
				mProgressDialog.show();
			}
		}
	}
	protected void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * canBack controls cancelling with the back key; a tap outside the dialog cancels it either
	 * way.
	 */
	protected void createProgress(boolean canBack) {
		mProgressDialog = new CustomProgressDialog(getActivity());
		mProgressDialog.setCancelable(canBack);
		mProgressDialog.setCanceledOnTouchOutside(true);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts again from page 1 with a rebuilt list and adapter.
		pageCount = 1;
		initData();
	}

}
