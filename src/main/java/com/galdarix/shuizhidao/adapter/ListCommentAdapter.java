/*
 * Lists CommentInfoVO comments as rows from item_comment, each showing the comment's content and
 * its entry time formatted by TimeUtil. The caller supplies the inflater at construction and swaps
 * data through setDataList, which redraws the list. Rows are reused through the ViewHolder held in
 * each row's tag.
 */
package com.galdarix.shuizhidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.util.TimeUtil;
import com.galdarix.shuizhidao.vo.CommentInfoVO;

import java.util.ArrayList;
import java.util.List;

public class ListCommentAdapter extends BaseAdapter {

    private LayoutInflater myInflater;
    private boolean isFromMine = true;
    private Context mContext;
    /**
     * Starts empty; getCount reads size() with no null check, so setDataList needs a non-null
     * list.
     */
    private List<CommentInfoVO> list;

    public ListCommentAdapter(Context mContext, LayoutInflater mInflater) {
        this.mContext = mContext;
        myInflater = mInflater;
        list = new ArrayList<>();
    }

    public void setFromMine(boolean fromMine) {
        this.isFromMine = fromMine;
    }

    public void setDataList(List<CommentInfoVO> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CommentInfoVO getItem(int position) {
        return list.get(position);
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
            convertView = myInflater.inflate(R.layout.item_comment, null);

            // Only the name and time views are looked up, so the holder's other fields stay null.
            mHolder.fans_name = (TextView) convertView.findViewById(R.id.comment_name);
            mHolder.fams_time = (TextView) convertView.findViewById(R.id.comment_txt);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        CommentInfoVO entity = list.get(position);
        // The comment text goes into the view with id comment_name, and the time goes into
        // comment_txt.
        mHolder.fans_name.setText(entity.getContent());
        // getIn_time() is passed straight to TimeUtil with no null check, unlike in FansAdapter.
        mHolder.fams_time.setText(TimeUtil.strLongToStr(entity.getIn_time()));
        return convertView;
    }

    public class ViewHolder {
        private NetworkImageView fans_img;
        private TextView fans_name;
        private TextView fans_age;
        private TextView fams_time;
    }
}
