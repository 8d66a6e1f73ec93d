/*
 * Lists ProductVo items, inflating one fresh item_qu_main_product row per position. getView reads
 * the product at that position and fills the title, the trimmed summary, a time formatted by
 * TimeUtil, the view and collect counts formatted by PublicUtil, and an icon loaded by
 * HttpProtoHelper at size 100.
 */
package com.galdarix.shuizhidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.HttpProtoHelper;
import com.galdarix.shuizhidao.util.PublicUtil;
import com.galdarix.shuizhidao.util.TimeUtil;
import com.galdarix.shuizhidao.view.BitmapCache;
import com.galdarix.shuizhidao.vo.ProductVo;

import java.util.ArrayList;
import java.util.List;

public class QualityProductItemAdapter extends BaseAdapter {
	private List<ProductVo> mData = new ArrayList<ProductVo>();
	private Context mContext;
	
	/**
	 * Leaves mContext null, and getView inflates through mContext, so use a constructor taking a
	 * Context when rows will be shown.
	 */
	public QualityProductItemAdapter() {
		super();
	}

	public QualityProductItemAdapter(Context mContext) {
		this.mContext = mContext;
	}
	
	public QualityProductItemAdapter(Context mContext,List<ProductVo> mData) {
		this.mContext = mContext;
		// Keeps the caller's list itself rather than a copy, so later changes to it appear once
		// the list is redrawn.
		this.mData = mData;
		// Only this constructor creates imageloader; getView loads the icon through
		// HttpProtoHelper, not through this loader.
		imageloader = new ImageLoader(MyApplication.requestQueue,
				new BitmapCache());
	}
	

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public ProductVo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_qu_main_product, null);
		
		TextView qu_item_product_title = (TextView) view.findViewById(R.id.qu_item_product_title);
		TextView qu_item_product_body = (TextView) view.findViewById(R.id.qu_item_product_body);
		TextView qu_item_product_time = (TextView) view.findViewById(R.id.qu_item_product_time);
		TextView qu_item_product_likenumber = (TextView) view.findViewById(R.id.qu_item_product_like);
		TextView qu_item_product_commentsNumber = (TextView) view.findViewById(R.id.qu_item_product_comment);
		
		qu_item_product_title.setText(mData.get(position).getTitle());
		// getSummary must not return null, since trim is called on it directly.
		qu_item_product_body.setText(mData.get(position).getSummary().trim());
		qu_item_product_time.setText(TimeUtil.strLongToStr(mData.get(position).getIn_time()));
		// The field named like shows the view count, and the field named comment shows the collect
		// count.
		qu_item_product_likenumber.setText(PublicUtil.getNumStr(mData.get(position).getView()));
		qu_item_product_commentsNumber.setText(PublicUtil.getNumStr(mData.get(position).getCollect()));
		
		
		ImageView qu_item_product_image = (ImageView) view.findViewById(R.id.qu_item_product_image);	
		HttpProtoHelper.loadImage(100, mData.get(position).getIcon(), qu_item_product_image);
		return view;
	}
	
	private ImageLoader imageloader;
}
