/*
 * Defines a request-sending task that posts QR-code projection data (target ip, a random value, a
 * course URL and a socket port) to the projection/sendQRCodeInfo method and reports success as a
 * plain true. The caller must set url on the task before it runs, because getRequesturl returns
 * that field unchanged.
 */
package com.calsavex.children.task.projection;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class SendQRCodeInfoProjectionTask extends BaseTask<Boolean> {

	@Override
	protected void init() {
		super.init();
		needToast = true;
	}

	public SendQRCodeInfoProjectionTask(Context context, BaseRequest request,
										OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}
	
	
	/**
	 * Not set by the constructor, so it stays null until the caller assigns it; getRequesturl
	 * hands it to the base task as the request address.
	 */
	public String url;

	@Override
	protected String getRequesturl() {
		return url;
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		// The response body is not read: any response that reaches parsing yields true.
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "projection/sendQRCodeInfo";
	}

	public static class SendQRCodeInfoProjectionRequest extends BaseRequest{
		
		public String random;
		public String courseUrl;
		public String ip;
		/**
		 * Built once when the request is created by turning Constants.SOCKET_PORT into its decimal
		 * string form.
		 */
		public String port = Constants.SOCKET_PORT+"";
		
		public SendQRCodeInfoProjectionRequest(String ip,String random,String courseUrl){
			this.ip = ip;
			this.random = random;
			this.courseUrl = courseUrl;
		}
	}
}
