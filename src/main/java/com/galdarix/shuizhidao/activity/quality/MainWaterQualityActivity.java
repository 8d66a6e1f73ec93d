/*
 * Shows the water-quality home screen: a banner carousel, the current city and area, the local
 * TDS, hardness, pH and residual chlorine readings, and lists of solutions and recommended
 * products, all fetched over HTTP for the address held by DataManager. initData uses views found
 * in initView, so initView must run first. Address changes reach the screen through a DataManager
 * listener, which is added in initData and onRestart and removed in onStop. The listener refetches
 * the water map when the city and area differ from lastAera. Each response handler checks retCode,
 * fills views, and otherwise shows a toast or an error layout. Taps on list items or the map panel
 * open TopicDetailsActivity with a built URL, and pressing back twice within two seconds exits the
 * whole app.
 */
package com.galdarix.shuizhidao.activity.quality;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.ControlActivity;
import com.galdarix.shuizhidao.activity.TopicDetailsActivity;
import com.galdarix.shuizhidao.activity.login.LoginActivity;
import com.galdarix.shuizhidao.adapter.QualityProductItemAdapter;
import com.galdarix.shuizhidao.adapter.QualitySchemeItemAdapter;
import com.galdarix.shuizhidao.base.ActivityCollector;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.util.PublicUtil;
import com.galdarix.shuizhidao.util.ShareDialog;
import com.galdarix.shuizhidao.util.WaterMapUtils;
import com.galdarix.shuizhidao.view.CustomProgressDialog;
import com.galdarix.shuizhidao.view.Kanner;
import com.galdarix.shuizhidao.view.RecodeListView;
import com.galdarix.shuizhidao.vo.CarouselVO;
import com.galdarix.shuizhidao.vo.ProductVo;
import com.galdarix.shuizhidao.vo.ProgrammeVo;
import com.galdarix.shuizhidao.vo.WaterMapVo;
import com.galdarix.uhome.uAnalytics.MobEvent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能:主界面
 */
