/*
 * Fills a list view with one row per FansInfo entry, showing an avatar, a nickname, a score and an
 * entry time formatted by TimeUtil. The owner hands over a whole list through setDataList, which
 * replaces the held reference and asks the list view to redraw. getCount, getItem and getView then
 * all read from that same list. Each row is inflated once and then reused, with its ViewHolder
 * kept in the row's tag so later binds skip the view lookups.
 */
package com.galdarix.shuizhidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.HttpProtoHelper;
import com.galdarix.shuizhidao.util.TimeUtil;
import com.galdarix.shuizhidao.view.BitmapCache;
import com.galdarix.shuizhidao.vo.FansInfo;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list, so getCount returns zero before any data arrives; if setDataList
     * later stores null, getCount also reports zero.
     */
    private List<FansInfo> mList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Volley image loader built on the app's shared request queue and a BitmapCache; getView uses
     * it only to clear the avatar when an entry has none.
     */
    private ImageLoader imageloader;

    public FansAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        imageloader = new ImageLoader(MyApplication.requestQueue, new BitmapCache());
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * appear only after another notifyDataSetChanged.
     */
    public void setDataList(List<FansInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are plain positions, so an ID names the same entry only while the list order stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;

        if (convertView == null) {
            mHolder = new ViewHolder();
            // Inflated with a null parent, so the parent does not apply item_fans's root layout
            // parameters.
            convertView = mInflater.inflate(R.layout.item_fans, null);

            mHolder.fans_img = (NetworkImageView) convertView.findViewById(R.id.comment_img);
            mHolder.fans_name = (TextView) convertView.findViewById(R.id.comment_name);
            mHolder.fans_score = (TextView) convertView.findViewById(R.id.topic_number);
            mHolder.fams_time = (TextView) convertView.findViewById(R.id.comment_txt);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        FansInfo entity = mList.get(position);
        // A null field clears its view, so a recycled row shows nothing of the previous entry.
        if (entity.getAvatar() != null) {
            HttpProtoHelper.loadPeople(entity.getAvatar(), mHolder.fans_img);
        } else {
            mHolder.fans_img.setImageUrl(null, imageloader);
        }
        if (entity.getNickname() != null) {
            mHolder.fans_name.setText(entity.getNickname());
        } else {
            mHolder.fans_name.setText("");
        }
        if (entity.getScore() != null) {
            mHolder.fans_score.setText(entity.getScore());
        } else {
            mHolder.fans_score.setText("");
        }

        if (entity.getIn_time() != null) {
            mHolder.fams_time.setText(TimeUtil.strLongToStr(entity.getIn_time()));
        } else {
            mHolder.fams_time.setText("");
        }

        return convertView;
    }

    public class ViewHolder {
        private NetworkImageView fans_img;
        private TextView fans_name;
        private TextView fans_score;
        private TextView fams_time;
    }
}
