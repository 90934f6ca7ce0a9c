package com.calsavex.children.utils;

import android.util.Log;

import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.util.PreferencesUtil;

/**
 * 日志开关，设置页连点可打开（保存在配置中）
 */
public class LogUtil {

	private static final String TAG = "children";

	/** 是否输出日志 */
	public static boolean needLog = readSetting("needLog");
	/** 下载作品时下载原视频（去掉"-1"后缀） */
	public static boolean downOriginalVideo = readSetting("downOriginalVideo");

	private static boolean readSetting(String key) {
		if (AbsApplication.getInstance() == null) {
			return false;
		}
		return PreferencesUtil.readBoolean(key, false);
	}

	public static void i(String tag, String msg) {
		if (needLog) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (needLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/** 错误日志总是输出 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
}
