/*
 * Turns KnowInfoVo knowledge entries into rows showing a title, a trimmed summary, a formatted
 * creation time, two counts and at most one thumbnail. setData replaces the list and redraws.
 * getView reuses rows through the ViewHolder in each row's tag and hands the thumbnail to
 * setImage. Counts are formatted by PublicUtil.getNumStr and pictures are loaded through
 * HttpProtoHelper.loadImage, so the display rules for numbers and images live in those helpers.
 */
package com.galdarix.shuizhidao.adapter;

import android.content.Context;
import android.util.Log;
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
import com.galdarix.shuizhidao.vo.KnowInfoVo;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeMainItemAdapter extends BaseAdapter {
    private Context mContext;
    private ImageLoader imageLoader;
    /**
     * Starts empty; getCount reads its size with no null check, so setData needs a non-null list.
     */
    private List<KnowInfoVo> mList;

    public KnowledgeMainItemAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList<>();
        imageLoader = new ImageLoader(MyApplication.requestQueue, new BitmapCache());
    }

    /**
     * Stores the given list by reference and asks the list view to rebuild its rows.
     */
    public void setData(List<KnowInfoVo> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_knowleged_main, null);
            holder = new ViewHolder();
            holder.qu_item_product_title = (TextView) convertView.findViewById(R.id.qu_item_product_title);
            holder.qu_item_product_body = (TextView) convertView.findViewById(R.id.qu_item_product_body);
            holder.qu_item_product_time = (TextView) convertView.findViewById(R.id.qu_item_product_time);
            holder.qu_item_product_likenumber = (TextView) convertView.findViewById(R.id.qu_item_product_like);
            holder.qu_item_product_commentsNumber = (TextView) convertView.findViewById(R.id.qu_item_product_comment);
            holder.qu_item_product_image = (ImageView) convertView.findViewById(R.id.qu_item_product_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.qu_item_product_title.setText(mList.get(position).getTitle());
        // getSummary() must be non-null here because trim is called on it; trimming removes
        // leading and trailing whitespace, such as line breaks, from the summary.
        holder.qu_item_product_body.setText(mList.get(position).getSummary().trim());
        // Without a create_date the time is cleared, so a recycled row does not keep the previous
        // row's time.
        if (mList.get(position).getCreate_date() != null)
            holder.qu_item_product_time.setText(TimeUtil.strLongToStr(mList.get(position).getCreate_date()));
        else
            holder.qu_item_product_time.setText("");
        // The entry's view count fills the qu_item_product_like view and its collect count fills
        // qu_item_product_comment, both formatted by getNumStr.
        holder.qu_item_product_likenumber.setText(PublicUtil.getNumStr(mList.get(position).getView()));
        holder.qu_item_product_commentsNumber.setText(PublicUtil.getNumStr(mList.get(position).getCollect_num()));
        setImage(mList.get(position).getImages(), holder.qu_item_product_image);
        // Logs the row's measured height at bind time; a newly inflated row has not been measured
        // yet, so it logs 0.
        Log.i("item", convertView.getMeasuredHeight() + "");
        return convertView;
    }

    /**
     * Hides the image view for a null or empty URL and shows it otherwise, so a recycled row never
     * keeps the previous entry's thumbnail when the new entry has none. For "a.jpg,b.jpg", only
     * the part before the first comma, "a.jpg", is loaded.
     */
    public void setImage(String url, ImageView imageView) {
        if (url == null || url.equals("")) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // only the first of a comma-separated list of images is shown
            if (!url.contains(",")) {
                HttpProtoHelper.loadImage(100, url, imageView);
            } else {
                HttpProtoHelper.loadImage(100, url.substring(0, url.indexOf(",")), imageView);
            }
        }
    }

    class ViewHolder {
        TextView qu_item_product_title;
        TextView qu_item_product_body;
        TextView qu_item_product_time;
        TextView qu_item_product_likenumber;
        TextView qu_item_product_commentsNumber;
        ImageView qu_item_product_image;
    }
}
