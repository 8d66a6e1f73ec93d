/*
 * Shows the user's own posts or own replies in one pull-to-refresh list, chosen by two tab buttons
 * that set the type field to "release" or "work". Each tab switch reruns initData, which makes
 * fresh arrays, resets themePage and installs a new adapter for that tab before requesting page 1.
 * getReleaseList and getCommentList fetch one page with the stored token, drop replies that no
 * longer match the current tab, and either replace or append to the tab's array depending on the
 * page number the server reports. The shared themePage drives pull-up paging, and row taps open a
 * topic's detail page only while posts are shown.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.adapter.ListCommentAdapter;
import com.galdarix.shuizhidao.adapter.ListTopicAdapter;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.vo.CommentInfoVO;
import com.galdarix.shuizhidao.vo.ReleaseCommentInfoVO;
import com.galdarix.shuizhidao.vo.ThemeInfoVO;
import com.galdarix.shuizhidao.vo.ThemeListVo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReleaseActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ImageView backImg;
    private LinearLayout releaselv;
    private Button releasebtn, workbtn;
    /**
     * Any value other than "release" selects the reply list; onClick uses "work" for that tab.
     */
    private String type = "release";
    private ArrayList<ThemeListVo> releaseArray;
    private ArrayList<CommentInfoVO> commentArray;
    private LayoutInflater myInflater;
    private PullToRefreshListView listview;
    private ListTopicAdapter list_ReleaseAdapter = null;
    private ListCommentAdapter list_CommentAdapter = null;
    /**
     * Pages loaded so far for the current tab; each request asks for themePage + 1, so 0 means
     * page 1 is next.
     */
    private int themePage = 0;
    private String themeCount = "20";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrelease);
    }

    @Override
    protected void initView() {
        backImg = (ImageView) findViewById(R.id.leftbtn);
        releaselv = (LinearLayout) findViewById(R.id.releaselv);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        releasebtn = (Button) findViewById(R.id.releasebtn);
        workbtn = (Button) findViewById(R.id.workbtn);


    }

    @Override
    protected void initData() {

        // initData runs again on every tab switch, so both arrays are replaced by new empty lists
        // here, dropping rows already loaded for either tab.
        releaselv.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.VISIBLE);
        releaseArray = new ArrayList<ThemeListVo>();
        commentArray = new ArrayList<CommentInfoVO>();
        if (type.equals("release")) {
            getReleaseListData();
        } else {
            getCommentListData();
        }


    }

    @Override
    protected void setListener() {
        releasebtn.setOnClickListener(this);
        workbtn.setOnClickListener(this);
        backImg.setOnClickListener(this);
        // Pull-down resets the counter and reloads page 1 of the current tab, while pull-up keeps
        // it and fetches the next page. For example, after two non-empty post pages themePage is
        // 2, so a pull-up asks for page 3.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                themePage = 0;

                if (type.equals("release")) {
                    getReleaseList();
                } else {
                    getCommentList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (type.equals("release")) {
                    getReleaseList();
                } else {
                    getCommentList();
                }
            }

        });

    }

    private void getReleaseListData() {

        // onSuccess writes to list_ReleaseAdapter, so that field must be in place before the reply
        // is handled; it is assigned just after the request is sent.
        themePage = 0;
        getReleaseList();
        myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list_ReleaseAdapter = new ListTopicAdapter(MyReleaseActivity.this, myInflater);
        listview.setAdapter(list_ReleaseAdapter);
    }

    private void getCommentListData() {

        // Same order as the posts tab: the reply handler uses list_CommentAdapter, which is
        // assigned right after the request goes out.
        themePage = 0;
        getCommentList();
        myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list_CommentAdapter = new ListCommentAdapter(MyReleaseActivity.this, myInflater);
        listview.setAdapter(list_CommentAdapter);

    }


    private void getReleaseList() {
        RequestParams params = new RequestParams();
        // Server page numbers start at 1 while themePage starts at 0; the token is read from
        // DataManager for this activity.
        params.put("page", String.valueOf(themePage + 1));
        params.put("token",
                DataManager.getInstance().getToken(MyReleaseActivity.this));
        MyApplication.client.get(Constants.APP_RELEASE, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        // A reply that arrives after the user switched to the comment tab is
                        // dropped, so it neither enables taps nor moves the shared page counter.
                        if (!type.equals("release")) {
                            return;
                        }
                        // Otherwise the spinner is stopped first so it ends on every path,
                        // including an empty body and a JSON error.
                        listview.onRefreshComplete();
                        if (response != null && !response.equals("")) {
                            Log.i("release====", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                String respCode = json.getString("retCode");
                                // Only a retCode containing "200" is handled; any other code, or a
                                // body without "data", leaves the list and themePage as they were.
                                if (respCode.contains("200")) {
                                    if (json.has("data")) {
                                        Log.i("group", json.getString("data"));
                                        // The posts page is the JSON string under data.topics,
                                        // which JsonPraise parses into a ThemeInfoVO whose list
                                        // and pageNumber drive the merge below.
                                        ThemeInfoVO entity = JsonPraise
                                                .jsonToObj(json.getJSONObject("data")
                                                        .getString("topics"), ThemeInfoVO.class);
                                        if (entity.getList().size() > 0) {
                                            // themePage grows only on a non-empty page. An empty
                                            // page shows a toast and keeps the counter, so the
                                            // next pull-up asks for the same page again.
                                            themePage++;
                                            // The server's pageNumber, not themePage, decides
                                            // whether to replace or append. Page "1" clears the
                                            // array so a pull-down does not duplicate rows, and
                                            // any other page appends.
                                            if ("1".equals(entity.getPageNumber())) {
                                                releaseArray.clear();
                                                releaseArray.addAll(entity.getList());
                                            } else {
                                                releaseArray.addAll(entity.getList());
                                            }
                                        } else {
                                            DialogUtil.showToast(
                                                    MyReleaseActivity.this, "没有了");
                                        }

                                        // The adapter is refreshed even after an empty page. Item
                                        // taps are enabled only here, so tapping does nothing
                                        // until a posts reply has arrived.
                                        list_ReleaseAdapter.setDataList(releaseArray);
                                        listview.setOnItemClickListener(MyReleaseActivity.this);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtil.showToast(MyReleaseActivity.this, "数据错误");
                            }

                        } else {

                            DialogUtil.showToast(MyReleaseActivity.this, "数据为空");
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        // A failed request keeps the loaded rows and themePage, shows the error
                        // string and stops the spinner, so a retry asks for the same page.
                        super.onFailure(arg0, arg1);
                        DialogUtil.showToast(MyReleaseActivity.this, getString(R.string.error405));
                        listview.onRefreshComplete();

                    }
                });
    }

    private void getCommentList() {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(themePage + 1));
        params.put("token",
                DataManager.getInstance().getToken(MyReleaseActivity.this));
        MyApplication.client.get(Constants.APP_COMMENT, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        // Mirrors the posts check: while the posts tab is active, a replies
                        // response is discarded before it touches the spinner, the array or
                        // themePage.
                        if (type.equals("release")) {
                            return;
                        }
                        listview.onRefreshComplete();
                        if (response != null && !response.equals("")) {
                            Log.i("comment====", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                String respCode = json.getString("retCode");
                                if (respCode.contains("200")) {
                                    if (json.has("data")) {
                                        Log.i("group", json.getString("data"));
                                        // Replies are read from data.replys into a
                                        // ReleaseCommentInfoVO; paging and the replace-or-append
                                        // choice follow the same rules as the posts list.
                                        ReleaseCommentInfoVO entity = JsonPraise
                                                .jsonToObj(json.getJSONObject("data")
                                                        .getString("replys"), ReleaseCommentInfoVO.class);
                                        if (entity.getList().size() > 0) {
                                            themePage++;
                                            if ("1".equals(entity.getPageNumber())) {
                                                commentArray.clear();
                                                commentArray.addAll(entity.getList());
                                            } else {
                                                commentArray.addAll(entity.getList());
                                            }
                                        } else {
                                            DialogUtil.showToast(
                                                    MyReleaseActivity.this, "没有了");
                                        }

                                        list_CommentAdapter.setDataList(commentArray);
                                        // Reply rows are not clickable, since onItemClick reads
                                        // releaseArray, which does not hold these rows.
                                        listview.setOnItemClickListener(null);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtil.showToast(MyReleaseActivity.this, "数据错误");
                            }

                        } else {

                            DialogUtil.showToast(MyReleaseActivity.this, "数据为空");
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        DialogUtil.showToast(MyReleaseActivity.this, getString(R.string.error405));
                        listview.onRefreshComplete();

                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftbtn:
                finish();
                break;
            case R.id.releasebtn:
                type = "release";
                // Choosing a tab recolours both buttons, swaps the tab strip background and
                // reloads from page 1 through initData; pressing the tab that is already active
                // reloads it as well.
                releasebtn.setTextColor(getResources().getColor(R.color.white));
                workbtn.setTextColor(getResources().getColor(R.color.userinfo_key_txt));
                releaselv.setBackgroundResource(R.mipmap.top_radio_bg);
                initData();
                break;
            case R.id.workbtn:
                type = "work";
                releasebtn.setTextColor(getResources().getColor(R.color.userinfo_key_txt));
                workbtn.setTextColor(getResources().getColor(R.color.white));
                releaselv.setBackgroundResource(R.mipmap.top_radop_bg2);
                initData();
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = "";
        // position is used directly as an index into releaseArray. The detail URL is THEME_INFO
        // followed by the post id and ".html", so id 42 gives THEME_INFO + "42.html", sent with an
        // "id" extra of 1.
        ThemeListVo entity = releaseArray.get(position);
        url = Constants.THEME_INFO + entity.getId() + ".html";
        Intent intent = new Intent();
        intent.putExtra("id", 1);
        intent.putExtra("url", url);
        intent.setClass(this, TopicDetailsActivity.class);
        startActivity(intent);
    }
}
