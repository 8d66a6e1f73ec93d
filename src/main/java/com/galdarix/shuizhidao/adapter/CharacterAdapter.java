/*
 * Adapts a list of CharacterEntity options to TextView chips, each showing the option's name. A
 * selected chip is filled with the save-button color and white text, and any other chip is grey.
 */
package com.galdarix.shuizhidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.vo.CharacterEntity;

import java.util.List;

/**
 * One name chip per option; the selected option is highlighted. The list is kept by reference, so
 * the caller changes selections on it and calls notifyDataSetChanged.
 */
public class CharacterAdapter extends BaseAdapter {
	private List<CharacterEntity> list;
	private Context mContext;
	private LayoutInflater inflater;

	public CharacterAdapter(List<CharacterEntity> list, Context context) {
		this.list = list;
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharacterEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the item layout's root must be a TextView or this
		// cast and the one below fail.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) inflater.inflate(R.layout.view_character_item, parent, false);
		}
		CharacterEntity entity = list.get(position);
		tv.setText(entity.getName());
		// Both branches set background and text color, so a recycled chip never keeps the colors
		// of the option it showed before.
		if (entity.isSelect()) {
			tv.setBackgroundColor(mContext.getResources().getColor(R.color.save_button_color));
			tv.setTextColor(0xFFFFFFFF);
		} else {
			tv.setBackgroundColor(0xFFEEEEEE);
			tv.setTextColor(0xFF333333);
		}
		return tv;
	}
}
