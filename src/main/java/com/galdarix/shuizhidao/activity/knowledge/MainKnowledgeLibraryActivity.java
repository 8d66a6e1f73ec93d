/*
 * Hosts the knowledge library screen: a banner carousel on top and, below it, a tab indicator over
 * a ViewPager holding one KnowledgeFragment per category, all inside an OverScrollableScrollView.
 * initView sizes the banner and the pager; initData checks the network and then sends two
 * requests, one for the category list and one for the banners. The category response builds the
 * fragments and tab titles through setTab, and init then attaches the pager. On each page change
 * onPageSelected makes the shown fragment the scroll view's controller, so the outer scroll
 * follows that tab's list. A second back press within two seconds closes every activity and ends
 * the process.
 */
package com.galdarix.shuizhidao.activity.knowledge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.ActivityCollector;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.util.PublicUtil;
import com.galdarix.shuizhidao.view.Kanner;
import com.galdarix.shuizhidao.view.OverScrollableScrollView;
import com.galdarix.shuizhidao.view.ViewPagerIndicator;
import com.galdarix.shuizhidao.vo.CarouselVO;
import com.galdarix.shuizhidao.vo.KnowLedgeVo;
import com.galdarix.uhome.uAnalytics.MobEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainKnowledgeLibraryActivity extends BaseActivity implements
		ViewPagerIndicator.PageChangeListener {
	private Kanner advertLv;
	/**
	 * Screen width in pixels, set in initView; being static, it holds the value last measured by
	 * any instance.
	 */
	public static int deviceWidth;
	public LinearLayout.LayoutParams relalpAdvert;
	public ViewPager mViewPager;
	private View line1;
	private ViewPagerIndicator mIndicator;
	private List<KnowLedgeVo> mList;
	private LinearLayout layout1;
	/**
	 * One fragment per category in the server's order; it backs mAdapter and is indexed by page
	 * position in onPageSelected.
	 */
	private List<KnowledgeFragment> fragmentList = new ArrayList<>();

	private int imageHeight = 0;
	private long exitTime = 0;

	private int mianHeight;
	private int viewPagerHeight;
	private OverScrollableScrollView mScrollView;
	private View mRoot;
	
	/**
	 * Serves fragments straight from fragmentList, so that list has to be filled before init
	 * attaches this adapter.
	 */
	FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {
		@Override
		public int getItemPosition(Object object) {
			// Delegates to the base class, which keeps existing fragments in place when the
			// adapter is told its data changed.
			return super.getItemPosition(object);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only sets the layout; initView, initData and setListener below are the BaseActivity
		// methods that fill it.
		setContentView(R.layout.activity_knowledge_liber_main);
	}

	@Override
	protected void initView() {
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		// Banner height is width × 30 / 64 in integer arithmetic, e.g. a 1080 px wide screen gives
		// 32400 / 64 = 506 px.
		relalpAdvert = new LinearLayout.LayoutParams(deviceWidth,
				deviceWidth * 30 / 64);
		advertLv = (Kanner) findViewById(R.id.advertlv);
		advertLv.setLayoutParams(relalpAdvert);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		layout1 = (LinearLayout) findViewById(R.id.linear_layouy1);
		line1 = findViewById(R.id.liner1);
		mScrollView = (OverScrollableScrollView) findViewById(R.id.scroll);
		// Scrolls the outer view down by one pixel 900 ms after setup.
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 1);
			}
		}, 900);
		imageHeight = deviceWidth * 30 / 64;
		final View root = findViewById(R.id.root);
		ViewTreeObserver vto2 = root.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs once: the listener removes itself before resizing, so later layouts keep
				// whatever height this or init set.
				root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Tabs that arrived before this first layout sized the pager from a height of 0.
				mViewPager.getLayoutParams().height = root.getHeight() - layout1.getHeight();
				mViewPager.requestLayout();
			}
		});
		// Kept for init, which reads its height once the tabs arrive.
		mRoot = root;
	}

	@Override
	protected void initData() {
		// Without a network connection neither request is sent and the error layout is shown
		// instead.
		if (PublicUtil.NetWorkStatus(this)) {
			setTabView();
			getBannerData();
		}else{
			setErrorLayout(NETWORK_ERROR, getString(R.string.error405), true, null);
		}
	}

	@Override
	protected void setListener() {
	}

	/**
	 * 获取主题数据列表
	 */
	public void setTabView() {
		MyApplication.client.get(Constants.KNOWLEDGE_TAB,
				new AsyncHttpResponseHandler() {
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
								JSONObject jsonObject = new JSONObject(content);
								// A code without 200, a missing data field or an empty list leaves
								// the tabs unbuilt and shows no error.
								if (jsonObject.getString("retCode").contains("200") && jsonObject.has("data")) {
									Log.i("group",jsonObject.getString("data"));
									mList = (List<KnowLedgeVo>) JsonPraise.optObj(jsonObject.getString("data"),new TypeToken<List<KnowLedgeVo>>() {}.getType());
									if (mList.size() > 0) {
										setTab(mList);
									}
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

	public void setTab(List<KnowLedgeVo> mList) {
		// Null or empty input does nothing.
		if (mList != null && mList.size() != 0) {
			// Indicator
			List<String> titles = new ArrayList<String>();
			for (int j = 0; j < mList.size(); j++) {
				KnowLedgeVo entity = mList.get(j);
				titles.add(entity.getName());

				KnowledgeFragment fragment = new KnowledgeFragment();
				// The category id is set here, before the pager creates the fragment's view, where
				// the fragment sends its first request.
				fragment.setId(entity.getId());
				fragmentList.add(fragment);
			}

			// The first tab starts as controller, matching page 0 selected below in init.
			mScrollView.setController(fragmentList.get(0));
			mIndicator.setTabItemTitles(titles);
			init();
		}
	}

	private void init() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
		// The pager fills the root height minus the header height, e.g. 1800 - 600 = 1200 px; before
		// the first layout this gives 0 and the first layout pass sizes it instead (initView).
		params.height = mRoot.getHeight() - layout1.getHeight();
		mViewPager.setLayoutParams(params);
		// The adapter is attached only once fragmentList is complete, since getCount reads its
		// size.
		mViewPager.setAdapter(mAdapter);
		mIndicator.setOnPageChangeListener(this);
		mIndicator.setViewPager(mViewPager, 0);
	}

	/**
	 * 获取Banner条幅数据
	 */
	public void getBannerData() {
		// Banner failures only toast; unlike the tab request, they never switch to the error
		// layout.
		MyApplication.client.get(Constants.CAROUSEL_LIST,new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						DialogUtil.showToast(MainKnowledgeLibraryActivity.this, getString(R.string.error405));
					}

					@Override
					public void onSuccess(String content) {
						if (content != null && !content.equals("")) {
							Log.i("url", content);
							try {
								JSONObject jsonobject = new JSONObject(content);
								if (jsonobject.getString("retCode").contains("200")&&jsonobject.has("data")) {
									Log.i("group",jsonobject.getString("data"));
									List<CarouselVO> mList = (List<CarouselVO>) JsonPraise.optObj(jsonobject.getString("data"),
											new TypeToken<List<CarouselVO>>() {}.getType());
									// The parsed list goes to the banner view as is.
									advertLv.setImagesUrl(mList);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showToast(MainKnowledgeLibraryActivity.this,"数据错误");
							}
						} else {
							DialogUtil.showToast(	MainKnowledgeLibraryActivity.this, "数据为空");
						}
					}
				});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// position indexes fragmentList in the same order as the tab titles were added.
		mScrollView.setController(fragmentList.get(position));
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 监听返回按钮 双击退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		Log.e("backtab---", "");
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// With exitTime 0, a press at 10000 ms gives 10000 > 2000: toast and exitTime = 10000;
			// a second press at 11500 gives 1500, which exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				toastError(getString(R.string.press_back_exit));
				exitTime = System.currentTimeMillis();
			} else {
				// Closes this screen and every collected activity, then ends the process.
				finish();
				ActivityCollector.finishAll();
				MyApplication.exit();
				MobEvent.onKillProcess(this);
				System.exit(0);
			}
		} else {
			// Other keys, and back events that aren't ACTION_DOWN, get the default handling and
			// its result.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
