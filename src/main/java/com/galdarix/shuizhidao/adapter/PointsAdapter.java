/*
 * Shows a points screen as one list. setDataList pads the data with five empty entries, and
 * getItemViewType maps positions 0 to 4 onto fixed header layouts and every position from 5 onward
 * onto record rows. getView then inflates the matching layout. Only the first header takes data,
 * the score held by DataManager. Record rows are filled by bindView, which turns each record's
 * numeric score type into a label through the pointType map.
 */
package com.galdarix.shuizhidao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.vo.PointsInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 积分列表适配器：前五行为固定头部，其后为积分记录
 */
public class PointsAdapter extends BaseAdapter {
	/**
	 * Starts empty and is never null, so getCount reports zero until setDataList runs; after that,
	 * index n of this list is list position n.
	 */
	private List<PointsInfoVo> mData = new ArrayList<PointsInfoVo>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Keys 0 to 37 are the score type codes a record carries; bindView looks the code up here to
	 * get the row title.
	 */
	private HashMap<Integer, String> pointType;

	public PointsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.pointType = new HashMap<Integer, String>();
		pointType.put(0, "新人注册");
		pointType.put(1, "上传头像");
		pointType.put(2, "绑定手机");
		pointType.put(3, "绑定邮箱");
		pointType.put(4, "完善资料");
		pointType.put(5, "签到1天");
		pointType.put(6, "签到2天");
		pointType.put(7, "签到3天");
		pointType.put(8, "签到4天");
		pointType.put(9, "签到5天");
		pointType.put(10, "签到6天");
		pointType.put(11, "签到7天");
		pointType.put(12, "创建圈子");
		pointType.put(13, "加入圈子");
		pointType.put(14, "发表帖子");
		pointType.put(15, "点赞帖子");
		pointType.put(16, "帖子抢沙发");
		pointType.put(17, "评论帖子");
		pointType.put(18, "收藏知识库");
		pointType.put(19, "点赞知识库");
		pointType.put(20, "评论知识库");
		pointType.put(21, "分享邀请");
		pointType.put(22, "点击推广");
		pointType.put(23, "分享推广");
		pointType.put(24, "被审核恶俗");
		pointType.put(25, "被审核伤人");
		pointType.put(26, "被审核违禁");
		pointType.put(27, "发布无用话题");
		pointType.put(28, "发布无用评论");
		pointType.put(29, "取消点赞");
		pointType.put(30, "取消收藏");
		pointType.put(31, "收藏帖子");
		pointType.put(32, "收藏解决方案");
		pointType.put(33, "点赞解决方案");
		pointType.put(34, "评论解决方案");
		pointType.put(35, "收藏推荐产品");
		pointType.put(36, "点赞推荐产品");
		pointType.put(37, "评论推荐产品");
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the four constants below, which run 0 to 3, because the list keeps one
		// recycled view pool per type.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		switch (position) {
		case 0:
			type = ONE;
			break;
		case 1:
			type = TWO;
			break;
		case 2:
		case 3:
			type = TWO;
			break;
		case 4:
			type = THREE;
			break;
		default:
			type = MAIN;
			break;
		}
		return type;
	}

	@Override
	public int getCount() {

		// Counts the five padding entries too: three records give 8 rows, with positions 5, 6 and
		// 7 being the records.
		return mData != null ? mData.size() : 0;
	}

	public void setDataList(List<PointsInfoVo> dataList) {
		mData.clear();
		// 前五个占位项对应固定的头部行
		for (int i = 0; i < 5; i++) {
			mData.add(new PointsInfoVo());
		}
		// dataList must not be null; its records follow the padding in the same order, so the
		// first record sits at position 5.
		mData.addAll(dataList);
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int currentType = getItemViewType(position);
		TextView points_num;
		TextView tv_shop_points;
		switch (currentType) {
		case ONE:
			Log.i("size--", "" + mData.size());
			// Each call inflates a new row and ignores convertView, so no holder is attached to or
			// reused from a recycled view for any type.
			convertView = mInflater.inflate(R.layout.item_points_one, null);
			points_num = (TextView) convertView
					.findViewById(R.id.new_points_num);
			points_num.setText(DataManager.getInstance().getScore());
			break;
		case TWO:
			convertView = mInflater.inflate(R.layout.item_points_two, null);
			tv_shop_points = (TextView) convertView
					.findViewById(R.id.tv_shop_points);

			// Position 1 also uses this layout but gets no text here, so it shows whatever
			// item_points_two holds.
			if (position == 2) {
				tv_shop_points.setText(R.string.haier_shop);
			} else if (position == 3) {
				tv_shop_points.setText(R.string.diy_shop);
			}
			break;
		case THREE:
			convertView = mInflater.inflate(R.layout.item_point_three, null);
			break;
		case MAIN:
			ViewHolder mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_points_main, null);
			mHolder.title = (TextView) convertView
					.findViewById(R.id.task_name);
			mHolder.more = (TextView) convertView
					.findViewById(R.id.task_time);
			mHolder.num = (TextView) convertView
					.findViewById(R.id.task_num);
			bindView(mHolder, position);
			break;

		default:
			break;
		}
		return convertView;
	}

	private void bindView(ViewHolder viewHolder, int position) {
		Log.i("position--", "" + position);
		Log.i("size--", "" + mData.size());
		PointsInfoVo entity = (PointsInfoVo) getItem(position);
		// Integer.parseInt throws NumberFormatException if the score type is not a plain integer,
		// and a code outside 0 to 37 yields a null title.
		viewHolder.title.setText(this.pointType.get(Integer
				.parseInt(entity.getScore_type())));
		viewHolder.more
				.setText(entity.getCreate_date());
		viewHolder.num.setText(entity.getInc_score());
	}

	/**
	 * The view types getItemViewType returns, one for each row layout.
	 */
	public final static int ONE = 0;
	public final static int TWO = 1;
	public final static int THREE = 2;
	public final static int MAIN = 3;

	class ViewHolder {
		TextView title;

		TextView more;

		TextView num;
	}

}
