/*
 * Keeps one topic row's views, found once: root view, a single image, three image slots and text
 * fields.
 */
package com.galdarix.shuizhidao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderTopic {
	ImageView item_img;
	ImageView[] itemImages=new ImageView[3];
	View mRootView;
	TextView item_title;
	TextView item_date;
	TextView item_event;
	TextView item_like;
	TextView item_reply;

	TextView item_image_num;
	TextView item_name;
}
