package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 页面事件
 * 
 *
 */
public class SendEventCountTask extends BaseTask<Boolean>{

	public SendEventCountTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	public SendEventCountTask(Context context, BaseRequest request) {
		super(context, request);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "sts/2d/count/sendEventCount";
	}

	/**
	 * 
	 * 
	 * @param ststype
	 *            统计类型
	 * @param stskey2d1
	 *            统计关键字1
	 * @param stskey2d2
	 *            统计关键字2
	 */
	public static class Request extends BaseRequest {
		public String ststype;
		public String stskey2d1;
		public String stskey2d2;
		
		public Request(String ststype, String stskey2d1, String stskey2d2) {
			this.ststype = ststype;
			this.stskey2d1 = stskey2d1;
			this.stskey2d2 = stskey2d2;
		}
	}
}
