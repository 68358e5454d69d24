/*
 * Saves app settings and the signed-in user's cached profile in one private SharedPreferences
 * file, and keeps a few process-wide values in static memory. Every accessor is static and takes a
 * Context. It loads the file named by PREF_NAME into the shared chopstick field, then either reads
 * one key with a fixed default or writes it through an Editor that it commits straight away. The
 * contact, message and call-log backup schedules share one set of methods, which pick one of three
 * key groups by a flag string. setAllSelfProfile and getAllSelfProfile move a Profile in and out
 * of eight keys that the single-field accessors also use, and the reading-book map and volatile
 * fields are never written to the file.
 */
package com.mobile.chopstick.portal.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.mobile.chopstick.portal.data.Profile;
import com.mobile.chopstick.portal.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only holder with no instance state; all persisted data goes through the file named by
 * PREF_NAME, so it needs a Context on every call.
 */
public class SharedPreference {
	
	/**
	 * The string values of these KEY_ constants are the names under which data sits on the device,
	 * so changing a value orphans whatever was saved under the old name.
	 */
	private static String PREF_NAME = "chopstick";
	private static String KEY_FIRST_LAUNCH = "hasfirshlaunch";
	private static String KEY_FIRST_UPLOAD = "hasfirshupload";
	private static String KEY_HASLOGIN = "haslogin";
	private static String KEY_AUTOLOGIN = "loginAuto";
	private static String KEY_REMPWD = "rememberPwd";
	
	private static String KEY_USERNAME = "username";
	private static String KEY_MAIL = "mailId";
	private static String KEY_TOKEN = "token";
	private static String KEY_PWD = "pwd";
	private static String KEY_HEAD_URL = "headUrl";
	private static String KEY_GENDER = "gender";
	private static String KEY_PHONENUMBER = "phoneNumber";
	private static String KEY_ATTENTIONS = "attentions";
	private static String KEY_FANS = "fans";
	private static String KEY_MAILS = "mails";
	private static String KEY_SHARES = "shares";
	private static String KEY_READING_HABIT = "reading_habit";
	private static String KEY_FOOTSIE = "footsie";
	private static String KEY_EBOOK_NOTIFICATION = "ebook_notification";
	
	/**
	 * Pair with getLastestEbook/setLastestEbook and getLastestMobileNews/setLastestMobileNews,
	 * which store plain strings defaulting to empty.
	 */
	private static String KEY_LASTEST_EBOOK = "lastestEbook";
	private static String KEY_LASTEST_MOBILENEWS = "lastestMobilenews";
	
	/**
	 * Public selector values passed as the flag argument of the auto-backup methods; matching uses
	 * equals, so any string with the same content selects the same key group.
	 */
	public static String FLAG_CONTACT = "contact";
	public static String FLAG_MESSAGE = "message";
	public static String FLAG_CALLOG = "callog";
	
	private static String KEY_PREURL = "preUrl";
	
	/**
	 * Each of the three backup kinds has its own five keys (on/off, hour, minute, repeat,
	 * password), so the three schedules are stored independently.
	 */
	private static String KEY_CONTACT_ISSET = "autoContactIsSet";
	private static String KEY_CONTACT_HOUR = "autoContactHour";
	private static String KEY_CONTACT_MINUTE = "autoContactMinute";
	private static String KEY_CONTACT_REPEAT = "autoContactRepeat";
	private static String KEY_CONTACT_PWD = "autoContactPwd";
	
	private static String KEY_MESSAGE_ISSET = "autoMessageIsSet";
	private static String KEY_MESSAGE_HOUR = "autoMessageHour";
	private static String KEY_MESSAGE_MINUTE = "autoMessageMinute";
	private static String KEY_MESSAGE_REPEAT = "autoMessageRepeat";
	private static String KEY_MESSAGE_PWD = "autoMessagePwd";
	
	private static String KEY_CALLOG_ISSET = "autoCallogIsSet";
	private static String KEY_CALLOG_HOUR = "autoCallogHour";
	private static String KEY_CALLOG_MINUTE = "autoCallogMinute";
	private static String KEY_CALLOG_REPEAT = "autoCallogRepeat";
	private static String KEY_CALLOG_PWD = "autoCallogPwd";
	
