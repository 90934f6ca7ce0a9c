/*
 * Keeps an in-memory history of log messages for one tag, echoes each to Android logcat, and can
 * render or dump that history filtered by a minimum level. The five level methods all funnel into
 * doLog, which formats the message, stamps it with the current time and appends a LogItem. getLogs
 * turns the stored items into text lines, and writeLogToFile writes those lines to a UTF-8 file.
 */
package com.lorvalio.ysmplayer.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SimpleLogUtil {
	
	public static final int LEVEL_DEBUG = 0;
	public static final int LEVEL_INFO = 1;
	public static final int LEVEL_WARN = 2;
	public static final int LEVEL_ERROR = 3;
	public static final int LEVEL_FATAL = 4;
	
	/**
	 * Items are kept in call order; 100 is only the starting capacity, and no method removes
	 * entries.
	 */
	private List<LogItem> logs = new ArrayList<LogItem>(100);
	
	private String tag = "";
	
	public SimpleLogUtil(String tag) {
		this.tag = tag;
	}
	
	public List<String> getLogs(int level) {
		int len = logs.size();
		List<String> list = new ArrayList<String>(len);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		for (int i=0; i<len; i++) {
			LogItem log = logs.get(i);
			// Keeps items at or above the given level, so LEVEL_WARN (2) yields WARN, ERROR and
			// FATAL items, and LEVEL_DEBUG yields every item.
			if (log.getLevel() >= level) {
				// Produces a millisecond timestamp in the default time zone, then the level name,
				// the tag and the message.
				String str = String.format("%s [%s][%s] %s", df.format(new Date(log.getCreateTime())), log.getLevelString(), tag, log.getContent());
				list.add(str);
			}
		}
		return list;
	}
	
	public void writeLogToFile(String filePath, int level) {
		File file = new File(filePath);
		OutputStreamWriter os = null;
		try {
			// FileOutputStream replaces any existing file; failures such as a missing directory
			// are only printed, so the caller gets no signal.
			os = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
			List<String> logs = getLogs(level);
			for (int i=0; i<logs.size(); i++) {
				os.write(logs.get(i) + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// os stays null when opening the file failed, so it is closed only if it was created.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	private void doLog(int level, String format, Object... args) {
		String content = null;
		try {
			// If the format string does not match the arguments, String.format throws and the
			// message is dropped: it is neither stored nor sent to logcat.
			content = String.format(format, args);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		logs.add(new LogItem(level, content, System.currentTimeMillis()));
		// Every level is sent to logcat at debug priority; the level only affects the stored item.
		Log.d(tag, content);
	}
	
	/**
	 * 调试
	 * @param format
	 * @param args
	 */
	public void debug(String format, Object... args) {
		doLog(LEVEL_DEBUG, format, args);
	}
	
	/**
	 * 信息
	 * @param format
	 * @param args
	 */
	public void info(String format, Object... args) {
		doLog(LEVEL_INFO, format, args);
	}
	
	/**
	 * 警告
	 * @param format
	 * @param args
	 */
	public void warn(String format, Object... args) {
		doLog(LEVEL_WARN, format, args);
	}
	
	/**
	 * 错误
	 * @param format
	 * @param args
	 */
	public void error(String format, Object... args) {
		doLog(LEVEL_ERROR, format, args);
	}
	
	/**
	 * 致命
	 * @param format
	 * @param args
	 */
	public void fatal(String format, Object... args) {
		doLog(LEVEL_FATAL, format, args);
	}
	

	class LogItem {
		int level;
		String content;
		long createTime;

		public LogItem(int level, String content, long createTime) {
			super();
			this.setLevel(level);
			this.setContent(content);
			this.setCreateTime(createTime);
		}

		public int getLevel() {
			return level;
		}
		
		public String getLevelString() {
			// Values outside the five constants are labelled "DEBUG", but getLogs still filters
			// them by their numeric value.
			switch (level) {
			case LEVEL_DEBUG:
				return "DEBUG";
			case LEVEL_INFO:
				return "INFO";
			case LEVEL_ERROR:
				return "ERROR";
			case LEVEL_WARN:
				return "WARN";
			case LEVEL_FATAL:
				return "FATAL";
			default:
				return "DEBUG";
			}
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}
	}
}
