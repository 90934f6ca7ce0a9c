package com.calsavex.children;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.application.MApplication;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.children.utils.TypefaceUtil;
import com.google.android.material.tabs.TabLayout;
import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.manager.FileDownLoadManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具方法
 */
public class Util {

	private static final String TAG = "Util";

	private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	public static String getString(int resId) {
		return AbsApplication.getInstance().getString(resId);
	}

	/** 格式化字符串资源 */
	public static String formatToStr(Context context, int resId, String value) {
		return String.format(context.getString(resId), value);
	}

	/**
	 * 数量显示：一万以下原样，一万及以上如"1.2万"
	 */
	public static String formatNumber(long number) {
		if (number < 10000) {
			return String.valueOf(number);
		}
		long tenth = number / 1000;// 以千为单位，保留一位小数
		if (tenth % 10 == 0) {
			return tenth / 10 + "万";
		}
		return tenth / 10 + "." + tenth % 10 + "万";
	}

	/** 设置字体 */
	public static void setTypeFace(TextView... views) {
		if (views == null || TypefaceUtil.ww == null) {
			return;
		}
		for (TextView view : views) {
			if (view != null) {
				view.setTypeface(TypefaceUtil.ww);
			}
		}
	}

	/** 毫秒时间按格式显示 */
	public static String timeTranser(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	public static boolean isMp3File(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return path.toLowerCase(Locale.US).endsWith(".mp3");
	}

	/** 让TabLayout的指示条和文字等宽：给每个tab设置左右边距 */
	public static void adapterTabIndicator(final TabLayout tabLayout) {
		tabLayout.post(new Runnable() {
			@Override
			public void run() {
				if (tabLayout.getChildCount() == 0 || !(tabLayout.getChildAt(0) instanceof LinearLayout)) {
					return;
				}
				LinearLayout strip = (LinearLayout) tabLayout.getChildAt(0);
				int margin = DipUtil.getIntDip(10);
				for (int i = 0; i < strip.getChildCount(); i++) {
					View tabView = strip.getChildAt(i);
					tabView.setPadding(0, 0, 0, 0);
					int textWidth = 0;
					if (tabView instanceof ViewGroup) {
						ViewGroup group = (ViewGroup) tabView;
						for (int j = 0; j < group.getChildCount(); j++) {
							if (group.getChildAt(j) instanceof TextView) {
								TextView textView = (TextView) group.getChildAt(j);
								textWidth = (int) textView.getPaint().measureText(textView.getText().toString());
							}
						}
					}
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
					if (textWidth > 0) {
						params.width = textWidth;
						params.weight = 0;
					}
					params.leftMargin = margin;
					params.rightMargin = margin;
					tabView.setLayoutParams(params);
					tabView.invalidate();
				}
			}
		});
	}

	/**
	 * 时间显示：今天/昨天/明天 HH:mm，一周内 周X HH:mm，今年 MM-dd HH:mm，其他 yyyy-MM-dd
	 */
	public static String timeTransToWeekDay(long time) {
		Calendar now = Calendar.getInstance();
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(time);
		String hourMinute = timeTranser(time, "HH:mm");
		int days = dayDiff(target, now);
		if (days == 0) {
			return "今天 " + hourMinute;
		}
		if (days == 1) {
			return "昨天 " + hourMinute;
		}
		if (days == -1) {
			return "明天 " + hourMinute;
		}
		if (days > 1 && days < 7) {
			return WEEK_DAYS[target.get(Calendar.DAY_OF_WEEK) - 1] + " " + hourMinute;
		}
		if (target.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return timeTranser(time, "MM-dd HH:mm");
		}
		return timeTranser(time, "yyyy-MM-dd");
	}

	/** now 比 target 晚的天数（按日历日） */
	private static int dayDiff(Calendar target, Calendar now) {
		Calendar a = (Calendar) target.clone();
		Calendar b = (Calendar) now.clone();
		for (Calendar c : new Calendar[]{a, b}) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24d * 3600 * 1000));
	}

	/** 毫秒时间字符串按 timeTransToWeekDay 显示，不是数字时原样返回 */
	public static String timeWeekDay(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		try {
			return timeTransToWeekDay(Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/** 作业的开始/截止时间 */
	public static String getWorkDetailDate(long time) {
		return timeTranser(time, "yyyy-MM-dd HH:mm");
	}

	/** 时长显示 mm:ss，超过一小时 HH:mm:ss */
	public static String timeParse(long duration) {
		long seconds = duration / 1000;
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/** "yyyy-MM-dd HH:mm:ss"（或"yyyy-MM-dd"、毫秒数）转为日期，无法解析时为当前时间 */
	public static Date getStringToDate(String time) {
		if (!TextUtils.isEmpty(time)) {
			String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
			for (String pattern : patterns) {
				try {
					return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
				} catch (ParseException e) {
					// 试下一个格式
				}
			}
			try {
				return new Date(Long.parseLong(time.trim()));
			} catch (NumberFormatException e) {
				LogUtil.e(TAG, "getStringToDate: " + time);
			}
		}
		return new Date();
	}

	/**
	 * 取视频第一帧作为封面，按给定高度缩放后保存
	 *
	 * @return 封面路径，失败时为null
	 */
	public static String generateVideoPath(String videoPath, int height) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap frame = null;
		try {
			retriever.setDataSource(videoPath);
			frame = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			LogUtil.e(TAG, "generateVideoPath: " + e);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// ignore
			}
		}
		if (frame == null) {
			return null;
		}
		if (height > 0 && frame.getHeight() > height) {
			int width = frame.getWidth() * height / frame.getHeight();
			Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(width, 1), height, true);
			if (scaled != frame) {
				frame.recycle();
				frame = scaled;
			}
		}
		File dir = new File(MApplication.getInstance().getUploadCoursewareCover());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File cover = new File(dir, new File(videoPath).getName() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(cover);
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return cover.getPath();
		} catch (Exception e) {
			LogUtil.e(TAG, "generateVideoPath: " + e);
			return null;
		} finally {
			frame.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/** 下载视频并加入系统相册 */
	public static void SaveVideoToLocal(String url) {
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showErrorToast(getString(R.string.download_fail));
			return;
		}
		if (LogUtil.downOriginalVideo && url.endsWith("-1.mp4")) {
			url = url.replace("-1.mp4", ".mp4");
		}
		FileDownLoadManager.download(url, false, new FileDownLoadManager.DownloadObserver() {
			@Override
			public void onDownloadStart(String url, long startSize) {
				super.onDownloadStart(url, startSize);
				ToastUtil.showOkToast(getString(R.string.video_downloading));
			}

			@Override
			public void onDownloadFinish(String url, File file) {
				MediaScannerConnection.scanFile(AbsApplication.getInstance(), new String[]{file.getPath()},
						new String[]{"video/mp4"}, null);
				ToastUtil.showOkToast(getString(R.string.video_download_success));
			}

			@Override
			public void onDownloadFail(String url, int errorCode, String errorMsg) {
				ToastUtil.showErrorToast(getString(R.string.download_fail));
			}
		});
	}

	/** 下载图片并保存到系统相册 */
	public static void SavePictureToLocal(String url) {
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showErrorToast(getString(R.string.download_fail));
			return;
		}
		FileDownLoadManager.download(url, new FileDownLoadManager.DownloadObserver() {
			@Override
			public void onDownloadFinish(String url, File file) {
				FileUtil.saveImageToSystemAlbum(file);// 保存后提示结果
			}

			@Override
			public void onDownloadFail(String url, int errorCode, String errorMsg) {
				ToastUtil.showErrorToast(getString(R.string.download_fail));
			}
		});
	}
}
