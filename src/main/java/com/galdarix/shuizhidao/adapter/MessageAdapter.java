/*
 * Shows MessageInfoVo messages as rows from item_message, each with a type icon, a name, a time
 * and an extra text. Data arrives either through the list constructor or through setDataLisr,
 * which replaces the list and redraws. Each row is inflated once and reused through the ViewHolder
 * kept in its tag.
 */
package com.galdarix.shuizhidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.vo.MessageInfoVo;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds either an empty list or the caller's list by reference; getCount treats null as empty.
     */
    private List<MessageInfoVo> mList;
    private LayoutInflater mInflater;

    public MessageAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }

    public MessageAdapter(List<MessageInfoVo> list, Context mContext) {
        this.mList = list;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setDataLisr(List<MessageInfoVo> list) {
        this.mList = list;
        notifyDataSetChanged();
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
            convertView = mInflater.inflate(R.layout.item_message, null);
            mHolder.message_icon = (ImageView) convertView.findViewById(R.id.img_message_tag);
            mHolder.message_name = (TextView) convertView.findViewById(R.id.comment_name);
            // In this layout, topic_number holds the extra text and comment_txt holds the time.
            mHolder.message_more = (TextView) convertView.findViewById(R.id.topic_number);
            mHolder.message_time = (TextView) convertView.findViewById(R.id.comment_txt);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // getMessageType() must be non-null, because equals is called on it; the icon is set on
        // every bind, so a reused row always gets the icon for its own type.
        MessageInfoVo entity = mList.get(position);
        // message type "1" is a fans message, anything else a comment
        if (entity.getMessageType().equals("1")) {
            mHolder.message_icon.setImageResource(R.mipmap.fans_icon);
        } else {
            mHolder.message_icon.setImageResource(R.mipmap.comment_icon);
        }
        mHolder.message_name.setText(entity.getName());
        mHolder.message_time.setText(entity.getTime());
        mHolder.message_more.setText(entity.getMore());

        return convertView;
    }

    public class ViewHolder {
        private ImageView message_icon;
        private TextView message_name;
        private TextView message_time;
        private TextView message_more;
    }
}
