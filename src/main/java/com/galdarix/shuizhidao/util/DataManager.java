/*
 * Keeps the logged-in user's session values, profile and location in one process-wide instance.
 * The profile getters and setters all read or write a single FansInfo record, while session
 * values, location and counters sit in their own fields. setNickname and setAvatar also call
 * notifyDataChange, which runs every registered listener on the main thread, either at once or by
 * posting there.
 */
package com.galdarix.shuizhidao.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.shuizhidao.vo.FansInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前用户、定位等内存数据。Profile fields never set read as the text "null", like a JSON null
 * read with JSONObject.getString; the token is "" until login.
 */
public class DataManager {

	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static DataManager instance;

	/**
	 * 数据变化回调，在主线程调用
	 */
	public interface DateChangeInterface {
		void dateChange();
	}

	/**
	 * Listeners run in the order they were added.
	 */
	private final List<DateChangeInterface> notifyList = new ArrayList<DateChangeInterface>();

	/** Set from the auto-login worker thread. */
	private volatile String token = "";
	private String userId;
	private String sdToken;
	private String cosessionid;
	private String appName;
	/**
	 * Starts as the text "null", matching the profile fields set in the constructor, rather than a
	 * Java null.
	 */
	private String invite_count = "null";
	/** The logged-in user's profile, the same record as a fan or follow. */
	private final FansInfo user = new FansInfo();
	/** Location by keys "province", "city" and "aera". */
	private final Map<String, String> address = new HashMap<String, String>();
	/**
	 * Both start at 0.0, and nothing here marks whether a location has been set.
	 */
	private double lat;
	private double lng;
	/** 1 asks the tab host to show the knowledge tab. */
	private int todayRecommend = 0;

	/**
	 * Address keys start as "" and the listed profile fields as "null"; the id, login id and other
	 * profile fields keep FansInfo's own starting values.
	 */
	private DataManager() {
		address.put("province", "");
		address.put("city", "");
		address.put("aera", "");
		user.setBirthday("null");
		user.setAppearance("null");
		user.setScore("null");
		user.setFollow_count("null");
		user.setFans_count("null");
		user.setNature("null");
		user.setNickname("null");
		user.setHobby("null");
		user.setAvatar("null");
		user.setProvid("null");
		user.setCityid("null");
		user.setAreaid("null");
		user.setCareer("null");
	}

	/**
	 * synchronized makes the null check and the creation one step, so two threads cannot each
	 * build an instance.
	 */
	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public void addNotifyList(DateChangeInterface listener) {
		// contains compares with equals, so a listener registered twice is kept once and a single
		// remove takes it out.
		if (!notifyList.contains(listener)) {
			notifyList.add(listener);
		}
	}

	public void removeNotifyList(DateChangeInterface listener) {
		notifyList.remove(listener);
	}

	/**
	 * Calls every listener on the main thread. A listener may add or remove listeners, so a copy is
	 * walked.
	 */
	public void notifyDataChange() {
		Runnable notify = new Runnable() {
			@Override
			public void run() {
				for (DateChangeInterface listener : new ArrayList<DateChangeInterface>(notifyList)) {
					listener.dateChange();
				}
			}
		};
		// On the main thread the listeners run before this method returns; from any other thread
		// they run later, after it has returned.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			notify.run();
		} else {
			// A new Handler on the main looper is made for each call, and the copy of the list is
			// taken when the runnable runs, not when it is posted.
			new Handler(Looper.getMainLooper()).post(notify);
		}
	}

	/**
	 * Returns "" until setToken is called.
	 */
	public String getToken() {
		return token;
	}

	/**
	 * The context is not used; the result is the same as getToken().
	 */
	public String getToken(Context context) {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The login name goes into the profile record's login id, and this class has no matching
	 * getter.
	 */
	public void setUserName(String userName) {
		user.setLogin_id(userName);
	}

	public String getSdToken() {
		return sdToken;
	}

	public void setSdToken(String sdToken) {
		this.sdToken = sdToken;
	}

	public String getCosessionid() {
		return cosessionid;
	}

	public void setCosessionid(String cosessionid) {
		this.cosessionid = cosessionid;
	}

	public String getAppname() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getInvite_count() {
		return invite_count;
	}

	public void setInvite_count(String invite_count) {
		this.invite_count = invite_count;
	}

	public String getBirthday() {
		return user.getBirthday();
	}

	public void setBirthday(String birthday) {
		user.setBirthday(birthday);
	}

	public void setIn_time(String in_time) {
		user.setIn_time(in_time);
	}

	public String getAppearance() {
		return user.getAppearance();
	}

	public void setAppearance(String appearance) {
		user.setAppearance(appearance);
	}

	public String getScore() {
		return user.getScore();
	}

	public void setScore(String score) {
		user.setScore(score);
	}

	public void setId(String id) {
		user.setId(id);
	}

	public String getFollow_count() {
		return user.getFollow_count();
	}

	public void setFollow_count(String follow_count) {
		user.setFollow_count(follow_count);
	}

	public String getFans_count() {
		return user.getFans_count();
	}

	public void setFans_count(String fans_count) {
		user.setFans_count(fans_count);
	}

	public String getNature() {
		return user.getNature();
	}

	public void setNature(String nature) {
		user.setNature(nature);
	}

	public void setQq_avatar(String qq_avatar) {
		user.setQq_avatar(qq_avatar);
	}

	public void setSignature(String signature) {
		user.setSignature(signature);
	}

	public void setQq_nickname(String qq_nickname) {
		user.setQq_nickname(qq_nickname);
	}

	public void setQq_open_id(String qq_open_id) {
		user.setQq_open_id(qq_open_id);
	}

	public String getNickname() {
		return user.getNickname();
	}

	public void setNickname(String nickname) {
		user.setNickname(nickname);
		// Only setNickname and setAvatar notify listeners; every other setter changes the record
		// without a callback.
		notifyDataChange();
	}

	public void setSina_open_id(String sina_open_id) {
		user.setSina_open_id(sina_open_id);
	}

	public String getHobby() {
		return user.getHobby();
	}

	public void setHobby(String hobby) {
		user.setHobby(hobby);
	}

	public String getAvatar() {
		return user.getAvatar();
	}

	public void setAvatar(String avatar) {
		user.setAvatar(avatar);
		// It notifies on every call, even when the avatar is unchanged.
		notifyDataChange();
	}

	public String getProvid() {
		return user.getProvid();
	}

	public void setProvid(String provid) {
		user.setProvid(provid);
	}

	public String getCityid() {
		return user.getCityid();
	}

	public void setCityid(String cityid) {
		user.setCityid(cityid);
	}

	public String getAreaid() {
		return user.getAreaid();
	}

	public void setAreaid(String areaid) {
		user.setAreaid(areaid);
	}

	public void setUrl(String url) {
		user.setUrl(url);
	}

	public void setSina_avatar(String sina_avatar) {
		user.setSina_avatar(sina_avatar);
	}

	public void setUsr_id(String usr_id) {
		user.setUsr_id(usr_id);
	}

	public void setEmail(String email) {
		user.setEmail(email);
	}

	public void setMission(String mission) {
		user.setMission(mission);
	}

	public void setSina_nickname(String sina_nickname) {
		user.setSina_nickname(sina_nickname);
	}

	public String getCareer() {
		return user.getCareer();
	}

	public void setCareer(String career) {
		user.setCareer(career);
	}

	/**
	 * Returns the live map rather than a copy, so a caller's writes change the stored location.
	 */
	public Map<String, String> getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * Nothing in this class changes it from 0.
	 */
	public int getTodayRecommend() {
		return todayRecommend;
	}
}