	/**
	 * Both activity flags default to true when never written, unlike the login flags, which
	 * default to false.
	 */
	private static String KEY_ACTIVITY_REPEAT = "activityRepeat";
	private static String KEY_ACTIVITY_EXIST = "activityExist";
	
	/**
	 * Maps a mail value to the ebook id last read; kept only in memory, so it empties when the
	 * process restarts and is not tied to the preferences file.
	 */
	private static Map<String ,String> userEbookReadedAtLastestLogout = new HashMap<String,String>();
	/**
	 * Public process-wide flags held only in memory; a new process starts them at their initial
	 * values.
	 */
	public static volatile boolean canRefreshView = false;
	public static volatile boolean isShakeBroken = false;
	/**
	 * volatile covers only the field reference; items added to or removed from the list go
	 * straight to the ArrayList.
	 */
	public static volatile List<String> deletedIds = new ArrayList<String>();
	/**
	 * Reassigned at the start of every accessor, so each method always works on the handle it
	 * fetched itself rather than on one cached earlier.
	 */
	private static SharedPreferences chopstick;
	
	/**
	 * 接收推送的开关Ebook
	 * @param mContext
	 * @return
	 */
	public static boolean IsEbookNotification(Context mContext){
		
		// MODE_PRIVATE limits the file to this app, and the same PREF_NAME is used by every method
		// here, so all keys live in a single file.
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so ebook push notifications are on until the user switches them off.
		boolean isNotification = chopstick.getBoolean(KEY_EBOOK_NOTIFICATION, true);
		return isNotification;
	}
	/**
	 * 保存推送开关Ebook
	 * @param mContext
	 * @param isNotification
	 */
	public static void setIsEbookNotification(Context mContext,boolean isNotification){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putBoolean(KEY_EBOOK_NOTIFICATION, isNotification);
		// commit writes synchronously on the calling thread; its boolean result is discarded here
		// and in every other setter.
		edit.commit();
	}
	/**
	 * 设置前台用户退出时最后阅读的图书
	 * @param mail
	 * @param ebookUUid
	 */
	public static void setUserLastestReadingBook(String mail, String ebookUUid){
		// Overwrites any earlier entry for the same mail, so only the most recent book per mail is
		// kept.
		if( userEbookReadedAtLastestLogout != null){
			userEbookReadedAtLastestLogout.put(mail, ebookUUid);
		}
	}
	
	/**
	 * 前台用户启动时获取最后阅读的图书
	 * @param mail
	 * @return 
	 */
	public static String getDirectUserLastestReadingBook(String mail){
		// Returns null both when mail was never recorded and when it was recorded with a null id;
		// HashMap also accepts a null mail as a key.
		return ( userEbookReadedAtLastestLogout != null && userEbookReadedAtLastestLogout.containsKey(mail) && userEbookReadedAtLastestLogout.get(mail) != null ) 
				? userEbookReadedAtLastestLogout.get(mail) : null ;
		
	}
	
	/**
	 * 应用程序是否是第一次启动，是则引导教程界面，否则直接进入主界面
	 * @param mContext
	 * @return
	 */
	public static boolean IsFirstLaunch(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A missing key reads as true, so a fresh install counts as a first launch until
		// setIsFirstLaunch stores false.
		boolean hasfirstLaunch = chopstick.getBoolean(KEY_FIRST_LAUNCH, true);
		return hasfirstLaunch;
	}
	/**
	 * 设置应用程序是否是第一次启动标志的值
	 * @param mContext
	 * @param firstLaunch
	 */
	public static void setIsFirstLaunch(Context mContext, boolean firstLaunch){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putBoolean(KEY_FIRST_LAUNCH, firstLaunch);
		edit.commit();
	}
	
	/**
	 * 应用程序(这台手机上的该应用)是否第一次上传通讯录、通话记录、短信
	 * @param mContext
	 * @return
	 */
	public static boolean IsFirstUpload(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean isfirstUpload = chopstick.getBoolean(KEY_FIRST_UPLOAD, true);
		return isfirstUpload;
	}
	/**
	 * 设置应用程序(这台手机上的该应用)是否第一次上传通讯录、通话记录、短信标志的值
	 * @param mContext
	 * @param isfirstUpload
	 */
	public static void setIsFirstUpload(Context mContext, boolean isfirstUpload){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putBoolean(KEY_FIRST_UPLOAD, isfirstUpload);
		edit.commit();
	}
	
