/*
 * Sends a commodity from one player to a target through the status handler endpoint and reports
 * success as a Boolean. init keeps the base setup and then sets needToast.
 */
package com.calsavex.children.task.classwork;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class SendCommodityTask extends BaseTask<Boolean> {

	public static class SendCommodityRequest extends BaseRequest{
		
		public String fromPlayerId;
		public String targetId;
		public int targetType;
		public int incr;
		
		/**
		 * All four values are stored as given with no range check, so a zero or negative incr is
		 * passed on unchanged.
		 */
		public SendCommodityRequest(String fromPlayerId, String targetId, int targetType, int incr) {
			this.fromPlayerId = fromPlayerId;
			this.targetId = targetId;
			this.targetType = targetType;
			this.incr = incr;
		}
	}
	
	public SendCommodityTask(Context context, SendCommodityRequest request, OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		// Success is assumed for any response that reaches the parser.
		return true;
	}

	@Override
	protected void init() {
		super.init();
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "status/statusHandler/sendCommodity";
	}
}
