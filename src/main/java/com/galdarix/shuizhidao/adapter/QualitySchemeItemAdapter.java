/*
 * Lists ProgrammeVo items as item_qu_main_scheme rows with no image. getView inflates a new row
 * for each position and fills the title, the trimmed summary, the formatted time and the view and
 * collect counts. The list can be given at construction or swapped later through setList.
 */
package com.galdarix.shuizhidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.util.PublicUtil;
import com.galdarix.shuizhidao.util.TimeUtil;
import com.galdarix.shuizhidao.vo.ProgrammeVo;

import java.util.ArrayList;
import java.util.List;

public class QualitySchemeItemAdapter extends BaseAdapter {
	private List<ProgrammeVo> mData = new ArrayList<ProgrammeVo>();
	private Context mContext;
	
	/**
	 * Leaves mContext null, and getView inflates through it, so rows need a constructor taking a
	 * Context.
	 */
	public QualitySchemeItemAdapter() {
		super();
	}

	public QualitySchemeItemAdapter(Context mContext) {
		this.mContext = mContext;
	}
	
	public QualitySchemeItemAdapter(Context mContext,List<ProgrammeVo> mData) {
		this.mContext = mContext;
		this.mData = mData;
	}
	
	/**
	 * Keeps the given reference and redraws; passing null empties the list, because getCount then
	 * returns zero.
	 */
	public void setList(List<ProgrammeVo> list){
		this.mData=list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public ProgrammeVo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_qu_main_scheme, null);
		
		TextView qu_item_scheme_title = (TextView) view.findViewById(R.id.qu_item_scheme_title);
		TextView qu_item_scheme_body = (TextView) view.findViewById(R.id.qu_item_scheme_body);
		TextView qu_item_scheme_time = (TextView) view.findViewById(R.id.qu_item_scheme_time);
		TextView qu_item_scheme_likenumber = (TextView) view.findViewById(R.id.qu_item_scheme_likenumber);
		TextView qu_item_scheme_commentsNumber = (TextView) view.findViewById(R.id.qu_item_scheme_commentsNumber);
		
		qu_item_scheme_title.setText(mData.get(position).getTitle());
		// trim is called directly on the summary, so a null summary makes getView throw.
		qu_item_scheme_body.setText(mData.get(position).getSummary().trim());
		qu_item_scheme_time.setText(TimeUtil.strLongToStr(mData.get(position).getIn_time()));
		// The view count goes into the likenumber field and the collect count into commentsNumber.
		qu_item_scheme_likenumber.setText(PublicUtil.getNumStr(mData.get(position).getView()));
		qu_item_scheme_commentsNumber.setText(PublicUtil.getNumStr(mData.get(position).getCollect()));
		return view;
	}
	
	
}