	/**
	 * 用户是否已登录
	 * @param mContext
	 * @return
	 */
	public static boolean isHasLogin(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Missing key reads as false, so the user counts as logged out until setHasLogin(true) is
		// committed.
		boolean hasLogin = chopstick.getBoolean(KEY_HASLOGIN, false);
		return hasLogin;
	}
	
	/**
	 * 设置用户是否已登录标志的值
	 * @param mContext
	 * @param hasLogin
	 */
	public static void setHasLogin(Context mContext, boolean hasLogin){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putBoolean(KEY_HASLOGIN, hasLogin);
		edit.commit();
	}
	
	/**
	 * Both this flag and rememberPwd default to false and are stored apart from the has-login
	 * flag, so each must be set on its own.
	 */
	public static boolean isAutoLogin(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean autoLogin = chopstick.getBoolean(KEY_AUTOLOGIN, false);
		return autoLogin;
	}
	
	public static void setAutoLogin(Context mContext, boolean autoLogin){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putBoolean(KEY_AUTOLOGIN, autoLogin);
		edit.commit();
	}
	
	/**
	 * Only the flag is stored here; the password itself is kept under a separate key by setPwd.
	 */
	public static boolean isRememberPwd(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean rememberPwd = chopstick.getBoolean(KEY_REMPWD, false);
		return rememberPwd;
	}
	
	public static void setRememberPwd(Context mContext, boolean rememberPwd){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putBoolean(KEY_REMPWD, rememberPwd);
		edit.commit();
	}
	
	/**
	 * Returns an empty string rather than null when no name has been saved; the same default
	 * applies in getAllSelfProfile.
	 */
	public static String getUserName(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		String userName = chopstick.getString(KEY_USERNAME, "");
		return userName;
	}
	
