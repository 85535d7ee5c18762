/*
 * Reads and writes the user's strings in the app-private preferences file "fenmevel", so they
 * outlive the screen that stored them.
 */
package cn.net.fenmevel.util;

import android.content.Context;

/**
 * 保存在本机的用户信息
 */
public class AppUtil {
	private static final String PREFS_NAME = "fenmevel";

	/** 读取保存的值，未保存时为"" */
	public static String GetPropertyValue(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	/** 保存值 */
	public static void SetPropertyValue(Context context, String key, String value) {
		// commit writes synchronously, so the value is readable at once; a null value removes the
		// key and Get then returns "".
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
