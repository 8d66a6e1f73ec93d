/*
 * Shows the user's points records in a paged pull-to-refresh list and sends taps on certain rows
 * to other screens. initData creates the backing array, sends the first getPoints request for page
 * 1 and installs a PointsAdapter, while setListener attaches the back button, row taps and the
 * pull handlers. getPoints reads one page from the score-records endpoint, advances pointsPage
 * only on a non-empty page, and replaces or appends rows according to the pageNumber the server
 * reports. Empty bodies and JSON errors switch to the error layout.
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

import com.google.gson.reflect.TypeToken;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.adapter.PointsAdapter;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.util.LoginUtils;
import com.galdarix.shuizhidao.vo.PointsInfoVo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PointsActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener,AdapterView.OnItemClickListener {
    private ImageView backBtn;
    private PullToRefreshListView mListView;
    private PointsAdapter mAdapter;
    private ArrayList<PointsInfoVo> pointsArray;
    /**
     * Pages loaded so far; each request asks for pointsPage + 1, so 0 means page 1 is next.
     */
    private int pointsPage = 0;
    private TextView titletv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the fans layout, and initView retitles it for this screen.
        setContentView(R.layout.activity_fans);
    }

    @Override
    protected void initView() {
        titletv = (TextView)findViewById(R.id.titletv);
        titletv.setText("积分");
        titletv.setVisibility(View.VISIBLE);
        backBtn = (ImageView) findViewById(R.id.leftbtn);
        backBtn.setVisibility(View.VISIBLE);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);

    }

    @Override
    protected void initData() {
        pointsArray = new ArrayList<PointsInfoVo>();
        // getPoints is sent before mAdapter exists, and its onSuccess calls mAdapter.setDataList,
        // so the adapter must be assigned before the reply is handled.
        getPoints();
        mAdapter = new PointsAdapter(this);
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected void setListener() {
        backBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // Pull-down restarts from page 1, while pull-up requests the page after the last non-empty
        // one; for example, with pointsPage at 3 it asks for page 4.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pointsPage = 0;
                getPoints();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getPoints();
            }

        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Only positions 1, 2 and 3 act, and any other position builds an intent but starts
        // nothing. Position 1 opens ControlActivity, 2 opens TopicDetailsActivity with id 8 and
        // the shop URL constant, and 3 opens it with id 9 and the URL assembled below.
        if (position ==1) {
            Intent noOpen = new Intent(PointsActivity.this, ControlActivity.class);
            startActivity(noOpen);
        }else if(position == 2){
            intent.putExtra("id", 8);
            intent.putExtra("url",Constants.HAIER_SHOP);
            intent.setClass(PointsActivity.this, TopicDetailsActivity.class);
            startActivity(intent);
        }else if(position == 3){
            // The URL is Constants.DIY_SHOP followed by query pairs for the user id, app id and
            // key, access token, app version, and a client id made of the IMEI code, a hyphen and
            // the MAC address. These are followed by the sd and session tokens, the app name, the
            // token, the user id again, and longitude and latitude, each read from DataManager or
            // LoginUtils at tap time.
            String url = Constants.DIY_SHOP
                    + "&userId="
                    + DataManager.getInstance().getUserId()
                    + "&appId="
                    + "YOUR_APP_ID"
                    + "&appKey="
                    + "YOUR_APP_KEY"
                    + "&accessToken="
                    + DataManager
                    .getInstance().getToken() + "&appVersion="
                    + LoginUtils.getAppVersion(PointsActivity.this)
                    + "&clientId="
                    + LoginUtils.getIMEICode(PointsActivity.this)
                    + "-"
                    + LoginUtils.getMacAddress()
                    + "&sdToken="
                    + DataManager.getInstance().getSdToken()
                    + "&coSessionId="
                    + DataManager.getInstance().getCosessionid()
                    + "&appName="
                    + DataManager.getInstance().getAppname()
                    + "&token="
                    + DataManager.getInstance().getToken()
                    + "&appkey="
                    + "YOUR_APP_KEY"
                    + "&appversion="
                    + LoginUtils.getAppVersion(PointsActivity.this)
                    + "&uid="
                    + DataManager.getInstance().getUserId()
                    + "&lng="
                    + DataManager.getInstance().getLng()
                    + "&lat="
                    + DataManager.getInstance().getLat();
            intent.putExtra("id", 9);
            intent.putExtra("url",url);
            intent.setClass(PointsActivity.this, TopicDetailsActivity.class);
            startActivity(intent);
        }


    }

    @Override
    public void onClick(View v) {
        // Only leftbtn has a case; clicks from any other view do nothing.
        switch (v.getId()){
            case R.id.leftbtn:
                finish();
                break;
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

    }
    public void getPoints(){
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(pointsPage + 1));
        // The token here comes from DataManager's no-argument getToken.
        params.put("token", DataManager.getInstance().getToken());
        MyApplication.client.get(Constants.SCORE_RECORDS,params,
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(String response) {
                        // Stopping the spinner before parsing makes it end on the empty, error and
                        // success paths alike.
                        mListView.onRefreshComplete();  //刷新完成
                        if (response != null && !response.equals("")) {
                            Log.i("url", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                String respCode = json.getString("retCode");
                                Log.i("retCode---", respCode);
                                // Only a retCode containing "200" is processed; other codes, or a
                                // body without data, leave the list unchanged and show no message.
                                if (respCode.contains("200")) {
                                    if (json.has("data")) {
                                        Log.i("group---", json.getString("data"));
                                        // The rows are the JSON array string under data.list,
                                        // parsed through a Gson TypeToken into a list of
                                        // PointsInfoVo.
                                        List<PointsInfoVo> entity = (List<PointsInfoVo>) JsonPraise
                                                .optObj(json.getJSONObject("data")
                                                        .getString("list"), new TypeToken<List<PointsInfoVo>>() {
                                                }.getType());
                                        Log.i("entity.size---", entity.size()+"");
                                        // An empty page keeps pointsPage, so the next pull-up
                                        // repeats the same page number.
                                        if (entity.size() > 0) {
                                            pointsPage++;
                                            // pageNumber is read directly from the data object.
                                            // "1" replaces the rows so a pull-down does not
                                            // duplicate them, and any other value appends.
                                            if ("1".equals(json.getJSONObject("data")
                                                    .getString("pageNumber"))) {
                                                pointsArray.clear();
                                                pointsArray.addAll(entity);
                                            } else {
                                                pointsArray.addAll(entity);
                                            }
                                        } else {
                                            DialogUtil.showToast(
                                                    PointsActivity.this, "没有了");
                                        }

                                        // Runs even after an empty page, rebinding the same array.
                                        mAdapter.setDataList(pointsArray);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtil.showToast(PointsActivity.this, "数据错误");
                                // A parse error shows a toast and then the error layout, while a
                                // null or empty body shows the error layout without a toast.
                                setErrorLayout(0, null, true, null);
                            }

                        } else {
                            setErrorLayout(0, null, true, null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        mListView.onRefreshComplete();
                        // A network failure keeps the loaded points and pointsPage, so a retry
                        // requests the same page.
                        setErrorLayout(1, getString(R.string.error405), true, null);
                    }
                });

    }
}