public class MainWaterQualityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
 
    /**
     * Screen width in pixels, set in initView and public static so other code can read it; it
     * stays 0 until initView has run.
     */
    public  static int deviceWidth;

    protected CustomProgressDialog mProgressDialog;        //刷新的进度条显示
    private  ShareDialog	 dialog  =  null ;
    private ImageView leftButton;
    private TextView titletv;
    private PullToRefreshScrollView maincontent;

    private Kanner advertLv; 					//banner
    private QualitySchemeItemAdapter qualitySchemeItemAdapter;//解决方案dapter
    
    private RecodeListView qu_main_product,qu_main_scheme;

    
    private TextView qu_main_addr,qu_main_tds,qu_main_hardness,qu_main_ph,qu_main_chlorine,qu_main_toast;

    private  TextView 		qua_main_hint_scheme,qua_main_hint_product;
    
    private View   water_map_viewl;
    
    public LinearLayout.LayoutParams relalpAdvert;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet, so
     * the first press always shows the hint.
     */
    private long exitTime = 0;
    /**
     * Holds city and area joined with no separator, as last sent by initWaterMap; dateChange
     * compares the current address against it to decide whether to refetch.
     */
    private String lastAera;//之前定位的市区
   
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waterquality);


    }
    
    
    /**
     * 初始化所有控件
     */
    @Override
    protected void initView() {
       deviceWidth = getResources().getDisplayMetrics().widthPixels;
       // Gives the banner a 64:30 width-to-height ratio using integer arithmetic, e.g. a 1080 px
       // width gives 1080*30/64 = 506 px height (506.25 truncated).
       relalpAdvert = new LinearLayout.LayoutParams(deviceWidth, deviceWidth*30/64);
       
        titletv = (TextView) findViewById(R.id.titletv);
        titletv.setText("水质");
        
        advertLv = (Kanner) findViewById(R.id.advertlv);
        advertLv.setLayoutParams(relalpAdvert);
        
        leftButton = (ImageView) findViewById(R.id.leftbtn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.control_btn);
      
        
		 qu_main_scheme = (RecodeListView) findViewById(R.id.qu_main_scheme);
	        qu_main_product = (RecodeListView) findViewById(R.id.qu_main_product);
	        
	        // Both lists and their headings start hidden, and a response handler makes them
	        // visible only once it receives at least one item, so an empty or failed load leaves
	        // the sections hidden.
	        qu_main_scheme.setVisibility(View.GONE); 
	        qu_main_product.setVisibility(View.GONE); 
		
	    qu_main_addr = (TextView) findViewById(R.id.qu_main_addr);//地址
	    qu_main_tds = (TextView) findViewById(R.id.qu_main_tds);//tds
	    qu_main_hardness = (TextView) findViewById(R.id.qu_main_hardness);//硬度
	    qu_main_ph = (TextView) findViewById(R.id.qu_main_ph);//ph
	    qu_main_chlorine = (TextView) findViewById(R.id.qu_main_chlorine);//余氯
        
        qua_main_hint_scheme = (TextView) findViewById(R.id.qua_main_hint_scheme);//水质解决方案视图
        qua_main_hint_product = (TextView) findViewById(R.id.qua_main_hint_product);//水质产品
        qua_main_hint_scheme.setVisibility(View.GONE);
        qua_main_hint_product.setVisibility(View.GONE);
        
        maincontent = (PullToRefreshScrollView) findViewById(R.id.maincontent);
        // Only pull-from-start is allowed, and its refresh listener reloads just the water map,
        // not the banner.
        maincontent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//只允许下拉
        
        water_map_viewl = findViewById(R.id.water_map_view);
        
        qu_main_toast = (TextView) findViewById(R.id.qu_main_toast);

    }

    @Override
    protected void initData() {

        // Lets a long address scroll inside its TextView instead of being cut off.
        qu_main_addr.setMovementMethod(ScrollingMovementMethod.getInstance());
      
          qualitySchemeItemAdapter = new QualitySchemeItemAdapter(this);
          qu_main_scheme.setAdapter(qualitySchemeItemAdapter);
        
        // Registers the address listener before any request, so a location update that arrives
        // during loading still updates the address text.
        DataManager.getInstance().addNotifyList(listener);
        // Address is shown as city and area separated by a space; lastAera stores the same two
        // values without the space, so the two strings are never compared with each other.
        qu_main_addr.setText(DataManager.getInstance().getAddress().get("city")+" "+DataManager.getInstance().getAddress().get("aera"));
        // With no network neither the banner nor the map is requested and only the network error
        // layout is shown; onRestart retries just the map, and only when online.
        if(PublicUtil.NetWorkStatus(this)){
  		  getBannerData();
  		  initWaterMap();
        }else{
        	setErrorLayout(NETWORK_ERROR, getString(R.string.error405), true, null);
        }
    }
    
    
    
    @Override
	protected void onRestart() {
		super.onRestart();
		// Puts the listener back after onStop removed it, so address updates are only handled
		// while the screen is started.
		DataManager.getInstance().addNotifyList(listener);
		  if(PublicUtil.NetWorkStatus(this)){
	  		  initWaterMap();
	        }
	}

	@Override
    protected void setListener() {
        qu_main_product.setOnItemClickListener(this);
        qu_main_scheme.setOnItemClickListener(this);
        leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainWaterQualityActivity.this, ControlActivity.class);
				startActivity(intent);
				
			}
		});
        

        maincontent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				initWaterMap();//下拉刷新
			}
        });
        
        
        water_map_viewl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty token sends the user to LoginActivity with tag 1 instead of the
				// map; otherwise the map URL carries the token and the stored longitude and
				// latitude as query parameters, e.g. ?token=T&lng=X&lat=Y.
				if(DataManager.getInstance().getToken()==null||"".equals(DataManager.getInstance().getToken())){
				  Intent  logintoMap = new Intent(MainWaterQualityActivity.this,LoginActivity.class);
				  logintoMap.putExtra("tag", 1);
				  startActivity(logintoMap);
				}else{
					String url = Constants.MAP_INFO+"?token="+DataManager.getInstance().getToken()+"&lng="+
							DataManager.getInstance().getLng()+"&lat="+DataManager.getInstance().getLat();
					Intent mapInfo = new Intent(MainWaterQualityActivity.this, TopicDetailsActivity.class);
					mapInfo.putExtra("url", url);
					// The id extra is a plain number passed to TopicDetailsActivity: 12 here, 5
					// for solutions and 6 for products in onItemClick.
					mapInfo.putExtra("id", 12);
					startActivity(mapInfo);
				}
			}
		});
    }
    
    
    public void getBannerData(){//请求banner数据
  	  // This request passes this activity as its context, which is what lets onStop cancel it
  	  // through cancelRequests(this, true).
  	  MyApplication.client.get(this,Constants.CAROUSEL_LIST ,BannerDataHandler);
    }
    
    /**
     * Handler kept in a field so every banner request reuses it. A blank body toasts "数据为空", bad
     * JSON toasts "数据错误", and a network failure toasts error405.
     */
    AsyncHttpResponseHandler BannerDataHandler = new AsyncHttpResponseHandler() {

  		   @Override
  		   public void onSuccess(String response) {
  		  
  			   if( response!=null&&!response.equals("")){
  				   Log.i("url111",response);
  			        try {
  			            JSONObject json = new JSONObject(response);
  			            // Success is a substring test, so any retCode whose text contains 200
  			            // passes; a missing retCode throws JSONException and falls into the catch.
  			            if (json.getString("retCode").contains("200")) {//请求成功
  			                if (json.has("data")) {
  			                    Log.i("group", json.getString("data"));
  			                    List<CarouselVO> mList = (List) JsonPraise.optObj(json
  			                            .getString("data"),
  			                            new TypeToken<List<CarouselVO>>() {
  			                            }.getType());
  			                   // The banner is only updated when retCode passes and data is
  			                   // present; otherwise it keeps its current images and no message is
  			                   // shown.
  			                   advertLv.setImagesUrl(mList);
  			                }
  			            }
  			        } catch (JSONException e) {
  			            e.printStackTrace();
  			            DialogUtil.showToast(MainWaterQualityActivity.this,"数据错误");
  			        }
  			   }else{
  				   DialogUtil.showToast(MainWaterQualityActivity.this,"数据为空");
  			    }
  		   }
  		
  		   @Override
  		   public void onFailure(Throwable throwable, String message) {
              super.onFailure(throwable, message);
               DialogUtil.showToast(MainWaterQualityActivity.this,getString(R.string.error405));
  		   }
    };


    /**
     * Sends size as a query parameter only when it is non-null, so null asks the server for its
     * default count. A non-empty result shows the solution list and heading and replaces the
     * adapter's items.
     */
    private void initschemeList(String size) {
    	RequestParams params = new RequestParams();
    	if(size!=null){
    		params.put("size", size);
    	}
        // No context is passed, so this request is not tied to the activity's context the way the
        // banner and map requests are.
        MyApplication.client.get(Constants.SOLUTION_INFO, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                if (response != null && !response.equals("")) {
                    Log.i("url==", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("retCode").contains("200")) {//请求成功
                            if (json.has("data")) {
                                List<ProgrammeVo> mList = (List) JsonPraise.optObj(json
                                        .getString("data"),
                                        new TypeToken<List<ProgrammeVo>>() {
                                        }.getType());
                                Log.i("url", (mList != null ? mList.size() : 0)+"");
                                if(mList != null && mList.size()>0){
                                	qu_main_scheme.setVisibility(View.VISIBLE);
                                    qua_main_hint_scheme.setVisibility(View.VISIBLE);
                                    qualitySchemeItemAdapter.setList(mList);
                                }
                                
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.showToast(MainWaterQualityActivity.this,"数据错误");
                    }
                } else {
                	DialogUtil.showToast(MainWaterQualityActivity.this,"数据为空");
                }
            }
            @Override
            public void onFailure(Throwable throwable, String message) {
              super.onFailure(throwable, message);
              DialogUtil.showToast(MainWaterQualityActivity.this,getString(R.string.error405));
            }
        });
    }

    /**
     * Works like initschemeList but builds a new QualityProductItemAdapter for each non-empty
     * result instead of updating an existing one.
     */
    private void initproductList(String size) {
    	RequestParams params = new RequestParams();
    	if(size!=null){
    		params.put("size", size);
    	}
        MyApplication.client.get(Constants.RECOMMEND, params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (response != null && !response.equals("")) {
                    Log.i("url===", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("retCode").contains("200")) {//请求成功
                            if (json.has("data")) {
                                Log.i("group", json.getString("data"));
                                List<ProductVo> mList = (List) JsonPraise.optObj(
                                        json.getString("data"),
                                        new TypeToken<List<ProductVo>>() {
                                        }.getType());
                                if (mList.size() != 0) {
                                    QualityProductItemAdapter adapter = new QualityProductItemAdapter(
                                    		MainWaterQualityActivity.this, mList);
                                    qu_main_product.setAdapter(adapter);
                                    qua_main_hint_product.setVisibility(View.VISIBLE);
									qu_main_product.setVisibility(View.VISIBLE);

                                    
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.showToast(MainWaterQualityActivity.this,"数据错误");
                    }
                } else {
                	 DialogUtil.showToast(MainWaterQualityActivity.this,"数据为空");
                }
            }
            @Override
            public void onFailure(Throwable throwable, String message) {
              super.onFailure(throwable, message);
              DialogUtil.showToast(MainWaterQualityActivity.this,getString(R.string.error405));
            }
        });
    }
    
    //水质地图请求网络
	public void initWaterMap(){
		RequestParams params = new RequestParams();
		// Province, city and area are read from the same DataManager address map that the header
		// text uses, and lastAera is updated when the request is sent, not when it succeeds.
		params.put("pname",DataManager.getInstance().getAddress().get("province"));
		params.put("cname",DataManager.getInstance().getAddress().get("city"));
		params.put("area",DataManager.getInstance().getAddress().get("aera"));
		lastAera =DataManager.getInstance().getAddress().get("city")+DataManager.getInstance().getAddress().get("aera");
		// The request is tied to this activity's context, so onStop cancels it; the handler then
		// gets no response, and a pull-to-refresh started before the stop does not have
		// onRefreshComplete called by this code.
		MyApplication.client.get(this,Constants.WATER_MAP ,params,waterMapHandelr); 
	}
      
    AsyncHttpResponseHandler waterMapHandelr = new AsyncHttpResponseHandler() {
    		   @Override
				public void onSuccess(String response) {
					// Ends the pull-to-refresh animation first, on success as in onFailure, so the
					// spinner stops whatever the response holds.
					maincontent.onRefreshComplete();
					if( response!=null&&!response.equals("")){
						Log.i("url",response);
						try {
							JSONObject json = new JSONObject(response);
							if (json.getString("retCode").contains("200")) {//请求成功
								if (json.has("data")) {
					        		 // The returned object is discarded, but getJSONObject throws
					        		 // JSONException when data is not a JSON object, which sends a
					        		 // malformed payload to the catch before jsonToObj runs.
					        		 json.getJSONObject("data");
									WaterMapVo waterMapvo = JsonPraise.jsonToObj(json.getString("data")
											, WaterMapVo.class);
									// Data without a region (e.g. an area not covered) shows the
									// same error layout as an empty body.
									if (waterMapvo.getRegion() == null) {
										setErrorLayout(NULL_ERROR,getString(R.string.error404),true,null);
										return;
									}

									// A reading is shown only when it is non-null, non-empty and
									// not exactly "0"; otherwise the TextView keeps its earlier
									// text. A value such as "0.0" still passes, since the check is
									// a string comparison.
									if(waterMapvo.getRegion().getTds()!=null&& !"".equals(waterMapvo.getRegion().getTds())&&
											!"0".equals(waterMapvo.getRegion().getTds())){
									qu_main_tds.setText(waterMapvo.getRegion().getTds());
										// The TDS text also selects the advice message shown in
										// qu_main_toast, by its whole part (99.5 counts as 99); text
										// that is no number is a parse failure, as below.
										qu_main_toast.setText(WaterMapUtils.getWaterMessage
											(Double.valueOf(waterMapvo.getRegion().getTds()).intValue()));
									}

									 if(waterMapvo.getRegion().getHardness()!=null&& !"".equals(waterMapvo.getRegion().getHardness())&&
												!"0".equals(waterMapvo.getRegion().getHardness())){
							        	 qu_main_hardness.setText(waterMapvo.getRegion().getHardness());
									}
									 if(waterMapvo.getRegion().getPh()!=null&&!"".equals(waterMapvo.getRegion().getPh())&&
												!"0".equals(waterMapvo.getRegion().getPh())){
								       qu_main_ph.setText(waterMapvo.getRegion().getPh());
									}
									 if(waterMapvo.getRegion().getChlorine()!=null&&!"".equals(waterMapvo.getRegion().getChlorine())&&
											!"0".equals(waterMapvo.getRegion().getChlorine())){
							        	 qu_main_chlorine.setText(waterMapvo.getRegion().getChlorine());
									 }
									 // Solutions and recommendations are only shown when
									 // non-empty; an empty list leaves whatever an earlier load
									 // displayed.
									 if(waterMapvo.getSolutions()!=null&& waterMapvo.getSolutions().size()>0){
										 qu_main_scheme.setVisibility(View.VISIBLE);
		                                 qua_main_hint_scheme.setVisibility(View.VISIBLE);
		                                 qualitySchemeItemAdapter.setList(waterMapvo.getSolutions());
									 }

									 if(waterMapvo.getRecommends()!=null&& waterMapvo.getRecommends().size()>0){
										    // A new adapter is built on each successful load, so
										    // onItemClick reads items back through
										    // qu_main_product.getAdapter() rather than a field.
										    QualityProductItemAdapter adapter = new QualityProductItemAdapter(MainWaterQualityActivity.this,waterMapvo.getRecommends());
								            qu_main_product.setAdapter(adapter);
								            qua_main_hint_product.setVisibility(View.VISIBLE);
											qu_main_product.setVisibility(View.VISIBLE);
									 }
									 
								}
							}
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
							// A parse failure and an empty body use NULL_ERROR with error404. A
							// network failure below uses NETWORK_ERROR with error405.
							setErrorLayout(NULL_ERROR,getString(R.string.error404),true,null);
						}
					 }else{
						setErrorLayout(NULL_ERROR,getString(R.string.error404),true,null);
				     }
			}

			@Override
			public void onFailure(Throwable throwable, String message) {
                super.onFailure(throwable, message);
				maincontent.onRefreshComplete();
              setErrorLayout(NETWORK_ERROR,getString(R.string.error405),true,null);
			}
    };
    
    
    /**
     * 隐藏进度条
     */
    @Override
    protected void dismissProgress() {
        // Dismisses only when a dialog exists and is showing, so it can be called when no dialog
        // was ever created.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    
    /**
     * Writes text into the address field, with a null check in case it runs before initView has
     * found the view.
     */
    public void logMsg(String text) {
        try {
            if(qu_main_addr!=null){
                qu_main_addr.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching the listener and cancelling this context's requests stops responses and
        // address updates from reaching a screen that is no longer visible.
        DataManager.getInstance().removeNotifyList(listener);
        MyApplication.client.cancelRequests(this, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getIntent().getIntExtra("from",0);
    }

 
    /**
     * Called by DataManager when its data changes. It always refreshes the address text but
     * refetches the water map only when the area key differs from the one last requested.
     */
    DataManager.DateChangeInterface listener = new DataManager.DateChangeInterface() {
        
        @Override
        public void dateChange() {
            qu_main_addr.setText(DataManager.getInstance().getAddress().get("city")+" "+DataManager.getInstance().getAddress().get("aera"));
            
            // Refetches only when the city and area differ from the ones last requested, so a
            // same-named area of another city is fetched too.
            if(!(DataManager.getInstance().getAddress().get("city")+DataManager.getInstance().getAddress().get("aera")).equals(lastAera)){
            	initWaterMap();//若定位后区域改变 刷新
            }
        }
    };
    
    
    @Override
    public void onItemClick(AdapterView<?> viewadapter, View view,
                            int position, long id) {

    	String url= null;
    	Intent intent = new Intent();
        // The activity listens to both lists, so the clicked AdapterView's id decides which
        // adapter supplies the item.
        switch (viewadapter.getId()) {
            case R.id.qu_main_scheme:
            	// The detail page URL is the base URL plus the item's id plus ".html", e.g. id 42
            	// gives SOLUTION_WEB + "42.html". The solution summary is passed as the body and
            	// its icon as the image.
            	url = Constants.SOLUTION_WEB
            	+ qualitySchemeItemAdapter.getItem(position).getId()+".html";
            	intent.putExtra("id", 5);
			    intent.putExtra("url", url);
                intent.putExtra("body", qualitySchemeItemAdapter.getItem(position).getSummary());
                intent.putExtra("imageUrl", qualitySchemeItemAdapter.getItem(position).getIcon());
                intent.setClass(this, TopicDetailsActivity.class);
                startActivity(intent);
                break;


            case R.id.qu_main_product:
                // Product pages use the product title as the body, where solutions use the
                // summary.
                url = Constants.RECOMMEND_INFO+
               ((QualityProductItemAdapter)qu_main_product.getAdapter()).getItem(position).getId()+".html";
           	    intent.putExtra("id", 6);
			    intent.putExtra("url", url);
                intent.putExtra("body", ((QualityProductItemAdapter)qu_main_product.getAdapter()).getItem(position).getTitle());
                intent.putExtra("imageUrl", ((QualityProductItemAdapter)qu_main_product.getAdapter()).getItem(position).getIcon());
                intent.setClass(this, TopicDetailsActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * 监听退出键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 Log.e("backtab---","");
    	
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
           
            // Two back presses within 2000 ms exit. For example, a press at time t shows the hint
            // and sets exitTime to t; a second press at t+1500 gives 1500, which is not over 2000,
            // so the app closes, while a press at t+2500 only shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                toastError(getString(R.string.press_back_exit));
                exitTime = System.currentTimeMillis();
            } else {
                // Exit order: finish this screen, finish every collected activity, run the
                // application's own exit, report process end to analytics, then System.exit(0);
                // the analytics call must come before System.exit, since nothing after it runs.
                finish();
                ActivityCollector
                .finishAll();
                MyApplication.exit();
                MobEvent.onKillProcess(this);
                System.exit(0);
          }
                // Both branches consume the back press, so the default handling never finishes
                // this screen on the first press.
                return true;
        }
        return super.onKeyDown(keyCode, event);
        
    }
}
