package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 记录二维码登录 task
 *
 */
public class RecordQRCodeTask extends BaseTask<Boolean> {

	public RecordQRCodeTask(Context context, BaseRequest request,
						 OnTaskCompleteListener<Boolean> OnTaskCompleteListener) {
		super(context, request, OnTaskCompleteListener);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		JSONObject obj = result.optJSONObject("items");
		if(obj != null) {
			int status = obj.optInt("status");
			return status == 1 ? true : false;
		}
		return false;
	}
	
	@Override
	protected void init() {
		super.init();
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "login/userHandler/recordQRCode";
	}
	
	public static class RecordQRCodeRequest extends BaseRequest{
		public String playerId;
		public String deviceId;
		public String random;
		public int type;

		public RecordQRCodeRequest(String playerId, String deviceId, String random, int type){
			this.playerId = playerId;
			this.deviceId = deviceId;
			this.random = random;
			this.type = type;
		}
	}
}
