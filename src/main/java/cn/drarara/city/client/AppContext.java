/*
 * Application subclass that acts as a process-wide hub reached through getInstance(). onCreate
 * stores the instance, installs the crash handler, initializes UrlUtils, checks the network,
 * restores the logged-in user from the "user" preference and registers with JPush. Login state
 * lives in appUser and is mirrored in UrlUtils.UUID and the stored "user" JSON.
 * loadAppUser(String), exit and the attachment methods keep these in step, then re-send the push
 * alias and tags or fire APPEvent notifications. It also holds a string map for passing data
 * between screens, a stack of activities added by callers, and an offset clock set through
 * setSysTime and setStartTime.
 */
package cn.drarara.city.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.drarara.city.client.entity.AppUserDto;
import cn.drarara.city.client.entity.Attachment;
import cn.drarara.city.client.entity.BaseObject;
import cn.drarara.city.client.event.APPEvent;
import cn.drarara.city.client.event.APPEventManager;
import cn.drarara.city.client.exception.UnCeHandler;
import cn.drarara.city.client.utils.ANSI99MacUtils;
import cn.drarara.city.client.utils.AppSharedPreferences;
import cn.drarara.city.client.utils.CommUtil;
import cn.drarara.city.client.utils.UrlUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class AppContext extends Application {

	public static final String TAG = "appClient";

	/**
	 * 应用程序唯一标识的类
	 */
	private static AppContext instance;

	/**
	 * 用户登录信息对象
	 */
	private AppUserDto appUser;

	/**
	 * 管理所有的栈Activity
	 */
	private Stack<Activity> activityStack = null;

	/**
	 * Set in onCreate before initJpushParam runs, because getChannelCode reads manifest meta-data
	 * through it.
	 */
	private Context appContext = null;

	/**
	 * Local and server reference times for getNowTime. Both start at 0, so until they are set
	 * getNowTime returns the plain local clock.
	 */
	private long startTime = 0;

	private long sysTime = 0;

	/**
	 * Created in onCreate and emptied on exit. setData, getData and removeData use it without a
	 * null check, so they rely on onCreate having run and onTerminate not having run.
	 */
	private Map<String, String> mapData;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getInstance() works for any code reached from the init steps that
		// follow.
		instance = this;
		// Installed before the remaining setup so an exception thrown there reaches UnCeHandler.
		Thread.setDefaultUncaughtExceptionHandler(new UnCeHandler(this));
		mapData = new HashMap<>();
		activityStack = new Stack<>();
		appContext = getApplicationContext();
		// 系统配置
		UrlUtils.init(appContext);
		// 判断是否有网络
		CommUtil.checkNet(appContext);
		// 登录
		loadAppUser();
		// 推送
		initJpushParam();
	}

	/**
	 * 当应用程序终止的时候调用
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		finishAllActivity();
		activityStack = null;
		if (mapData != null) {
			mapData.clear();
			mapData = null;
		}
		appContext = null;
		appUser = null;
		UrlUtils.UUID = "";
	}

	/**
	 * 获得当前应用程序的实例
	 */
	public static AppContext getInstance() {
		return instance;
	}

	public Context getAppContext() {
		return getInstance().appContext;
	}

	private void initJpushParam() {
		//还要设置tag
		JPushInterface.setDebugMode(UrlUtils.isDebug());
		JPushInterface.init(this);
		setAliasAndTag();
	}

	/**
	 * The base tags "drarara" and "channel_<code>" are always sent; the alias and the sex and
	 * userType tags are added only while a user is loaded. Tags the push library rejects are
	 * filtered out before setTags.
	 */
	private void setAliasAndTag(){
		Set<String> tags = new HashSet<String>();
		tags.add("drarara");
		tags.add("channel_" + this.getChannelCode());
		if(appUser != null){
			// The alias is "u_" plus the user's token, so each login points the alias at the
			// current token.
			JPushInterface.setAlias(this,0,"u_" + appUser.getToken());
			tags.add("sex_" + appUser.getAppUser().getSex());
			tags.add("userType_" + appUser.getAppUser().getUserType());
		}
		tags = JPushInterface.filterValidTags(tags);
		JPushInterface.setTags(this,0,tags);
	}

	/**
	 * 获得当前系统时间
     */
	public long getNowTime(){
		// Shifts the local clock by the server offset. If startTime=1000 was recorded when server
		// time sysTime=5000 arrived, a local reading of 1300 yields 5300.
		return System.currentTimeMillis() - startTime + sysTime;
	}

	public void setSysTime(long sysTime){
		this.sysTime = sysTime;
	}

	public void setStartTime(long startTime){
		this.startTime = startTime;
	}

	public String getChannelCode(){
		// Falls back to "drarara" when the manifest has no CHANNEL meta-data.
		String code =  getMetaData("CHANNEL");
		if(code == null){
			code = "drarara";
		}
		return code;
	}

	/**
	 * 获取AndroidManifest 的数值
	 * @param key
     */
	public String getMetaData(String key){
		try {
			// Any exception, including a missing metaData bundle, is logged and gives a null
			// return, the same as an absent key.
			ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(
					appContext.getPackageName(), PackageManager.GET_META_DATA);
			Object obj = appInfo.metaData.get(key);
			if (obj != null)
				return obj.toString();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return null;
	}


	/**
	 * 获得设备的唯一标识
	 */
	public String deviceId() {
		// Fast path without locking. The value is read again inside synchronized(this) so two
		// threads cannot both create and store different ids.
		String deviceId = AppSharedPreferences.getAppInfo("deviceId");
		if (deviceId == null) {
			synchronized (this) {
				deviceId = AppSharedPreferences.getAppInfo("deviceId");
				if (deviceId == null) {
					TelephonyManager tm = (TelephonyManager) appContext
							.getSystemService(Context.TELEPHONY_SERVICE);
					// When the telephony id is null, a key from ANSI99MacUtils.createWorkKey is
					// used instead. Either value is persisted, so later calls return it from
					// preferences.
					deviceId = tm.getDeviceId();
					if (deviceId == null) {
						deviceId = ANSI99MacUtils.createWorkKey();
						AppSharedPreferences.putAppInfo("deviceId", deviceId);
					} else{
						AppSharedPreferences.putAppInfo("deviceId", deviceId);
					}
				}
			}
		}
		return deviceId;
	}

	// ---------用户登录和退出------------
	public AppUserDto getAppUserDto() {
		return appUser;
	}

	/**
	 * 用户登录，加载用户登录信息
	 */
	private void loadAppUser() {
		String user = AppSharedPreferences.getString("user", null);
		// A missing or blank "user" entry leaves appUser null, meaning no one is logged in.
		if (user != null && !"".equals(user.trim())) {
			AppUserDto appUser = BaseObject.formJson(user, AppUserDto.class);
			UrlUtils.UUID = appUser.getAppUser().getId();
			this.appUser = appUser;
		}
	}

	/**
	 * 用户登录，加载登录信息
	 *
	 * @return boolean
	 */
	public boolean loadAppUser(String json) {
		boolean loadSuccess = false;
		// Null or blank input returns false and leaves the stored user untouched. Otherwise the
		// JSON replaces the "user" preference, is parsed, sets UrlUtils.UUID to the user id, and
		// push alias and tags are re-sent for the new user.
		if (json != null && !"".equals(json.trim())) {
			AppSharedPreferences.remove("user");
			AppSharedPreferences.editorPutString("user", json);
			appUser = BaseObject.formJson(json, AppUserDto.class);
			UrlUtils.UUID = appUser.getAppUser().getId();
			setAliasAndTag();
			loadSuccess = true;
		}
		return loadSuccess;
	}

	/**
	 * Order matters here. appUser is cleared before the logout event so listeners see no user, and
	 * setAliasAndTag then sends only the base tags before the alias is deleted.
	 */
	public void exit() {
		AppSharedPreferences.remove("user");
		UrlUtils.UUID = "";
		appUser = null;
		AppSharedPreferences.clear();
		if (mapData != null) {
			mapData.clear();
		}
        // 发消息，通知登出
		APPEventManager.getInstance().notifyListeners(APPEvent.EVENT_LOGOUT);
		setAliasAndTag();
		JPushInterface.deleteAlias(this,0);
	}

	/**
	 * 加载用户头像
	 */
	public void loadAttachment(String json) {
		if (appUser != null) {
			Attachment attachment = BaseObject.formJson(json, Attachment.class);
			appUser.setLogLogin(attachment);
			// Persists appUser.toString() under "user", which loadAppUser later parses with
			// formJson to restore the session.
			AppSharedPreferences.editorPutString("user", appUser.toString());
			// 发消息
			APPEventManager.getInstance().notifyListeners(APPEvent.EVENT_USER_HEAD);
		}
	}

	public void updateAttachment(String headImg) {
		if (appUser != null) {
			Attachment attachment = appUser.getLogLogin();
			// A user without an attachment gets a new one tied to the user's id before the URL is
			// set.
			if (attachment == null) {
				attachment = new Attachment();
				attachment.setUserId(appUser.getAppUser().getId());
				appUser.setLogLogin(attachment);
			}
			attachment.setAttachmentUrl(headImg);
			AppSharedPreferences.editorPutString("user", appUser.toString());
			// 发消息
			APPEventManager.getInstance().notifyListeners(APPEvent.EVENT_USER_HEAD);
		}
	}
	
	
	public void setData(String key,String value){
		mapData.put(key, value);
	}
	
	public String getData(String key){
		// Returns null both for absent keys and for keys stored with a null value.
		return mapData.containsKey(key)?mapData.get(key):null;
	}
	
	public String removeData(String key){
		return mapData.containsKey(key)?mapData.remove(key):null;
	}

	/**
	 * 管理Activity
	 */
	public void addActivity(Activity activity) {
		// Recreates the stack if onTerminate set it to null.
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	public Activity getLastActivity() {
		return (activityStack == null || activityStack.size() == 0) ? null
				: activityStack.get(activityStack.size() - 1);
	}

	public int getActivityCount() {
		return activityStack == null ? 0 : activityStack.size();
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		if (activityStack != null) {
			int size = activityStack.size();
			// Finishes every tracked activity from oldest to newest, then empties the stack.
			for (int i = 0; i < size; i++) {
				if (activityStack.get(i) != null) {
					activityStack.get(i).finish();
				}
			}
			activityStack.clear();
		}
	}

	public void finishActivity() {
		// Acts on the most recently added activity. lastElement throws NoSuchElementException when
		// the stack is empty.
		Activity activity = activityStack.lastElement();
		finishActivity(activity);
	}

	public void finishActivity(int resultcode) {
		Activity activity = activityStack.lastElement();
		// The result code is set before finishing so it is delivered to the activity that started
		// this one.
		activity.setResult(resultcode);
		finishActivity(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Activities not in the stack are neither removed nor finished.
			if (activityStack.contains(activity)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}
}
