/*
 * Holds app-wide constants and file paths under the external storage root, plus one-shot flags
 * kept in a private SharedPreferences file named by the package name followed by "config". The
 * thumbnail and image paths both extend the root path, so changing the root moves both.
 * isFirstEnter and isShowHelp each return true once and then false, because the first call stores
 * its flag; isFirstEnterPending reads the same flag without storing it.
 */
package com.melsatra.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class NVAppConfig {
	
	
	/**APP缓存的路径*/
	private static final String APP_RES_ROOT_NAME = "netvue";
	
	public static final String MC_BUCKETNAME_1="mynetvue-motioncapture-us";
	/**UCID—客户唯一标示*/
	public static final String UCID ="YOUR_UCID";
	
	/**GCM 的 sender id*/
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**APP_RES_ROOT根路径*/
	public static final String ROOT = new StringBuilder(Environment.getExternalStorageDirectory().getPath())
																	.append("/")
																	.append(APP_RES_ROOT_NAME).append("/").toString();
	/**缩略图路径*/
	public static final String THUMB_PATH = new StringBuilder(ROOT).append("thumb/").toString();
	/**imageCapure路径*/
	public static final String IMAGE_PATH = new StringBuilder(ROOT).append("image/").toString();
	
	
	/**
	 * 判断程序是否是第一次运行
	 */
	public static boolean isFirstEnter(Context context) {
		// Starts true and is cleared only when the stored flag is already set.
		boolean isFirstEnter = true;
		SharedPreferences share = context.getSharedPreferences(context.getPackageName()+"config", Context.MODE_PRIVATE);
		// A missing key reads as false, so the first call stores true and returns true, and every
		// later call returns false; commit writes synchronously before returning.
		if (!share.getBoolean("isEnter", false)) {
			share.edit().putBoolean("isEnter", true).commit();
		} else {
			isFirstEnter = false;
		}
		return isFirstEnter;
	}	

	/**
	 * Whether isFirstEnter would still answer true, without setting the flag.
	 */
	public static boolean isFirstEnterPending(Context context) {
		SharedPreferences share = context.getSharedPreferences(context.getPackageName()+"config", Context.MODE_PRIVATE);
		// Reads the flag without writing it, so it stays true until isFirstEnter has been called
		// once.
		return !share.getBoolean("isEnter", false);
	}
	
	/**
	 * 判断是否第一次显示帮助
	 */
	public static boolean isShowHelp(Context context) {
		boolean showHelp = true;
		SharedPreferences share = context.getSharedPreferences(context.getPackageName()+"config", Context.MODE_PRIVATE);
		// Uses its own key, so the help flag is independent of the first-run flag.
		if (!share.getBoolean("isShowHelp", false)) {
			share.edit().putBoolean("isShowHelp", true).commit();
		} else {
			showHelp = false;
		}
		return showHelp;
	}	
	

}
