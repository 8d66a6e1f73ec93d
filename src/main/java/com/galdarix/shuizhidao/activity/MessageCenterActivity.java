/*
 * Shows a titled screen listing messages from a fixed in-memory list, with a back button and rows
 * that each open GreetActivity when tapped. initView looks up the title, the back button and the
 * pull-to-refresh list. initData builds the data and binds the adapter, and setListener attaches
 * the handlers, so the view fields must be set before either of those runs. getMessage posts a
 * request whose success and failure handlers only call the base handler, so its reply changes
 * nothing on screen.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.adapter.MessageAdapter;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.vo.MessageInfoVo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the list's item-click and refresh listener and as the back button's click listener,
 * all registered in setListener.
 */
public class MessageCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,PullToRefreshBase.OnRefreshListener {
    ImageView backButton;
    private PullToRefreshListView listview;
    private MessageAdapter mAdapter;
    private TextView titletv;
    private List<MessageInfoVo> mList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the fans layout, which supplies the titletv, leftbtn and listview ids looked up
        // in initView.
        setContentView(R.layout.activity_fans);
    }

    @Override
    protected void initView() {
        titletv = (TextView)findViewById(R.id.titletv);
        titletv.setText("消息中心");
        backButton = (ImageView)findViewById(R.id.leftbtn);
        backButton.setVisibility(View.VISIBLE);
        listview = (PullToRefreshListView)findViewById(R.id.listview);
    }
    public void getMessage(){
        // The empty token header is added to the shared MyApplication.client, so later requests
        // through that client carry it too.
        MyApplication.client.addHeader("token", "");
        MyApplication.client.post(Constants.USER_INFO,
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                    }
                });
    }

    @Override
    protected void initData() {
        // Eight entries alternating between two senders and two kinds; the adapter gets this list
        // directly, so every row comes from these entries.
        mList = new ArrayList<MessageInfoVo>();
        mList.add(new MessageInfoVo("1","哼哼猪","1天前","打招呼","1"));
        mList.add(new MessageInfoVo("1","陈陈","1天前","评论","2"));
        mList.add(new MessageInfoVo("1","哼哼猪","1天前","打招呼","1"));
        mList.add(new MessageInfoVo("1","陈陈","1天前","评论","2"));
        mList.add(new MessageInfoVo("1","哼哼猪","1天前","打招呼","1"));
        mList.add(new MessageInfoVo("1","陈陈","1天前","评论","2"));
        mList.add(new MessageInfoVo("1","哼哼猪","1天前","打招呼","1"));
        mList.add(new MessageInfoVo("1","陈陈","1天前","评论","2"));
        mAdapter = new MessageAdapter(mList,this);
        listview.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        listview.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        listview.setOnRefreshListener(this);
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Every row opens GreetActivity with no extras, so neither the tapped position nor the
        // message's fields are passed on.
        Intent intent = new Intent(MessageCenterActivity.this,GreetActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only leftbtn has an action, closing this screen; any other id falls through to default.
        switch (v.getId()) {
            case R.id.leftbtn:
                finish();
                break;

            default:
                break;
        }
    }

}
