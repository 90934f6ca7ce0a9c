/*
 * Defines a task that sends the screen size of a video (width, height) and a device ip to the
 * projection/sendVideoInfo method. The request address comes from mRequestUrl, which the caller
 * sets after construction. Parsing ignores the body and yields true.
 */
package com.calsavex.children.task.projection;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class SendVideoInfoTask extends BaseTask<Boolean> {
	
	
	/**
	 * Left null until assigned by the caller; getRequesturl returns it unchanged.
	 */
	public String mRequestUrl;
	@Override
	protected void init() {
		super.init();
		needRestart = true;
	}

	public SendVideoInfoTask(Context context, BaseRequest request,
							 OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		// Any response that reaches parsing counts as success; its content is ignored.
		return true;
	}

	@Override
	protected String getRequesturl() {
		return mRequestUrl;
	}
	
	
	@Override
	protected String getApiMethodName() {
		return "projection/sendVideoInfo";
	}

	
	public static class SendVideoInfoRequest extends BaseRequest{
		public String ip;
		public int width;
		public int height;
		public SendVideoInfoRequest(String ip,int width,int height){
			this.ip = ip;
			this.width = width;
			this.height = height;
		}
	}
}
