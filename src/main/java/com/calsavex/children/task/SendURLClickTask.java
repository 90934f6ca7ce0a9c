package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * URL 点击记录工具
 * 
 */
@Deprecated
public class SendURLClickTask extends BaseTask<Boolean> {
	public static final int STSTYPE_SPLASH = 1;
	public static final int STSTYPE_BANNER = 2;
	public static final int STSTYPE_WORKS_COUNT = 5;
	public static final int STSTYPE_SINGLE_CLASSWORK_BBD_COUNT = 6;
	public static final int STSTYPE_SINGLE_CLASSWORK_PLAY_COUNT = 7;
	public static final int STSTYPE_SINGLE_CLASSWORK_SHARE_COUNT = 8;
	public static final int STSTYPE_SINGLE_COURSEWARE_BBD_COUNT = 9;
	
	public static final int STSTYPE_SINGLE_COURSEWARE_TRAIN_COUNT = 11;
	public static final int STSTYPE_SINGLE_COURSEWARE_SHARE_COUNT = 12;
	public static final int STSTYPE_SINGLE_COURSEWARE_PLAY_COUNT = 19;

	public SendURLClickTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	public SendURLClickTask(Context context, BaseRequest request) {
		super(context, request);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "sts/count/sendURLClick";
	}

	/**
	 * 
	 * 
	 * @param ststype
	 *            统计类型
	 * @param key
	 *            统计关键字
	 * @param clickCount
	 *            点击次数
	 */
	public static class Request extends BaseRequest {
		public int ststype;
		public String key;
		public int clickCount;

		public Request(int ststype, String key, int clickCount) {
			this.ststype = ststype;
			this.key = key;
			this.clickCount = clickCount;
		}
	}
}
