/*
 * Keeps the logged-in user's profile in two places at once: a private SharedPreferences file named
 * "user" and the static mUserInfo object, with an auto-login flag in a separate "settings" file.
 * Writes go through resetUserInfo or refreshUserInfo. Each first removes keys through
 * clearUserInfo, then lets updateUserInfo copy every non-empty field of the incoming UserInfo into
 * both the file and mUserInfo. readUserInfo returns mUserInfo once it exists. Otherwise it builds
 * a new object from the file, but only when the stored verCode is at least USER_SP_VERCODE, and
 * older or unversioned files are deleted. mUserInfo is assigned only inside updateUserInfo, so
 * until the first save each read builds a separate object.
 */
package com.galdarix.shuizhidao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.galdarix.shuizhidao.vo.AppSettings;
import com.galdarix.shuizhidao.vo.UserInfo;

import java.io.File;

/**
 * 用户信息是由本地文件和内存变量共同来管理的
 */
public class PersistHelper {

	/** SharedPreferences数据版本号，低于此版本的历史用户数据会被废弃 */
	private static final int USER_SP_VERCODE = 2;
	
	/** 当前登录用户详细信息 */
	private static UserInfo mUserInfo;
	/** 当前登录用户头像 */
	private static Bitmap mUserAvatar;
	
	/** 保存APP基本设置,如是否自动登录 */
	public static void saveAppSettings(Context context, AppSettings appSettings){
		// Nothing is written when either argument is null.
		if(context==null||appSettings==null){return;}
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		// isAutoLogin returns an object that may be null, and a null leaves any stored auto_login
		// value as it was.
		if(appSettings.isAutoLogin()!=null){
			editor.putBoolean("auto_login", appSettings.isAutoLogin());
		}		
		editor.commit();
	}
	
	/** 读取缓存中的APP基本设置 */
	public static AppSettings readAppSettings(Context context){
		AppSettings appSettings = null;
		// Returns null only when context is null; otherwise auto_login reads as true until false
		// has been saved.
		if(context!=null){
			appSettings = new AppSettings();
			SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
			appSettings.setAutoLogin(sp.getBoolean("auto_login", true));//默认是自动登录
		}
		return appSettings;
	}
	
	/** 用户登陆成功后，调用该函数，保存用户信息数据 */
	public static void saveUserInfo(Context context, UserInfo userInfo) {
		// Null arguments are ignored; otherwise this takes the full reset path, which removes
		// stored phone and password before writing the new values.
		if(context==null||userInfo==null){return;}
		resetUserInfo(context, userInfo);
	}
	
