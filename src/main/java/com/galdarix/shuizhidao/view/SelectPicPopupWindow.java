/*
 * Builds a focusable popup whose content depends on the type argument: 1 gives the big-image
 * layout, 3 a date picker, 4 three linked area pickers, and any other value the photo-source
 * panel. For types 1, 3 and 4 the caller reads the public views and sets their listeners. The
 * photo panel instead starts an album or camera activity on the owning Activity, whose
 * onActivityResult then gets request code 0 or 1. For type 4, initArea turns the AREAS table into
 * province, city and district lists keyed by id. Each picker change resets the pickers below it
 * through updateCities and updateDistricts, which read mCurProvince and mCurCity as list indexes.
 */
package com.galdarix.shuizhidao.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.util.PublicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Full-screen popup of one of four kinds: 1 big image with back and delete, 2 photo source
 * (camera, album, cancel), 3 birthday picker, 4 province/city/district picker. The caller wires
 * the public buttons of its kind.
 */
public class SelectPicPopupWindow extends PopupWindow {

	/**
	 * Province, city and its districts, one city per row.
	 */
	private static final String[][] AREAS = {
		{"北京市", "北京市", "东城区,西城区,朝阳区,海淀区"},
		{"上海市", "上海市", "黄浦区,徐汇区,静安区,浦东新区"},
		{"浙江省", "杭州市", "上城区,拱墅区,西湖区,滨江区"},
		{"浙江省", "宁波市", "海曙区,江北区,鄞州区"},
		{"广东省", "广州市", "越秀区,海珠区,天河区"},
		{"广东省", "深圳市", "罗湖区,福田区,南山区"},
		{"山东省", "济南市", "历下区,市中区,槐荫区"},
		{"山东省", "青岛市", "市南区,市北区,崂山区"},
	};

	/**
	 * The album and camera activities are started on this Activity, so their results come back to
	 * it and not to the popup.
	 */
	private Activity mActivity;

	// type 1
	public View backbtn;
	public View deletebtn;
	public ImageView bigimage;

	// type 3
	public View birthButton;
	private DatePicker datePicker;

	// type 4
	public View areaButton;
	/**
	 * Provinces in table order; each id is its 1-based position as text.
	 */
	public List<AreaItem> mProvince;
	/** Cities by province id. */
	public Map<String, List<AreaItem>> mCity;
	/** Districts by city id. */
	public Map<String, List<AreaItem>> mDistrict;
	/**
	 * Picker indexes into mProvince, the current province's cities and the current city's
	 * districts; changing one resets those below it to 0.
	 */
	public int mCurProvince, mCurCity, mCurDistrict;
	private NumberPicker provincePicker, cityPicker, districtPicker;

