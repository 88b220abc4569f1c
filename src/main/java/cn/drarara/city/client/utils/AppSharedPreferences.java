/*
 * Wraps two Android preference files behind static helpers: appConfigInfo for general settings and
 * appConfigInfo2 for the putAppInfo and getAppInfo pair. Each file is opened from the application
 * context on first use and cached in a static field. Every write builds an editor, changes one key
 * and commits it.
 */
package cn.drarara.city.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.drarara.city.client.AppContext;

public class AppSharedPreferences {
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences appConfigSp;

	/**
	 * Exists only so getInstance can fill the static field; the object it creates is discarded.
	 */
	private AppSharedPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences("appConfigInfo",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences getInstance() {

		if (null == sharedPreferences) {
			new AppSharedPreferences(AppContext.getInstance().getAppContext());
		}
		return sharedPreferences;
	}
	private static SharedPreferences getAppConfigSp(){
		if (null == appConfigSp) {
			appConfigSp = AppContext.getInstance().getAppContext().getSharedPreferences("appConfigInfo2", Context.MODE_PRIVATE);
		}
		return appConfigSp;
	}

	public static void editorPutInt(String key, int tag) {
		SharedPreferences.Editor editor = getInstance().edit();// 获取编辑器
		editor.putInt(key, tag);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();// 提交修改
	}
	
	/**
	 * tag must not be null, because it is unboxed for putLong.
	 */
	public static void editorPutLong(String key, Long tag) {
		SharedPreferences.Editor editor = getInstance().edit();
		editor.putLong(key, tag);
		editor.commit();
	}

	public static void editorPutString(String key, String tag) {
		SharedPreferences.Editor editor = getInstance().edit();
		editor.putString(key, tag);
		editor.commit();
	}

	public static void editorPutBoolean(String key, boolean tag) {
		SharedPreferences.Editor editor = getInstance().edit();
		editor.putBoolean(key, tag);
		editor.commit();

	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getInstance().getBoolean(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return getInstance().getInt(key, defValue);
	}

	public static long getLong(String key, Long defValue) {
		return getInstance().getLong(key, defValue);
	}
	
	public static String getString(String key, String defValue) {
		return getInstance().getString(key, defValue);
	}

	public static void remove(String key) {
		SharedPreferences.Editor editor = getInstance().edit();
		editor.remove(key).commit();
	}

	/**
	 * Empties only appConfigInfo; values saved through putAppInfo in appConfigInfo2 survive.
	 */
	public static void clear() {
		SharedPreferences.Editor editor = getInstance().edit();
		editor.clear().commit();
	}
	
	public static void putAppInfo(String key, String info) {
		SharedPreferences.Editor edit = getAppConfigSp().edit();
		edit.putString(key, info);
		edit.commit();
	}
	
	public static String getAppInfo(String key) {
		// Returns null when the key was never stored.
		return getAppInfo(key, null);
	}
	
	public static String getAppInfo(String key, String def) {
		return getAppConfigSp().getString(key, def);
	}
}