	public static void setUserName(Context mContext, String userName){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_USERNAME, userName);
		edit.commit();
	}
	
	public static String getMail(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String mail = chopstick.getString(KEY_MAIL, "");
		return mail;
	}
	
	public static void setMail(Context mContext, String mail){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_MAIL, mail);
		edit.commit();
	}
	
	//未保存token时返回空串的MD5
	public static String getUserToken(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The fallback token is computed by CommonUtil on every call where no token is stored, so
		// callers always get a string value and never null from a missing key.
		String token = chopstick.getString(KEY_TOKEN, CommonUtil.getMD5Str(""));
		return token;
	}
	
	/**
	 * Storing null here through putString removes the key, and getUserToken then falls back to its
	 * computed default.
	 */
	public static void setUserToken(Context mContext, String token){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_TOKEN, token);
		edit.commit();
	}
	
	public static String getPwd(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String pwd = chopstick.getString(KEY_PWD, "");
		return pwd;
	}
	
	public static void setPwd(Context mContext, String pwd){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_PWD, pwd);
		edit.commit();
	}
	
	public static String getHeadUrl(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String headUrl = chopstick.getString(KEY_HEAD_URL, "");
		return headUrl;
	}
	
	public static void setHeadUrl(Context mContext, String headUrl){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_HEAD_URL, headUrl);
		edit.commit();
	}
	
	public static String getGender(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Gender is stored as a string and reads as "1" when unset; getAllSelfProfile uses the
		// same default, so the two must be changed together.
		String gender = chopstick.getString(KEY_GENDER, "1");
		return gender;
	}
	
	public static void setGender(Context mContext, String gender){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_GENDER, gender);
		edit.commit();
	}
	
	public static String getPhoneNumber(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String phoneNumber = chopstick.getString(KEY_PHONENUMBER, "");
		return phoneNumber;
	}
	
	public static void setPhoneNumber(Context mContext, String phoneNumber){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_PHONENUMBER, phoneNumber);
		edit.commit();
	}
	
	/**
	 * The four counters (attentions, fans, mails, shares) are kept as strings and each defaults to
	 * "0"; the setter for this one is named setAttention.
	 */
	public static String getAttentions(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String attentions = chopstick.getString(KEY_ATTENTIONS, "0");
		return attentions;
	}
	
	public static void setAttention(Context mContext, String attentions){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_ATTENTIONS, attentions);
		edit.commit();
	}
	
	public static String getFans(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String fans = chopstick.getString(KEY_FANS, "0");
		return fans;
	}
	
	public static void setFans(Context mContext, String fans){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_FANS, fans);
		edit.commit();
	}
	
	public static String getMails(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String mails = chopstick.getString(KEY_MAILS, "0");
		return mails;
	}
	
	public static void setMails(Context mContext, String mails){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_MAILS, mails);
		edit.commit();
	}
	
	public static String getShares(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String shares = chopstick.getString(KEY_SHARES, "0");
		return shares;
	}
	
	public static void setShares(Context mContext, String shares){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_SHARES, shares);
		edit.commit();
	}
	
	/**
	 * Writes eight profile fields in one Editor and one commit, so they are stored together; mail,
	 * token and password keys are left untouched. profile must not be null.
	 */
	public static void setAllSelfProfile(Context mContext, Profile profile){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_HEAD_URL, profile.getHeadUrl());
		edit.putString(KEY_USERNAME, profile.getUserName());
		edit.putString(KEY_GENDER, profile.getGender());
		edit.putString(KEY_PHONENUMBER, profile.getPhoneNumber());
		edit.putString(KEY_ATTENTIONS, profile.getAttention_num());
		edit.putString(KEY_FANS, profile.getFun_num());
		edit.putString(KEY_MAILS, profile.getPrivatemail_num());
		edit.putString(KEY_SHARES, profile.getShared_num());
		// Values returned as null by the Profile getters remove their keys, so a later read falls
		// back to that key's default.
		edit.commit();
	}
	
	/**
	 * Builds a new Profile from the same keys and defaults as the single-field getters, so a field
	 * never saved comes back as "" or "0", and gender as "1".
	 */
	public static Profile getAllSelfProfile(Context mContext){
		Profile profile = new Profile();
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		profile.setHeadUrl(chopstick.getString(KEY_HEAD_URL, ""));
		profile.setUserName(chopstick.getString(KEY_USERNAME, ""));
		profile.setGender(chopstick.getString(KEY_GENDER, "1"));
		profile.setPhoneNumber(chopstick.getString(KEY_PHONENUMBER, ""));
		profile.setAttention_num(chopstick.getString(KEY_ATTENTIONS, "0"));
		profile.setFun_num(chopstick.getString(KEY_FANS, "0"));
		profile.setPrivatemail_num(chopstick.getString(KEY_MAILS, "0"));
		profile.setShared_num(chopstick.getString(KEY_SHARES, "0"));
		
		return profile;
	}
	
	/**
	 * Stored as an opaque string with an empty default; nothing here checks or parses it.
	 */
	public static String getLastestEbook(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String lastestEbook = chopstick.getString(KEY_LASTEST_EBOOK, "");
		return lastestEbook;
	}
	
	public static void setLastestEbook(Context mContext, String lastestEbook){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_LASTEST_EBOOK, lastestEbook);
		edit.commit();
	}
	
	public static String getLastestMobileNews(Context mContext){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String lastestMobileNews = chopstick.getString(KEY_LASTEST_MOBILENEWS, "");
		return lastestMobileNews;
	}
	
	public static void setLastestMobileNews(Context mContext, String lastestMobileNews){
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_LASTEST_MOBILENEWS, lastestMobileNews);
		edit.commit();
	}
	
	/**
	 * flag must not be null, since flag.equals is called on it. An unknown flag matches no branch
	 * and the commit then changes nothing.
	 */
	public static void setAutoBackup(Context context, String flag, boolean status){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		// Example: setAutoBackup(ctx, FLAG_MESSAGE, true) skips this branch, stores true under
		// KEY_MESSAGE_ISSET and leaves the contact and call-log settings unchanged.
		if(flag.equals(FLAG_CONTACT)){
			edit.putBoolean(KEY_CONTACT_ISSET, status);
		}else if(flag.equals(FLAG_MESSAGE)){
			edit.putBoolean(KEY_MESSAGE_ISSET, status);
		}else if(flag.equals(FLAG_CALLOG)){
			edit.putBoolean(KEY_CALLOG_ISSET, status);
		}
		// Committed even when no branch matched, which then writes an empty edit.
		edit.commit();
	}
	
	/**
	 * Returns false for an unknown flag as well as for a known flag that was never set, so callers
	 * cannot tell the two apart.
	 */
	public static boolean isAutoBackup(Context context, String flag){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean status = false;
		if(flag.equals(FLAG_CONTACT)){
			status = chopstick.getBoolean(KEY_CONTACT_ISSET, false);
		}else if(flag.equals(FLAG_MESSAGE)){
			status = chopstick.getBoolean(KEY_MESSAGE_ISSET, false);
		}else if(flag.equals(FLAG_CALLOG)){
			status = chopstick.getBoolean(KEY_CALLOG_ISSET, false);
		}
		return status;
	}
	
	/**
	 * Same flag dispatch as setAutoBackup: one password key per backup kind, and an unknown flag
	 * stores nothing.
	 */
	public static void setAutoBackupPwd(Context context, String flag, String pwd){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		if(flag.equals(FLAG_CONTACT)){
			edit.putString(KEY_CONTACT_PWD, pwd);
		}else if(flag.equals(FLAG_MESSAGE)){
			edit.putString(KEY_MESSAGE_PWD, pwd);
		}else if(flag.equals(FLAG_CALLOG)){
			edit.putString(KEY_CALLOG_PWD, pwd);
		}
		edit.commit();
	}
	
	/**
	 * Returns an empty string for an unknown flag or an unset password.
	 */
	public static String getAutoBackupPwd(Context context, String flag){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String pwd = "";
		if(flag.equals(FLAG_CONTACT)){
			pwd = chopstick.getString(KEY_CONTACT_PWD, "");
		}else if(flag.equals(FLAG_MESSAGE)){
			pwd = chopstick.getString(KEY_MESSAGE_PWD, "");
		}else if(flag.equals(FLAG_CALLOG)){
			pwd = chopstick.getString(KEY_CALLOG_PWD, "");
		}
		return pwd;
	}
	
	/**
	 * The repeat value is stored as given with no range check; its meaning is left to the callers.
	 */
	public static void setAutoBackupRepeat(Context context, String flag, int repeat){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		if(flag.equals(FLAG_CONTACT)){
			edit.putInt(KEY_CONTACT_REPEAT, repeat);
		}else if(flag.equals(FLAG_MESSAGE)){
			edit.putInt(KEY_MESSAGE_REPEAT, repeat);
		}else if(flag.equals(FLAG_CALLOG)){
			edit.putInt(KEY_CALLOG_REPEAT, repeat);
		}
		edit.commit();
	}
	
	/**
	 * Reads 0 both when no repeat was saved and when the flag matches none of the three constants.
	 */
	public static int getAutoBackupRepeat(Context context, String flag){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int repeat = 0;
		if(flag.equals(FLAG_CONTACT)){
			repeat = chopstick.getInt(KEY_CONTACT_REPEAT, 0);
		}else if(flag.equals(FLAG_MESSAGE)){
			repeat = chopstick.getInt(KEY_MESSAGE_REPEAT, 0);
		}else if(flag.equals(FLAG_CALLOG)){
			repeat = chopstick.getInt(KEY_CALLOG_REPEAT, 0);
		}
		return repeat;
	}
	
	/**
	 * Minute and hour go in separate keys, so a full schedule takes one setAutoBackupHour and one
	 * setAutoBackupMinute call per kind; neither setter checks the range.
	 */
	public static void setAutoBackupMinute(Context context, String flag, int minute){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		if(flag.equals(FLAG_CONTACT)){
			edit.putInt(KEY_CONTACT_MINUTE, minute);
		}else if(flag.equals(FLAG_MESSAGE)){
			edit.putInt(KEY_MESSAGE_MINUTE, minute);
		}else if(flag.equals(FLAG_CALLOG)){
			edit.putInt(KEY_CALLOG_MINUTE, minute);
		}
		edit.commit();
	}
	
	/**
	 * The value read before the branches is what gets returned when flag is none of the three
	 * constants.
	 */
	public static int getAutoBackupMinute(Context context, String flag){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int minute = chopstick.getInt(KEY_CONTACT_MINUTE, 0);
		if(flag.equals(FLAG_CONTACT)){
			minute = chopstick.getInt(KEY_CONTACT_MINUTE, 0);
		}else if(flag.equals(FLAG_MESSAGE)){
			minute = chopstick.getInt(KEY_MESSAGE_MINUTE, 0);
		}else if(flag.equals(FLAG_CALLOG)){
			minute = chopstick.getInt(KEY_CALLOG_MINUTE, 0);
		}
		return minute;
	}
	
	/**
	 * Example: setAutoBackupHour(ctx, FLAG_CALLOG, 22) together with setAutoBackupMinute(ctx,
	 * FLAG_CALLOG, 30) stores 22 and 30 under the call-log keys only.
	 */
	public static void setAutoBackupHour(Context context, String flag, int hour){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		if(flag.equals(FLAG_CONTACT)){
			edit.putInt(KEY_CONTACT_HOUR, hour);
		}else if(flag.equals(FLAG_MESSAGE)){
			edit.putInt(KEY_MESSAGE_HOUR, hour);
		}else if(flag.equals(FLAG_CALLOG)){
			edit.putInt(KEY_CALLOG_HOUR, hour);
		}
		edit.commit();
	}
	
	/**
	 * Returns 0 for an unset hour or an unknown flag, which is the same value as a real midnight
	 * setting.
	 */
	public static int getAutoBackupHour(Context context, String flag){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		int hour = 0;
		if(flag.equals(FLAG_CONTACT)){
			hour = chopstick.getInt(KEY_CONTACT_HOUR, 0);
		}else if(flag.equals(FLAG_MESSAGE)){
			hour = chopstick.getInt(KEY_MESSAGE_HOUR, 0);
		}else if(flag.equals(FLAG_CALLOG)){
			hour = chopstick.getInt(KEY_CALLOG_HOUR, 0);
		}
		return hour;
	}
	
	/**
	 * Stores the string as given; getPreUrl returns an empty string until this has been called.
	 */
	public static void setPreUrl(Context context, String urlStr){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putString(KEY_PREURL, urlStr);
		edit.commit();
	}
	
	public static String getPreUrl(Context context){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String urlStr = chopstick.getString(KEY_PREURL, "");
		return urlStr;
	}
	
	/**
	 * status is a boxed Boolean, so passing null throws NullPointerException when it is unboxed
	 * for putBoolean.
	 */
	public static void setActivityRepeat(Context context, Boolean status){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		// Auto-unboxing happens here; the same applies in setActivityExist.
		edit.putBoolean(KEY_ACTIVITY_REPEAT, status);
		edit.commit();
	}
	
	/**
	 * Defaults to true when never written, so the first read after install reports true.
	 */
	public static boolean isActivityRepeat(Context context){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// getBoolean returns a primitive that is boxed into status and unboxed again on return, so
		// null can never come out of this method.
		Boolean status = chopstick.getBoolean(KEY_ACTIVITY_REPEAT, true);
		return status;
	}
	
	/**
	 * Same null rule as setActivityRepeat: a null status fails on unboxing instead of being
	 * stored.
	 */
	public static void setActivityExist(Context context, Boolean status){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putBoolean(KEY_ACTIVITY_EXIST, status);
		edit.commit();
	}
	
	public static boolean isActivityExist(Context context){
		chopstick = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Boolean status = chopstick.getBoolean(KEY_ACTIVITY_EXIST, true);
		return status;
	}
	/**
	 * 阅读习惯推送通知
	 * @param mContext
	 * @return
	 */
	public static boolean IsRedingHabitNotification(Context mContext) {
		// Defaults to true, like the ebook and footsie switches, so reading-habit notifications
		// are on until turned off.
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean isNotification = chopstick.getBoolean(KEY_READING_HABIT, true);
		return isNotification;
	}
	/**
	 * 设置阅读习惯推送通知
	 * @param mContext
	 * @param isNotification
	 */
	public static void setRedingHabitNotification(Context mContext,boolean isNotification) {
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putBoolean(KEY_READING_HABIT, isNotification);
		edit.commit();
	}
	/**
	 * 脚印推送通知
	 * @param mContext
	 * @return
	 */
	public static boolean getFootsieNotification(Context mContext) {
		// Despite the get prefix, this reads the same kind of boolean switch as
		// IsRedingHabitNotification, and it also defaults to true.
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		boolean isNotification = chopstick.getBoolean(KEY_FOOTSIE, true);
		return isNotification;
	}
	/**
	 * 设置脚印推送通知
	 * @param mContext
	 * @param isNotification
	 */
	public static void setFootsieNotification(Context mContext,boolean isNotification) {
		// Writes only the footsie switch; the ebook and reading-habit switches keep their own keys
		// and are not affected.
		chopstick = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor edit = chopstick.edit();
		edit.putBoolean(KEY_FOOTSIE, isNotification);
		edit.commit();
	}
}
