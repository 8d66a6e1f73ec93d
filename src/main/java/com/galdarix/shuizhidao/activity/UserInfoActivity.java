/*
 * Shows and edits the signed-in user's profile (nickname, birthday, hometown, character,
 * appearance, hobby, career) and a photo album of up to six pictures. Every value is read from and
 * written back to the DataManager singleton: child activities return edits through
 * onActivityResult, and bottom popups return them through button listeners. Each edit updates both
 * the on-screen TextView and DataManager. Leaving through the back icon or back key calls
 * submitUserInfo, which posts the profile only if it differs from the snapshot taken in initData.
 * The album list urlList is filled by getPhoto, grown by upUserPhoto, shrunk by deletePhoto, and
 * redrawn by setImagePhoto after each change.
 */
package com.galdarix.shuizhidao.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.DialogUtil;
import com.galdarix.shuizhidao.util.HttpProtoHelper;
import com.galdarix.shuizhidao.util.JsonPraise;
import com.galdarix.shuizhidao.util.PublicUtil;
import com.galdarix.shuizhidao.util.TimeUtil;
import com.galdarix.shuizhidao.view.SelectPicPopupWindow;
import com.galdarix.shuizhidao.vo.ImgInfo;
import com.galdarix.shuizhidao.vo.PhotoInfoVo;
import com.galdarix.shuizhidao.vo.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private ImageView userIcon;
	private ImageView backfroundImg;
	/**
	 * Static, so it is shared by every instance of this activity; this class only ever sets it to
	 * false, never back to true.
	 */
	private static boolean isrun=true;
	private int uploadtag=0;
	private ArrayList<AsyncTask> taskList = null;
	private static UserInfo userInfo = null;
	private TextView birthshow,hometown,characterText,appearanceText,hobbyText,nameText,jobTxt;
	private LinearLayout photoLayout;
	/**
	 * Album entries in server order; entry 0 also serves as the avatar source in setImagePhoto.
	 * New uploads are refused once it holds six entries.
	 */
	private List<PhotoInfoVo> urlList = new ArrayList<PhotoInfoVo>();
	/**
	 * Static screen size, filled in initData and passed to every popup so it can size itself to
	 * the display.
	 */
	public static int deviceWidth = 0;
	public static int deviceHeight = 0;
	/**
	 * Request codes for the child editors. CHARACTER, APPEARANCE and HOBBY are also sent as the
	 * "tag" extra to UserCharacterActivity. They must not equal 0, 1 or 3, which onActivityResult
	 * uses for the image pick, capture and crop results.
	 */
	public final static int CHARACTER = 101;
	public final static int APPEARANCE = 102;
	public final static int HOBBY = 103;
	public final static int NAMEEDIT = 104;
	public final static int JOB = 105;
	public SelectPicPopupWindow menuWindow;
	RelativeLayout lv_name,lv_brith,lv_hometown,lv_character,lv_appearance,lv_hobby,lv_job;
	private LayoutInflater myInflater;
	/**
	 * Snapshot of the profile taken in initData; submitUserInfo compares it with a fresh
	 * concatenation to decide whether anything changed.
	 */
	private String oldInfo="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the layout is set here; views are looked up later in initView, which must run
		// before initData and setListener because both use the fields it fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(uploadtag==1 && isrun){
			ImgInfo imgInfo = new ImgInfo();
			imgInfo.setCropPath(PublicUtil.curImgInfo.getCropPath());
			imgInfo.setCropUri(PublicUtil.curImgInfo.getCropUri());
			imgInfo.setImgcontent(PublicUtil.curImgInfo.getImgcontent());
			imgInfo.setOrigPath(PublicUtil.curImgInfo.getOrigPath());
			imgInfo.setOrigUri(PublicUtil.curImgInfo.getOrigUri());
			showAlasProgress(R.string.uploadstr);
			isrun = false;
		}
	}

	@Override
	protected void initView() {
		// Caches every row and value view once, so the click and result handlers can update them
		// without further lookups.
		back = (ImageView)findViewById(R.id.iv_back);
		userIcon = (ImageView) findViewById(R.id.iv_portrait);
		backfroundImg = (ImageView) findViewById(R.id.img_star_menu);
		lv_name = (RelativeLayout) findViewById(R.id.lv_name);
		lv_brith = (RelativeLayout) findViewById(R.id.lv_brith);
		lv_hometown = (RelativeLayout) findViewById(R.id.lv_hometown);
		lv_character = (RelativeLayout) findViewById(R.id.lv_character);
		lv_appearance = (RelativeLayout) findViewById(R.id.lv_appearance);
		lv_hobby = (RelativeLayout) findViewById(R.id.lv_hobby);
		lv_job = (RelativeLayout) findViewById(R.id.lv_job);
		birthshow = (TextView) findViewById(R.id.brithshow);
		hometown = (TextView) findViewById(R.id.hometownshow);
		characterText = (TextView) findViewById(R.id.charactershow);
		appearanceText = (TextView) findViewById(R.id.appearanceshow);
		hobbyText = (TextView) findViewById(R.id.hobbyshow);
		nameText = (TextView) findViewById(R.id.nameshow);
		jobTxt = (TextView) findViewById(R.id.jobshow);
		photoLayout =(LinearLayout)  findViewById(R.id.userphoto_list);
		myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void initData() {
		// Registers listener so avatar changes made elsewhere redraw the icon; onDestroy removes
		// it, and the two calls must stay paired.
		DataManager.getInstance().addNotifyList(listener);
		setUserIcon();
		// urlList is still empty here, so this first pass draws only the add tile; getPhoto
		// redraws the strip once the server list arrives.
		setImagePhoto();
	    getPhoto();
		Intent intent = getIntent();
		// The "userinfo" extra is optional; the static field keeps its previous value when the
		// extra is absent.
		if(null != intent.getExtras() && null != intent.getExtras().get("userinfo")){
			userInfo = (UserInfo) intent.getExtras().get("userinfo");
		}
		taskList = new ArrayList<AsyncTask>();
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		deviceHeight = getResources().getDisplayMetrics().heightPixels;

		// The profile is shown only for a signed-in user. With an empty token, every text view
		// keeps its layout default and oldInfo stays empty.
		if(!DataManager.getInstance().getToken(this).isEmpty()){
			HttpProtoHelper.loadImage(100,DataManager.getInstance().getAvatar(),userIcon);
			HttpProtoHelper.loadImage(100,DataManager.getInstance().getAvatar(),backfroundImg);
			// The field order here must match newInfo in submitUserInfo exactly. Unset fields
			// arrive as the literal string "null" and are part of the snapshot, so they compare
			// equal as long as they stay unset.
			oldInfo=DataManager.getInstance().getNickname()+DataManager.getInstance().getBirthday()+getHometownTxt()+DataManager.getInstance().getNature()+DataManager.getInstance().getAppearance()+DataManager.getInstance().getHobby()+DataManager.getInstance().getCareer()+DataManager.getInstance().getAvatar();
			nameText.setText(DataManager.getInstance().getNickname());
			// DataManager reports unset fields as the text "null"; those fields keep their layout
			// text instead of showing that word.
			if(!(DataManager.getInstance().getBirthday().equals("null"))){
				birthshow.setText(DataManager.getInstance().getBirthday());
			}
			hometown.setText(getHometownTxt());
			if(!(DataManager.getInstance().getNature().equals("null"))){
				characterText.setText(DataManager.getInstance().getNature());
			}
			if(!(DataManager.getInstance().getAppearance().equals("null"))) {
				appearanceText.setText(DataManager.getInstance().getAppearance());
			}
			if(!(DataManager.getInstance().getHobby().equals("null"))){
				hobbyText.setText(DataManager.getInstance().getHobby());
			}
			if(!(DataManager.getInstance().getCareer().equals("null"))){
				jobTxt.setText(DataManager.getInstance().getCareer());
			}

	    }
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		lv_name.setOnClickListener(this);
		lv_brith.setOnClickListener(this);
		lv_hometown.setOnClickListener(this);
		lv_character.setOnClickListener(this);
		lv_appearance.setOnClickListener(this);
		lv_hobby.setOnClickListener(this);
		lv_job.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				// The back icon does not finish directly; submitUserInfo decides whether to post
				// first and finishes in every path that receives a response.
				submitUserInfo();
				break;
			case R.id.lv_name:
				Intent intentName = new Intent();
				intentName.putExtra("tag","name");
				intentName.setClass(UserInfoActivity.this,UserEditDialogActivity.class);
				startActivityForResult(intentName, NAMEEDIT);
				break;
			case R.id.lv_brith:
				// The keyboard is hidden first so it does not cover the bottom popup.
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// popup type 3: birthday picker
				menuWindow = new SelectPicPopupWindow(deviceWidth,
						deviceHeight, 3, 0, this);

				menuWindow.showAtLocation((View) this.findViewById(R.id.usermsglv),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// The listener is attached after the popup is shown. The chosen date is converted
				// by TimeUtil and stored in both the view and DataManager; it reaches the server
				// only when submitUserInfo runs.
				menuWindow.birthButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String brithText = TimeUtil.strDateToStr(menuWindow.formatDate());
						birthshow.setText(brithText);
						DataManager.getInstance().setBirthday(brithText);
						menuWindow.dismiss();
					}
				});

				break;
			case R.id.lv_hometown:
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// popup type 4: hometown picker
				menuWindow = new SelectPicPopupWindow(deviceWidth,
						deviceHeight, 4, 0, this);
				menuWindow.showAtLocation((View) this.findViewById(R.id.usermsglv),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				menuWindow.areaButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The selection is resolved in three steps. The chosen province gives an
						// id that keys the city lists, and the chosen city's id keys the district
						// lists; the mCur indexes pick the entry in each list.
						String provice = menuWindow.mProvince
								.get(menuWindow.mCurProvince).mText;
						String city = menuWindow.mCity
								.get(menuWindow.mProvince
										.get(menuWindow.mCurProvince).getmId())
								.get(menuWindow.mCurCity).getmText();
						String district = menuWindow.mDistrict.get(
								menuWindow.mCity
										.get(menuWindow.mProvince
												.get(menuWindow.mCurProvince)
												.getmId())
										.get(menuWindow.mCurCity).getmId())
								.get(menuWindow.mCurDistrict).getmText();
						// DataManager keeps the full, untrimmed names because submitUserInfo sends
						// them. Only the displayed text drops the listed generic city and district
						// names.
						DataManager.getInstance().setProvid(provice);
						DataManager.getInstance().setCityid(city);
						DataManager.getInstance().setAreaid(district);
						if (city.equals("市辖区") || city.equals("市") || city.equals("县")) {
							city = "";
						}
						if (district.equals("市") || district.equals("县") || district.equals("市辖区")) {
							district = "";
						}

						// Example: province "P", city "市", district "D" shows "PD", while
						// DataManager still holds city "市".
						String area = provice + city + district;
						hometown.setText(area);
						menuWindow.dismiss();
					}
				});

				break;
			case R.id.lv_character:
				Intent intentCharacter = new Intent();
				// The current text is passed so the editor can start from it. The result comes
				// back in the "value" extra under the same request code.
				intentCharacter.putExtra("tag",CHARACTER);
				intentCharacter.putExtra("value",characterText.getText().toString());
				intentCharacter.setClass(UserInfoActivity.this,UserCharacterActivity.class);
				startActivityForResult(intentCharacter, CHARACTER);
				break;
			case R.id.lv_appearance:
				Intent intentAppearance = new Intent();
				intentAppearance.putExtra("tag",APPEARANCE);
				intentAppearance.putExtra("value",appearanceText.getText().toString());
				intentAppearance.setClass(UserInfoActivity.this,UserCharacterActivity.class);
				startActivityForResult(intentAppearance, APPEARANCE);
				break;
			case R.id.lv_hobby:
				Intent intentHobby = new Intent();
				intentHobby.putExtra("tag",HOBBY);
				intentHobby.putExtra("value",hobbyText.getText().toString());
				intentHobby.setClass(UserInfoActivity.this,UserCharacterActivity.class);
				startActivityForResult(intentHobby, HOBBY);
				break;
			case R.id.lv_job:
				Intent intentJob = new Intent();
				// The job editor reuses the name editor with tag "job"; its result comes back in
				// the "name" extra.
				intentJob.setClass(this,UserEditDialogActivity.class);
				intentJob.putExtra("tag", "job");
				startActivityForResult(intentJob, JOB);
				break;
		}
		}
	/**
	 * Builds the displayed hometown from DataManager. City and district are read only when a
	 * province is set, so an unset province yields an empty string. The trimming matches the
	 * hometown popup, so the text is the same whether it was just picked or loaded from storage.
	 */
	private String getHometownTxt(){
		String provice = "";
		String city = "";
		String district = "";
		if(!DataManager.getInstance().getProvid().equals("null")){
			provice = DataManager.getInstance().getProvid();
			city = DataManager.getInstance().getCityid();
			district = DataManager.getInstance().getAreaid();
		}
		if (city.equals("市辖区") || city.equals("市") || city.equals("县")) {
			city = "";
		}
		if (district.equals("市") || district.equals("县") || district.equals("市辖区")) {
			district = "";
		}

		return provice + city + district;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child results change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case JOB:
				// JOB and NAMEEDIT read the "name" extra; the three UserCharacterActivity codes
				// read "value".
				jobTxt.setText(data.getStringExtra("name"));
				DataManager.getInstance().setCareer(data.getStringExtra("name"));
				break;
			case NAMEEDIT:
				nameText.setText(data.getStringExtra("name"));
				DataManager.getInstance().setNickname(data.getStringExtra("name"));
				break;
			case CHARACTER:
				characterText.setText(data.getStringExtra("value"));
				DataManager.getInstance().setNature(data.getStringExtra("value"));
				break;
			case APPEARANCE:
				appearanceText.setText(data.getStringExtra("value"));
				DataManager.getInstance().setAppearance(data.getStringExtra("value"));
				break;
			case HOBBY:
				hobbyText.setText(data.getStringExtra("value"));
				DataManager.getInstance().setHobby(data.getStringExtra("value"));
				break;
			// Both a gallery pick (0) and a camera capture (1) go through a 128 by 128 crop. The
			// camera path uses the original URI kept in PublicUtil.curImgInfo, because the capture
			// result carries no data URI here.
			case 0:
				// picked from gallery
				PublicUtil.startActionCrop(this, data.getData(), 128, 128);
				break;
			case 1:
				// taken with camera
				PublicUtil.startActionCrop(this, PublicUtil.curImgInfo.getOrigUri(), 128, 128);
				break;

			case 3:
				// cropped image
				ImgInfo imgInfo = new ImgInfo();
				imgInfo.setCropPath(PublicUtil.curImgInfo.getCropPath());
				imgInfo.setCropUri(PublicUtil.curImgInfo.getCropUri());
				imgInfo.setImgcontent(PublicUtil.curImgInfo.getImgcontent());
				imgInfo.setOrigPath(PublicUtil.curImgInfo.getOrigPath());
				imgInfo.setOrigUri(PublicUtil.curImgInfo.getOrigUri());
				// Example: with five photos the upload proceeds; with six, a toast is shown and
				// nothing is sent.
				if(urlList.size()<6){
					upUserPhoto(imgInfo);
				}else{
					toastError("相册只能传6张图片");
				}
				break;
		}
	}
	/**
	 * 用户相册上传
	 */

	public void upUserPhoto(ImgInfo imgInfo){
		// The progress dialog is dismissed in both onSuccess and onFailure. The token travels in
		// the query string, and the cropped file is the one sent.
		showProgress(R.string.uploadstr);
		String url = Constants.USER_PHOTO_UP+"?token="+ DataManager.getInstance().getToken(this);
		try {
			HttpProtoHelper.uploadFile(imgInfo.getCropPath(),
					url, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							Log.e("onSuccesuccess", response);
							dismissProgress();
							super.onSuccess(response);
							if (response != null
									&& !response.equals("")) {
								Log.i("url", response);
								try {
									JSONObject json = new JSONObject(
											response);
									// A photo counts as uploaded only when retCode contains "200"
									// and a "data" object is present. It is then parsed, appended
									// to urlList and the strip is rebuilt. Any other reply shows a
									// failure toast, except an empty body, which shows nothing.
									if (json.getString("retCode")
											.contains("200")) {
										if (json.has("data")) {
											PhotoInfoVo entity = JsonPraise.jsonToObj(json.getString("data"), PhotoInfoVo.class);
											urlList.add(entity);
											DialogUtil.showToast(UserInfoActivity.this,"图片上传成功");
											setImagePhoto();
										}else{
											DialogUtil.showToast(UserInfoActivity.this,"图片上传失败");
										}
									}else{
										DialogUtil.showToast(UserInfoActivity.this,"图片上传失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									DialogUtil.showToast(UserInfoActivity.this,"图片上传失败");
								}
							}
						}

						@Override
						public void onFailure(Throwable error,
											  String content) {
							super.onFailure(error, content);
							dismissProgress();
							DialogUtil.showToast(UserInfoActivity.this,"图片上传失败");
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Rebuilds the whole strip from urlList: one row per photo plus a trailing add tile. Example:
	 * with three photos the loop runs four times, and index 3 becomes the add tile.
	 */
	public void setImagePhoto(){
		if(urlList.size()>=0){
			photoLayout.removeAllViews();
			for(int i=0; i<=urlList.size();i++){
				View row = myInflater.inflate(R.layout.photo_item, null);
				ImageView photo = (ImageView)row.findViewById(R.id.photo_item_image);
				// The add tile opens the picture-source popup; the chosen image then returns
				// through onActivityResult with request code 0 or 1.
				if(i == urlList.size()){
					photo.setImageResource(R.mipmap.add_photos);
					photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getCurrentFocus() != null) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(UserInfoActivity.this.getCurrentFocus()
										.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
							PublicUtil.showSelectPopup(R.id.usermsglv,deviceWidth,deviceHeight, UserInfoActivity.this);
						}
					});
				}else {
					final PhotoInfoVo entity = urlList.get(i);
					// Every redraw copies the first photo's URL into DataManager as the avatar. An
					// upload, deletion or reload can therefore change the avatar and make
					// submitUserInfo see a change.
					if (i == 0){
						DataManager.getInstance().setAvatar(entity.getCarousel_url());
					}
					HttpProtoHelper.loadImage(100,entity.getCarousel_url(), photo);
					photo.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// A long press asks for confirmation before deleting; both buttons
							// dismiss the dialog first.
							DialogUtil.showTwoButtonDialog(UserInfoActivity.this,null,"是否删除该图片？","确定","取消",new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogUtil.dismissDialogs();
									deletePhoto(entity);
								}
							},new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogUtil.dismissDialogs();
								}
							});
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
				}
				photoLayout.addView(row);
			}
		}
	}

	/**
	 * 删除相册图片
	 */
	public void deletePhoto(final PhotoInfoVo entity){
		// The photo is identified to the server by its id, and the token goes in the POST body.
		RequestParams params = new RequestParams();
		params.put("token", DataManager.getInstance().getToken(this));
		params.put("id", entity.getId());
		showProgress(R.string.loading_delete);
		MyApplication.client.post(Constants.DELETE_USER_PHOTO, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				dismissProgress();
				super.onSuccess(response);
				if (response != null
						&& !response.equals("")) {
					Log.i("url", response);
					try {
						JSONObject json = new JSONObject(
								response);
						// The local entry is removed and the strip redrawn only when retCode
						// contains "200" and "data" is present. Other non-error replies leave the
						// list unchanged and show no message.
						if (json.getString("retCode")
								.contains("200")) {
							if (json.has("data")) {
								urlList.remove(entity);
								toastError("图片删除成功");
								setImagePhoto();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						toastError("图片删除失败");
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				dismissProgress();
				super.onFailure(error, content);
				toastError("图片删除失败");
			}
		});
	}
	/**
	 * 获取用户相册图片
	 */
	public void getPhoto(){
		// Asks for at most six photos, matching the upload limit.
		String url = Constants.USER_PHOTO + "?token=" + DataManager.getInstance().getToken(this)+"&size=6";
		MyApplication.client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if (response != null
						&& !response.equals("")) {
					Log.i("url", response);
					try {
						JSONObject json = new JSONObject(
								response);
						if (json.getString("retCode")
								.contains("200")) {
							if (json.has("data")) {
								// Replaces urlList entirely instead of merging, then redraws. A
								// failed or unparsable reply leaves the current list and shows
								// nothing.
								urlList = JsonPraise.jsonToList(json.getJSONArray("data"), new TypeToken<List<PhotoInfoVo>>(){}.getType());
								setImagePhoto();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	public void submitUserInfo(){
		// Nickname, avatar and the four text fields are always sent, URL-encoded. Birthday and the
		// three hometown parts are appended only when they are not the literal "null".
		String url = Constants.GET_USER_INFO + "?token=" + DataManager.getInstance().getToken() +
				"&avatar=" +Uri.encode(DataManager.getInstance().getAvatar())+"&nickname="+Uri.encode(DataManager.getInstance().getNickname())+
				"&nature="+Uri.encode(DataManager.getInstance().getNature())+"&appearance="+Uri.encode(DataManager.getInstance().getAppearance())+
				"&hobby="+Uri.encode(DataManager.getInstance().getHobby())+"&career="+Uri.encode(DataManager.getInstance().getCareer());
		if(!DataManager.getInstance().getBirthday().equals("null")){
			url=url+"&birthday="+Uri.encode(DataManager.getInstance().getBirthday());
		}
		if(!DataManager.getInstance().getProvid().equals("null")){
			url=url+"&province="+Uri.encode(DataManager.getInstance().getProvid());
		}
		if(!DataManager.getInstance().getCityid().equals("null")){
			url=url+"&city="+Uri.encode(DataManager.getInstance().getCityid());
		}
		if(!DataManager.getInstance().getAreaid().equals("null")){
			url=url+"&area="+Uri.encode(DataManager.getInstance().getAreaid());
		}
		// Same concatenation as oldInfo in initData. If nothing changed, the activity finishes
		// without any request.
		String newInfo=DataManager.getInstance().getNickname()+DataManager.getInstance().getBirthday()+getHometownTxt()+DataManager.getInstance().getNature()+DataManager.getInstance().getAppearance()+DataManager.getInstance().getHobby()+DataManager.getInstance().getCareer()+DataManager.getInstance().getAvatar();
		if(newInfo.equals(oldInfo)){
			finish();
		}else {
			MyApplication.client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					if (response != null
							&& !response.equals("")) {
						Log.i("url-----", response);
						try {
							JSONObject json = new JSONObject(
									response);
							if (json.getString("retCode")
									.contains("200")) {
								if (json.has("data")) {
									toastError("上传成功");
								}
							} else {
								toastError("上传失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toastError("解析错误");
						}
						// After a non-empty reply the activity finishes whatever the outcome; a
						// network failure also finishes after its toast.
						finish();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					DialogUtil.showToast(UserInfoActivity.this, getString(R.string.error405));
					finish();
				}
			});
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back icon.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			submitUserInfo();
			finish();
		}

		// Every key returns false, and the default key handling is not invoked here.
		return false;
	}

	public void setUserIcon(){
		// The avatar URL is drawn twice: cropped to a circle for the icon, and plainly as the
		// background.
		HttpProtoHelper.circleImage(DataManager.getInstance().getAvatar(),
				userIcon);
		HttpProtoHelper.loadImage(100,DataManager.getInstance().getAvatar(),
				backfroundImg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in initData, so DataManager no longer calls back into
		// this finished activity.
		DataManager.getInstance().removeNotifyList(listener);
	}

	/**
	 * DataManager calls this when its data changes, and the handler redraws the avatar views from
	 * the current avatar URL.
	 */
	DataManager.DateChangeInterface listener = new DataManager.DateChangeInterface() {
		@Override
		public void dateChange() {
			setUserIcon();
		}
	};
}
