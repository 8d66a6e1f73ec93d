/*
 * Shows a greetings list built from seven fixed sample entries, reusing the fans layout and
 * filling a GreedAdapter once from initData. The title bar shows a back button that closes the
 * screen, plus a right-hand text button with the clear label in the points_num color.
 */
package com.galdarix.shuizhidao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.adapter.GreedAdapter;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.vo.FansInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GreetActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView backButton;
	private TextView titletv;
	private TextView rightBtn;
	private PullToRefreshListView listview;

	private GreedAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
	}

	@Override
	protected void initView() {
		titletv = (TextView) findViewById(R.id.titletv);
		backButton = (ImageView) findViewById(R.id.leftbtn);
		rightBtn = (TextView) findViewById(R.id.righttv);

		listview = (PullToRefreshListView) findViewById(R.id.listview);
	}

	@Override
	protected void initData() {
		titletv.setText("招呼");
		titletv.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("清空");
		rightBtn.setTextColor(this.getResources().getColor(R.color.points_num));

		setData();

	}

	/**
	 * The list is built locally on each call and a new adapter is set, so a repeated call replaces
	 * the rows rather than adding to them.
	 */
	public void setData() {
		List<FansInfo> fansList = new ArrayList<FansInfo>();
		fansList.add(new FansInfo("1", "陈陈思密达", "", "50分钟前", "微笑"));
		fansList.add(new FansInfo("1", "陈陈思密达", "", "50分钟前", "想念你"));
		fansList.add(new FansInfo("1", "陈陈思密达", "", "50分钟前", "miss you"));
		fansList.add(new FansInfo("1", "陈陈思密达", "", "50分钟前", "晚安"));
		fansList.add(new FansInfo("1", "陈陈思密达", "", "50分钟前", "吃了吗"));
		fansList.add(new FansInfo("1", "陈陈思密达", "", "50分钟前", "1234"));
		fansList.add(new FansInfo("1", "陈陈思密达", "", "50分钟前", "55555"));

		mAdapter = new GreedAdapter(fansList, this);
		listview.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		// Listeners are attached to the back button and the list rows only.
		listview.setOnItemClickListener(this);
		backButton.setOnClickListener(this);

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
