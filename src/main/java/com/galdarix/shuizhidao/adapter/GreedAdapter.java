/*
 * Shows a fixed list of FansInfo entries, passed in at construction, as rows with an image, a
 * name, a time and a count text. There is no method to swap the list, so every getCount and
 * getView reads the caller's list reference directly. Each row is inflated from item_greet once
 * and then reused through the ViewHolder kept in its tag.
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
import com.galdarix.shuizhidao.view.BitmapCache;
import com.galdarix.shuizhidao.vo.FansInfo;

import java.util.List;

public class GreedAdapter extends BaseAdapter {
    private Context mContext;
    private List<FansInfo> mList;
    private LayoutInflater mInflater;
    private ImageLoader imageloader;

    /**
     * The list is stored by reference; getCount treats a null list as empty.
     */
    public GreedAdapter(List<FansInfo> list, Context mContext) {
        this.mList = list;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        imageloader = new ImageLoader(MyApplication.requestQueue, new BitmapCache());
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;

        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_greet, null);

            mHolder.fans_img = (NetworkImageView) convertView.findViewById(R.id.comment_img);
            mHolder.fans_name = (TextView) convertView.findViewById(R.id.comment_name);
            // In this layout, the view with id topic_number holds the time and comment_txt holds
            // the count text.
            mHolder.fans_time = (TextView) convertView.findViewById(R.id.topic_number);
            mHolder.fams_more = (TextView) convertView.findViewById(R.id.comment_txt);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        FansInfo entity = mList.get(position);
        // Passes this adapter's ImageLoader, built on the shared request queue and a BitmapCache,
        // to HttpProtoHelper along with the image URL and the target view.
        HttpProtoHelper.loadPeople(imageloader, entity.getImgUrl(), mHolder.fans_img);
        mHolder.fans_name.setText(entity.getName());
        mHolder.fans_time.setText(entity.getTime());
        mHolder.fams_more.setText(entity.getNumber());
        return convertView;
    }

    public class ViewHolder {
        private NetworkImageView fans_img;
        private TextView fans_name;
        private TextView fans_time;
        private TextView fams_more;
    }
}
