/*
 * Sizes a ListView from its rows: each method asks the adapter for every row view, measures it
 * unconstrained, and adds the row heights to one divider height between each pair of rows. Three
 * methods write that sum into the list's layout params, and one of them adds a fixed 200 px.
 * getListHeight and setListViewHeightBasedOnChildren1 only compute the sum and leave the layout
 * unchanged.
 */
package com.galdarix.shuizhidao.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galdarix.shuizhidao.adapter.KnowledgeMainItemAdapter;

public class  ListViewUtil {

	/**
	 * Returns the height it set, or 0 with the layout untouched when the adapter is missing or
	 * empty.
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView) {
		// 动态设置ListView的高度
		int HEIGHT = 0;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null && listAdapter.getCount() != 0) {
			int totalHeight = 0;
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// A null convertView offers no recycled view, so the adapter builds a fresh row
				// for every measurement and the cost grows with the item count.
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 宽和高中有任何一个为 MeasureSpec.UNSPECIFIED 都不会去查看父容器的宽高
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Rows plus count-1 dividers plus a fixed 200 px: three 100 px rows with a 2 px
			// divider give 300 + 4 + 200 = 504.
			HEIGHT = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() -1)) + 200;
			params.height = HEIGHT;
			listView.setLayoutParams(params);
		}
		return HEIGHT;
	}

	/**
	 * Same sum without the extra 200 px, so three 100 px rows with 2 px dividers give 304.
	 */
	public static int setListViewHeightBasedOnFooterView(ListView listView) {
		// 动态设置ListView的高度
		int HEIGHT = 0;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null && listAdapter.getCount() != 0) {
			int totalHeight = 0;
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 宽和高中有任何一个为 MeasureSpec.UNSPECIFIED 都不会去查看父容器的宽高
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			HEIGHT = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() -1));
			params.height = HEIGHT;
			
			listView.setLayoutParams(params);
		}
		return HEIGHT;
	}
	
	/**
	 * Same calculation as setListViewHeightBasedOnFooterView, but the height is not returned.
	 */
	public static void setListHeight(ListView listView) {
		// 动态设置ListView的高度
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null && listAdapter.getCount() != 0) {
			int totalHeight = 0;
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 宽和高中有任何一个为 MeasureSpec.UNSPECIFIED 都不会去查看父容器的宽高
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() -1));
			params.height = height;
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
	
	public static int getListHeight(ListView listView) {
		// 计算ListView完整显示需要的高度，不修改布局
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null && listAdapter.getCount() != 0) {
			int totalHeight = 0;
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 宽和高中有任何一个为 MeasureSpec.UNSPECIFIED 都不会去查看父容器的宽高
				totalHeight += listItem.getMeasuredHeight();
			}
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			return totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() -1));
		}
		// A missing or empty adapter yields 0.
		return 0;
	}
	
	public static int setListViewHeightBasedOnChildren1(ListView listView) {
		int allHeight = 0;
		if (listView == null) {
			return allHeight;
		}

		// The adapter must be a KnowledgeMainItemAdapter, or this cast throws ClassCastException.
		KnowledgeMainItemAdapter listAdapter = (KnowledgeMainItemAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return allHeight;
		}

		int itemsLen = listAdapter.getCount();
		int listViewItemH = 0;
		for (int i = 0; i < itemsLen; i++) {
			View itemView = listAdapter.getView(i, null, listView);
			itemView.measure(0, 0);
			listViewItemH += itemView.getMeasuredHeight();// 统计所有子项的总高度
		}
		
		// Empty adapters are not skipped here: with zero rows the result is 0 + divider * -1,
		// which is minus the divider height. The layout params are never changed.
		allHeight = listViewItemH + listView.getDividerHeight()* (listAdapter.getCount() - 1);
		return allHeight;
	}
}
