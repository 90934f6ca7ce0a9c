package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 赠送商品
 *
 */
public class SendCommodityTask extends BaseTask<Boolean> {

	public SendCommodityTask(Context context, BaseRequest request,
						   OnTaskCompleteListener<Boolean> OnTaskCompleteListener) {
		super(context, request, OnTaskCompleteListener);
	}
	
	@Override
	protected void init() {
		super.init();
		needToast = true;
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		int returnCode = result.optInt("returnCode");
		return  returnCode == 0 ? true : false;
	}

	@Override
	protected String getApiMethodName() {
		return "status/statusHandler/sendCommodity";
	}
	
	public static class SendCommodityRequest extends BaseRequest{
		public String fromPlayerId;
		public String targetId;
		public String targetType;
		public String commodityId;
		public int incr;

		public SendCommodityRequest(String fromPlayerId, String targetId, String targetType,
				String commodityId, int incr){
			this.commodityId = commodityId;
			this.fromPlayerId = fromPlayerId;
			this.targetId = targetId;
			this.targetType = targetType;
			this.incr = incr;
		}

	}
}