	/**
	 * The fourth argument is not read here.
	 */
	public SelectPicPopupWindow(int width, int height, int type, int unused, Activity context) {
		super(context);
		mActivity = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;
		if (type == 1) {
			view = inflater.inflate(R.layout.view_popup_bigimage, null);
			backbtn = view.findViewById(R.id.view_popup_back);
			deletebtn = view.findViewById(R.id.view_popup_delete);
			bigimage = (ImageView) view.findViewById(R.id.view_popup_bigimage);
		} else if (type == 3) {
			view = inflater.inflate(R.layout.view_popup_birth, null);
			birthButton = view.findViewById(R.id.view_popup_birth_ok);
			datePicker = (DatePicker) view.findViewById(R.id.view_popup_date);
		} else if (type == 4) {
			view = inflater.inflate(R.layout.view_popup_area, null);
			areaButton = view.findViewById(R.id.view_popup_area_ok);
			initArea(view);
		} else {
			view = inflater.inflate(R.layout.view_popup_photo, null);
			initPhoto(view);
		}
		// Type 1 gets no such listener, so tapping its content does not close it by itself.
		if (type != 1) {
			// A tap on the shaded area above the panel closes the popup.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		setContentView(view);
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		// A non-null background lets a focusable PopupWindow close on the back key and on touches
		// outside it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * The picked birthday as yyyy-MM-dd.
	 */
	public String formatDate() {
		// getMonth is 0-based, hence the +1; year 1990, month index 4 and day 7 give 1990-05-07.
		// Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
	}

	/**
	 * Album: pick an image, request 0. Camera: shoot into a new file whose Uri and path are kept
	 * in PublicUtil.curImgInfo, request 1.
	 */
	private void initPhoto(View view) {
		view.findViewById(R.id.view_popup_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				mActivity.startActivityForResult(intent, 0);
			}
		});
		view.findViewById(R.id.view_popup_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The name carries the current time in milliseconds, so each shot gets its own
				// file in the app's external pictures directory.
				File file = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
						"IMG_" + System.currentTimeMillis() + ".jpg");
				Uri uri = Uri.fromFile(file);
				// Uri and path are stored before the camera starts, because a capture that writes
				// to EXTRA_OUTPUT may return no image data with request 1.
				PublicUtil.curImgInfo.setOrigUri(uri);
				PublicUtil.curImgInfo.setOrigPath(file.getAbsolutePath());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				mActivity.startActivityForResult(intent, 1);
			}
		});
		view.findViewById(R.id.view_popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initArea(View view) {
		mProvince = new ArrayList<>();
		mCity = new HashMap<>();
		mDistrict = new HashMap<>();
		AreaItem province = null;
		for (String[] row : AREAS) {
			// Rows of one province must be adjacent: a new province starts whenever the name
			// differs from the previous row's. Rows 3 and 4 share one, so they give province id 3
			// with cities 3-1 and 3-2.
			if (province == null || !province.mText.equals(row[0])) {
				province = new AreaItem(String.valueOf(mProvince.size() + 1), row[0]);
				mProvince.add(province);
				mCity.put(province.mId, new ArrayList<AreaItem>());
			}
			List<AreaItem> cities = mCity.get(province.mId);
			AreaItem city = new AreaItem(province.mId + "-" + (cities.size() + 1), row[1]);
			cities.add(city);
			List<AreaItem> districts = new ArrayList<>();
			// District ids append a 1-based index to the city id, so the first district of city
			// 3-1 is 3-1-1.
			for (String name : row[2].split(",")) {
				districts.add(new AreaItem(city.mId + "-" + (districts.size() + 1), name));
			}
			mDistrict.put(city.mId, districts);
		}

		provincePicker = (NumberPicker) view.findViewById(R.id.view_popup_province);
		cityPicker = (NumberPicker) view.findViewById(R.id.view_popup_city);
		districtPicker = (NumberPicker) view.findViewById(R.id.view_popup_district);
		// mCurProvince starts at 0, so updateCities fills the city and district pickers for the
		// first province.
		setValues(provincePicker, mProvince);
		updateCities();
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// newVal is a list index because setValues ranges each picker from 0.
				mCurProvince = newVal;
				updateCities();
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mCurCity = newVal;
				updateDistricts();
			}
		});
		districtPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mCurDistrict = newVal;
			}
		});
	}

	/**
	 * The city index goes back to 0 before refilling, since the new province may have fewer cities
	 * than the old index.
	 */
	private void updateCities() {
		mCurCity = 0;
		setValues(cityPicker, mCity.get(mProvince.get(mCurProvince).getmId()));
		updateDistricts();
	}

	private void updateDistricts() {
		// Reset for the same reason: the new city may have fewer districts.
		mCurDistrict = 0;
		setValues(districtPicker, mDistrict.get(mCity.get(mProvince.get(mCurProvince).getmId())
				.get(mCurCity).getmId()));
	}

	/**
	 * items must not be empty: a max value of -1 is rejected by NumberPicker.
	 */
	private static void setValues(NumberPicker picker, List<AreaItem> items) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = items.get(i).mText;
		}
		// The old names are cleared first, so the range can change without a size mismatch.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		// Showing the first entry matches the index reset done by updateCities and
		// updateDistricts.
		picker.setValue(0);
	}

	/**
	 * A province, city or district: its id (the key of the lists below it) and its name.
	 */
	public static class AreaItem {
		/**
		 * Dash-joined 1-based positions, such as 3-2 for the second city of the third province;
		 * used as keys of mCity and mDistrict.
		 */
		public String mId;
		public String mText;

		public AreaItem(String id, String text) {
			mId = id;
			mText = text;
		}

		public String getmId() {
			return mId;
		}

		public String getmText() {
			return mText;
		}
	}
}
