/*
 * Renders ThemeListVo topics as rows with an avatar, title, trimmed summary, like and reply
 * counts, a relative date and up to three image thumbnails. getView creates or reuses a row and
 * its ViewHolderTopic, then bindView fills it from getItem(position), and setImages lays out the
 * thumbnails. The row's root view is also tagged under R.id.item_name with the topic id, so code
 * holding the row can read the id from it. An EatMessageCallBack can be stored and read back
 * through the getter and setter.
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
import com.galdarix.shuizhidao.util.DateUtil;
import com.galdarix.shuizhidao.util.HttpProtoHelper;
import com.galdarix.shuizhidao.view.BitmapCache;
import com.galdarix.shuizhidao.vo.ThemeListVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表适配器
 *
 */
public class ListTopicAdapter extends BaseAdapter {

	private LayoutInflater myInflater;
	private boolean isFromMine = true;
	private Context mContext;
	/**
	 * Starts empty and is replaced by reference in setDataList; getCount and getItem assume it is
	 * non-null.
	 */
	private List<ThemeListVo> list;
	private ImageLoader imageloader;

	public ListTopicAdapter(Context mContext, LayoutInflater mInflater) {
		this.mContext = mContext;
		myInflater = mInflater;
		list = new ArrayList<>();
		imageloader = new ImageLoader(MyApplication.requestQueue, new BitmapCache());
	}

	public void setFromMine(boolean fromMine) {
		this.isFromMine = fromMine;
	}

	public void setDataList(List<ThemeListVo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ThemeListVo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolderTopic viewHolder;
        if (row == null) {
            row = myInflater.inflate(R.layout.waterfriends_topic_item, null);
            viewHolder = new ViewHolderTopic();
            // Kept so that bindView can tag the row's root without the row being passed in.
            viewHolder.mRootView = row;
            viewHolder.item_img = (ImageView) row.findViewById(R.id.item_img);
            viewHolder.item_title = (TextView) row.findViewById(R.id.item_title);
            viewHolder.item_event = (TextView) row.findViewById(R.id.item_event);
            viewHolder.item_date = (TextView) row.findViewById(R.id.item_date);
            viewHolder.item_like = (TextView) row.findViewById(R.id.item_like);
            viewHolder.item_reply = (TextView) row.findViewById(R.id.item_comment);
            // The three thumbnail slots fill itemImages in display order, and setImages relies on
            // that order.
            viewHolder.itemImages[0] = (ImageView) row.findViewById(R.id.item_img1);
            viewHolder.itemImages[1] = (ImageView) row.findViewById(R.id.item_img2);
            viewHolder.itemImages[2] = (ImageView) row.findViewById(R.id.item_img3);
            viewHolder.item_image_num = (TextView) row.findViewById(R.id.image_num);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderTopic) row.getTag();
        }
		bindView(viewHolder, position);
        return row;
    }

	private void bindView(ViewHolderTopic viewHolder, int position) {
		ThemeListVo entity = getItem(position);
		HttpProtoHelper.loadImage(100, entity.getAvatar(), viewHolder.item_img);
		viewHolder.item_title.setText(entity.getTitle());
		viewHolder.item_event.setText(entity.getSummary().trim());
		viewHolder.item_like.setText(entity.getLike());
		viewHolder.item_reply.setText(entity.getReply());
		// Shows the time relative to now through DateUtil, where the other adapters show an
		// absolute formatted time.
		viewHolder.item_date.setText(DateUtil.getDistanceTimeNow(getItem(position).getIn_time()));
		// Stores the topic id under the item_name key; this keyed tag leaves the row's plain tag,
		// which holds the ViewHolder, intact.
		viewHolder.mRootView.setTag(R.id.item_name, getItem(position).getId());
		// 设置图片信息
		setImages(entity.getImages(), viewHolder.itemImages, viewHolder.item_image_num);
	}

	/**
	 * Hides the count label first, so a recycled row does not keep an old total. A null or empty
	 * string hides all three slots. Otherwise the string is split on commas: with "a,b" the first
	 * two slots load a and b, and the third stays VISIBLE at alpha 0 so it keeps its space. With
	 * five URLs the first three slots load and the label reads "共5张".
	 */
	public void setImages(String urls, ImageView imageViews[], TextView imageNum) {
		imageNum.setVisibility(View.GONE);
		if (urls == null || "".equals(urls)) {
			imageViews[0].setVisibility(View.GONE);
			imageViews[1].setVisibility(View.GONE);
			imageViews[2].setVisibility(View.GONE);
		} else {
			String imageUrls[] = urls.split(",");
			if (imageUrls.length >= 0) {
				int maxNubmer = 3;
				if (imageUrls.length > maxNubmer) {
					imageNum.setVisibility(View.VISIBLE);
					imageNum.setText("共" + imageUrls.length + "张");
				}
				for (int i = 0; i < imageViews.length; i++) {
					if (i < imageUrls.length) {
						imageViews[i].setVisibility(View.VISIBLE);
						imageViews[i].setAlpha(255);
						HttpProtoHelper.loadImage(100, imageUrls[i], imageViews[i]);
					} else {
						imageViews[i].setVisibility(View.VISIBLE);
						imageViews[i].setAlpha(0);
					}
				}
			} else {
				imageViews[0].setVisibility(View.GONE);
				imageViews[1].setVisibility(View.GONE);
				imageViews[2].setVisibility(View.GONE);
			}
		}
	}

	// 实现一个接口，添加一个方法对用户进行回调
	public interface EatMessageCallBack {
		public void doDelAppoint(int delImgId);
	}

	EatMessageCallBack callback; // 声明接口

	public EatMessageCallBack getCallback() {
		return callback;
	}

	// 创建一个方法，用来将接口引用指向接口实现
	public void setCallback(EatMessageCallBack callback) {
		this.callback = callback;
	}

}
