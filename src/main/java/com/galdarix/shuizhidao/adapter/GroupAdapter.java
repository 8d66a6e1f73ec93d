/*
 * Binds a list of GroupInfoVo groups to rows of comment_item, each showing an icon, the group's
 * name, its signature and its topic count followed by a degree sign. setDataList swaps in a new
 * list and triggers a redraw. clearList empties the current list in place without notifying. Rows
 * are reused, with the ViewHolder found through each row's tag.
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
import com.galdarix.shuizhidao.util.HttpProtoHelper;
import com.galdarix.shuizhidao.vo.CommentInfo;
import com.galdarix.shuizhidao.vo.GroupInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
    private Context mContext;
    private List<GroupInfoVo> list_group;
    /**
     * Holds whichever holder getView used last; each call overwrites it, so it is meaningful only
     * inside that call.
     */
    private ViewHolder viewHolder;
    private LayoutInflater inflater;

    public GroupAdapter(Context context) {
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        list_group = new ArrayList<>();
    }

    /**
     * Uses the given list directly as the backing list, by reference.
     */
    public GroupAdapter(Context context, List<GroupInfoVo> list) {
        this.inflater = LayoutInflater.from(context);
        this.list_group = list;
    }

    public void setDataList(List<GroupInfoVo> list_group) {
        this.list_group = list_group;
        notifyDataSetChanged();
    }

    /**
     * Empties the list held now, which may be the caller's own list from the constructor or
     * setDataList; no redraw is requested here, so the list view updates on the next
     * notifyDataSetChanged.
     */
    public void clearList() {
        list_group.clear();
    }


    public void updateList(ArrayList<CommentInfo> list, List<List<HashMap<String, Object>>> list_child) {
    }

    @Override
    public int getCount() {
        // Unlike the adapters that check for null, this assumes list_group is non-null.
        return list_group.size();
    }

    @Override
    public GroupInfoVo getItem(int position) {
        return list_group.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupInfoVo groupInfo = list_group.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_item, null);
            viewHolder = new ViewHolder();
            viewHolder.comment_img = (ImageView) convertView.findViewById(R.id.comment_img);
            viewHolder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
            viewHolder.comment_txt = (TextView) convertView.findViewById(R.id.comment_txt);
            viewHolder.comment_num = (TextView) convertView.findViewById(R.id.topic_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HttpProtoHelper.loadImage(100, groupInfo.getIcon(), viewHolder.comment_img);
        // The count is joined as text, so a getTopic_count() of 12 shows as "12℃".
        viewHolder.comment_num.setText(groupInfo.getTopic_count() + "℃");
        viewHolder.comment_name.setText(groupInfo.getName());
        viewHolder.comment_txt.setText(groupInfo.getSignature());
        return convertView;
    }

    public class ViewHolder {
        private ImageView comment_img;
        private TextView comment_name;
        private TextView comment_txt;
        private TextView comment_num;
    }
}
