package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 发送播放记录
 * 
 */
@Deprecated
public class SendPlayTask extends BaseTask<Boolean> {

	public SendPlayTask(Context context, BaseRequest request) {
		super(context, request);
	}

	public SendPlayTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "exercise/exerciseHandler/play";
	}

	/**
	 * 
	 * ststype 无意义 stskey 课件 ID createdBy 当前课件所属的 IP
	 */
	public static class SendPlayRequest extends BaseRequest {
		public String ststype;
		public String stskey;
		public String createdBy;

		public SendPlayRequest(String ststype, String stskey, String createdBy) {
			this.ststype = ststype;
			this.stskey = stskey;
			this.createdBy = createdBy;
		}
	}
}