	/** 保留本地的手机号和密码，刷新其余用户信息 */
	public static void refreshUserInfo(Context context, UserInfo userInfo) {
		// Clearing with remainInfo true keeps mobilePhone, password, token and verCode in the
		// file, so the stored phone and password survive when userInfo leaves them empty.
		clearUserInfo(context,true);
		updateUserInfo(context, userInfo);
	}
	/** 清除全部用户信息后保存新的用户信息 */
	public static void resetUserInfo(Context context, UserInfo userInfo) {
		// Clearing with remainInfo false also removes verCode. If mUserInfo is still null, the
		// read inside updateUserInfo then treats the file as outdated, deletes it and starts from
		// a blank UserInfo.
		clearUserInfo(context,false);
		updateUserInfo(context, userInfo);
	}
	/** 将UserInfo中非空的属性保存到本地文件和内存中 */
	private static void updateUserInfo(Context context, UserInfo userInfo) {
		if(context==null||userInfo==null){return;}
		// This is the only place mUserInfo is assigned; from here on readUserInfo returns this
		// same object.
		if(mUserInfo==null){
			mUserInfo = readUserInfo(context);//冷启动后先读本地文件，保留未更新的字段
		}
		
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putInt("verCode", USER_SP_VERCODE);	//只要是保存就写入数据版本号
		
		mUserInfo.setUserTag(1);//标记为已登录
		
		// Every field below follows one rule: only a non-null, non-empty value is written to both
		// the editor and mUserInfo. An empty string therefore never blanks a field, and blanking
		// has to go through clearUserInfo.
		if(userInfo.getMobilePhone()!=null&&!userInfo.getMobilePhone().equals("")){
			editor.putString("mobilePhone", userInfo.getMobilePhone());
			mUserInfo.setMobilePhone(userInfo.getMobilePhone());
		}
		if(userInfo.getPassword()!=null&&!userInfo.getPassword().equals("")){
			editor.putString("password", userInfo.getPassword());
			mUserInfo.setPassword(userInfo.getPassword());
		}
		
		
		if(userInfo.getLocation()!=null&&!userInfo.getLocation().equals("")){
			editor.putString("location", userInfo.getLocation());
			mUserInfo.setLocation(userInfo.getLocation());
		}
		if(userInfo.getInterest()!=null&&!userInfo.getInterest().equals("")){
			editor.putString("interest", userInfo.getInterest());
			mUserInfo.setInterest(userInfo.getInterest());
		}
		if(userInfo.getLstar()!=null&&!userInfo.getLstar().equals("")){
			editor.putString("lstar", userInfo.getLstar());
			mUserInfo.setLstar(userInfo.getLstar());
		}
		
		if(userInfo.getIsPush()!=null&&!userInfo.getIsPush().equals("")){
			editor.putString("isPush", userInfo.getIsPush());
			mUserInfo.setIsPush(userInfo.getIsPush());
		}
		if(userInfo.getIsap()!=null&&!userInfo.getIsap().equals("")){
			editor.putString("isap", userInfo.getIsap());
			mUserInfo.setIsap(userInfo.getIsap());
		}
		
		if(userInfo.getUserId()!=null&&!userInfo.getUserId().equals("")){
			editor.putString("userId", userInfo.getUserId());
			mUserInfo.setUserId(userInfo.getUserId());
		}
		if(userInfo.getId()!=null&&!userInfo.getId().equals("")){
			editor.putString("id", userInfo.getId());
			mUserInfo.setId(userInfo.getId());
		}
		if(userInfo.getUserKey()!=null&&!userInfo.getUserKey().equals("")){
			editor.putString("userKey", userInfo.getUserKey());
			mUserInfo.setUserKey(userInfo.getUserKey());
		}
		if(userInfo.getBrowser()!=null&&!userInfo.getBrowser().equals("")){
			editor.putString("browser", userInfo.getBrowser());
			mUserInfo.setBrowser(userInfo.getBrowser());
		}
		if(userInfo.getActivitiSync()!=null&&!userInfo.getActivitiSync().equals("")){
			editor.putString("activitiSync", userInfo.getActivitiSync());
			mUserInfo.setActivitiSync(userInfo.getActivitiSync());
		}
		if(userInfo.getRealName()!=null&&!userInfo.getRealName().equals("")){
			editor.putString("realName", userInfo.getRealName());
			mUserInfo.setRealName(userInfo.getRealName());
		}
		if(userInfo.getUserName()!=null&&!userInfo.getUserName().equals("")){
			editor.putString("userName", userInfo.getUserName());
			mUserInfo.setUserName(userInfo.getUserName());
		}
		if(userInfo.getStatus()!=null&&!userInfo.getStatus().equals("")){
			editor.putString("status", userInfo.getStatus());
			mUserInfo.setStatus(userInfo.getStatus());
		}
		if(userInfo.getSignature()!=null&&!userInfo.getSignature().equals("")){
			editor.putString("signature", userInfo.getSignature());
			mUserInfo.setSignature(userInfo.getSignature());
		}
		if(userInfo.getPoint()!=null&&!userInfo.getPoint().equals("")){
			editor.putString("point", userInfo.getPoint());
			mUserInfo.setPoint(userInfo.getPoint());
		}
		
		if(userInfo.getOfficePhone()!=null&&!userInfo.getOfficePhone().equals("")){
			editor.putString("officePhone", userInfo.getOfficePhone());
			mUserInfo.setOfficePhone(userInfo.getOfficePhone());
		}
		if(userInfo.getSignatureFile()!=null&&!userInfo.getSignatureFile().equals("")){
			editor.putString("signatureFile", userInfo.getSignatureFile());
			mUserInfo.setSignatureFile(userInfo.getSignatureFile());
		}
		if(userInfo.getEmail()!=null&&!userInfo.getEmail().equals("")){
			editor.putString("email", userInfo.getEmail());
			mUserInfo.setEmail(userInfo.getEmail());
		}
		
		if(userInfo.getNickName()!=null&&!userInfo.getNickName().equals("")){
			editor.putString("nickName", userInfo.getNickName());
			mUserInfo.setNickName(userInfo.getNickName());
		}
		if(userInfo.getSex()!=null&&!userInfo.getSex().equals("")){
			editor.putString("sex", userInfo.getSex());
			mUserInfo.setSex(userInfo.getSex());
		}
		if(userInfo.getBirthday()!=null&&!userInfo.getBirthday().equals("")){
			editor.putString("birthday", userInfo.getBirthday());
			mUserInfo.setBirthday(userInfo.getBirthday());
		}
		if(userInfo.getAddress()!=null&&!userInfo.getAddress().equals("")){
			editor.putString("address", userInfo.getAddress());
			mUserInfo.setAddress(userInfo.getAddress());
		}
		if(userInfo.getSupport()!=null&&!userInfo.getSupport().equals("")){
			editor.putString("support", userInfo.getSupport());
			mUserInfo.setSupport(userInfo.getSupport());
		}
		if(userInfo.getFlavor()!=null&&!userInfo.getFlavor().equals("")){
			editor.putString("flavor", userInfo.getFlavor());
			mUserInfo.setFlavor(userInfo.getFlavor());
		}
		if(userInfo.getCooking()!=null&&!userInfo.getCooking().equals("")){
			editor.putString("cooking", userInfo.getCooking());
			mUserInfo.setCooking(userInfo.getCooking());
		}
		if(userInfo.getArea()!=null&&!userInfo.getArea().equals("")){
			editor.putString("area", userInfo.getArea());
			mUserInfo.setArea(userInfo.getArea());
		}
		if(userInfo.getSignatureText()!=null&&!userInfo.getSignatureText().equals("")){
			editor.putString("signatureText", userInfo.getSignatureText());
			mUserInfo.setSignatureText(userInfo.getSignatureText());
		}
		if(userInfo.getBaiduid()!=null&&!userInfo.getBaiduid().equals("")){
			editor.putString("baiduid", userInfo.getBaiduid());
			mUserInfo.setBaiduid(userInfo.getBaiduid());
		}
		if(userInfo.getChannelid()!=null&&!userInfo.getChannelid().equals("")){
			editor.putString("channelid", userInfo.getChannelid());
			mUserInfo.setChannelid(userInfo.getChannelid());
		}
		if(userInfo.getFsCount()!=null&&!userInfo.getFsCount().equals("")){
			editor.putString("fsCount", userInfo.getFsCount());
			mUserInfo.setFsCount(userInfo.getFsCount());
		}
		if(userInfo.getGzCount()!=null&&!userInfo.getGzCount().equals("")){
			editor.putString("gzCount", userInfo.getGzCount());
			mUserInfo.setGzCount(userInfo.getGzCount());
		}
		if(userInfo.getZpCount()!=null&&!userInfo.getZpCount().equals("")){
			editor.putString("zpCount", userInfo.getZpCount());
			mUserInfo.setZpCount(userInfo.getZpCount());
		}
		if(userInfo.getScCount()!=null&&!userInfo.getScCount().equals("")){
			editor.putString("scCount", userInfo.getScCount());
			mUserInfo.setScCount(userInfo.getScCount());
		}
		if(userInfo.getPmCount()!=null&&!userInfo.getPmCount().equals("")){
			editor.putString("pmCount", userInfo.getPmCount());
			mUserInfo.setPmCount(userInfo.getPmCount());
		}
		if(userInfo.getDzCount()!=null&&!userInfo.getDzCount().equals("")){
			editor.putString("dzCount", userInfo.getDzCount());
			mUserInfo.setDzCount(userInfo.getDzCount());
		}
		// All puts, including verCode, go to disk together in this synchronous commit; mUserInfo
		// has already been changed in memory before it.
		editor.commit();
	}
	/** 获取存在缓存中的UserInfo 完整信息 */
	public static UserInfo readUserInfo(Context context) {
		// A null context returns null.
		UserInfo userInfo=null;
		if(context!=null){
			if(mUserInfo!=null){//如果内存中有数据，直接返回内存中的
				userInfo = mUserInfo;
			}else{
				userInfo = new UserInfo();
				SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
				// A missing verCode reads as 0, so a file never stamped by updateUserInfo counts
				// as outdated. The result is then a new UserInfo with nothing set on it here.
				if(checkVerIsNew(sp,USER_SP_VERCODE)==false){					
					delUserInfoFile(context);//删除SP文件
				}else{
					userInfo.setUserTag(1);//默认是自动登录
					userInfo.setId(sp.getString("id", null));
					userInfo.setMobilePhone(sp.getString("mobilePhone", null));
					userInfo.setPassword(sp.getString("password", null));
					userInfo.setLocation(sp.getString("location", null) );
					
					userInfo.setInterest(sp.getString("interest", null) );
					userInfo.setLstar(sp.getString("lstar", null) );
					userInfo.setIsPush(sp.getString("isPush", null) );
					userInfo.setIsap(sp.getString("isap", null) );
					
					userInfo.setUserId(sp.getString("userId", null));
					userInfo.setUserKey(sp.getString("userKey", null));
					userInfo.setBrowser(sp.getString("browser", null));
					userInfo.setActivitiSync(sp.getString("activitiSync", null));
					// realName here, and nickName through signatureText below, default to an empty
					// string when absent; every other field defaults to null.
					userInfo.setRealName(sp.getString("realName", ""));
					userInfo.setUserName(sp.getString("userName", null));
					
					userInfo.setStatus(sp.getString("status", null));
					userInfo.setSignature(sp.getString("signature", null));
					userInfo.setPoint(sp.getString("point", null));
					userInfo.setOfficePhone(sp.getString("officePhone", null));
					
					userInfo.setSignatureFile(sp.getString("signatureFile", null));
					userInfo.setEmail(sp.getString("email", null));
					
					userInfo.setNickName(sp.getString("nickName", ""));
					userInfo.setSex(sp.getString("sex", ""));
					userInfo.setBirthday(sp.getString("birthday", ""));	
					userInfo.setAddress(sp.getString("address", ""));
					userInfo.setSupport(sp.getString("support", ""));
					userInfo.setFlavor(sp.getString("flavor", ""));
					userInfo.setCooking(sp.getString("cooking", ""));
					userInfo.setArea(sp.getString("area", ""));
					userInfo.setSignatureText(sp.getString("signatureText",""));
					
					userInfo.setBaiduid(sp.getString("baiduid", null));
					userInfo.setChannelid(sp.getString("channelid", null));
					userInfo.setFsCount(sp.getString("fsCount", null));
					userInfo.setGzCount(sp.getString("gzCount", null));
					userInfo.setZpCount(sp.getString("zpCount", null));
					userInfo.setScCount(sp.getString("scCount", null));
					
					userInfo.setPmCount(sp.getString("pmCount", null));
					userInfo.setDzCount(sp.getString("dzCount", null));
				}
			}
		}
		// An object built from the file is not stored in mUserInfo, so each call before the first
		// save reads the file again and returns a new object.
		return userInfo;
	}
	/** 清除用户信息 */
	public static void clearUserInfo(Context context){		
		// Full clear that also drops phone, password, token and verCode.
		clearUserInfo(context,false);
	}
	/** 清除用户信息  是否保留 手机号密码*/
	public static void clearUserInfo(Context context, boolean remainInfo){	
		// context is used without a null check, so a null context throws NullPointerException
		// here.
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();	
		if(remainInfo==false){//如果不保留token,password就清除
			editor.remove("token").remove("mobilePhone").remove("password").remove("verCode");
			if(mUserInfo!=null){
				// Only a full clear marks the user as logged out; with remainInfo true, userTag
				// keeps its value.
				mUserInfo.setUserTag(0);//标记为未登录
				mUserInfo.setId(null);
				mUserInfo.setMobilePhone(null);
				mUserInfo.setPassword(null);
			}
		}
		// Removes every key that updateUserInfo writes except mobilePhone, password and verCode,
		// which only the branch above removes.
		editor.remove("id")
		.remove("userKey")
		.remove("browser")
		.remove("activitiSync")
		.remove("realName")
		.remove("userName")
		
		.remove("status")
		.remove("signature")
		.remove("point")
		.remove("officePhone")
		
		.remove("signatureFile")
		.remove("email")
		.remove("nickName")
		.remove("sex")
		.remove("birthday")		
		
		.remove("address")
		.remove("support")
		.remove("flavor")
		.remove("cooking")
		.remove("area")
		.remove("signatureText")
		.remove("baiduid")		
		.remove("channelid")
		
		.remove("fsCount")
		.remove("gzCount")
		.remove("zpCount")
		.remove("scCount")
		.remove("userId")
		.remove("pmCount")
		.remove("dzCount")
		.remove("isap")
		
		.remove("isPush")
		.remove("lstar")
		.remove("interest")
		.remove("location")
		;
		editor.commit();
		// The in-memory copy is cleared to match the file, with fields set to null rather than the
		// empty-string defaults readUserInfo uses. The object itself stays in place, so
		// readUserInfo keeps returning it instead of reading the file again.
		if(mUserInfo!=null){
			mUserInfo.setId(null);
			if(remainInfo==false){//保留时手机号和密码不清除
				mUserInfo.setMobilePhone(null);
				mUserInfo.setPassword(null);
			}
			
			mUserInfo.setLocation(null);
			
			mUserInfo.setInterest(null);
			mUserInfo.setLstar(null);
			mUserInfo.setIsap(null);
			mUserInfo.setUserId(null);
			
			mUserInfo.setUserKey(null);
			mUserInfo.setBrowser(null);
			mUserInfo.setActivitiSync(null);
			mUserInfo.setRealName(null);
			mUserInfo.setUserName(null);
			
			mUserInfo.setStatus(null);
			mUserInfo.setSignature(null);
			mUserInfo.setPoint(null);
			mUserInfo.setOfficePhone(null);
			mUserInfo.setSignatureFile(null);
			
			mUserInfo.setEmail(null);
			mUserInfo.setNickName(null);
			mUserInfo.setSex(null);
			mUserInfo.setBirthday(null);
			
			mUserInfo.setAddress(null);
			mUserInfo.setSupport(null);
			mUserInfo.setFlavor(null);
			mUserInfo.setCooking(null);
			mUserInfo.setArea(null);			
			mUserInfo.setSignatureText(null);			
			mUserInfo.setBaiduid(null);
			mUserInfo.setChannelid(null);
			
			mUserInfo.setFsCount(null);
			mUserInfo.setGzCount(null);
			mUserInfo.setZpCount(null);
			mUserInfo.setScCount(null);			
			
			mUserInfo.setPmCount(null);
			mUserInfo.setDzCount(null);
			mUserInfo.setIsPush(null);
		}		
	}
	
	// 删除SP文件
	public static boolean delUserInfoFile(Context context){
		// Returns true only when user.xml existed under the app's shared_prefs directory; a null
		// context or a missing file returns false without touching anything.
		if(context!=null){
			File sp = new File(context.getApplicationInfo().dataDir+"/shared_prefs","user.xml");
			if(sp.exists()){
				context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();//内存中的缓存一并清除
				// Deleting after the clearing commit removes the file that commit writes.
				// mUserInfo is not touched, so a copy already in memory still answers
				// readUserInfo.
				sp.delete();return true;
			}
		}
		return false;
	}
	// 验证缓存SP文件版本是否正常
	private static boolean checkVerIsNew(SharedPreferences sp, int verCodeNew){
		// A file with no verCode key reads as 0. With USER_SP_VERCODE at 2, a stored 1 gives
		// false, and a stored 2 or higher gives true.
		int verCode = sp.getInt("verCode", 0);	//用户文件版本号
		if(verCode<verCodeNew){
			return false;//需要删除旧版本文件，让新版本重新走登录流程
		}else{
			return true;
		}	
	}
}
