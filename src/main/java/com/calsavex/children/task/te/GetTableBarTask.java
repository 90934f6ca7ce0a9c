/*
 * Requests the tab-bar configuration from te/common/getIOSRedesignTabBarChildhood and passes the
 * raw response back as a string, leaving interpretation to the caller. It sets needLast and
 * needRestart after the base initialisation.
 */
package com.calsavex.children.task.te;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 获取tablebar
 */
public class GetTableBarTask extends BaseTask<String> {

	public GetTableBarTask(Context context, BaseRequest request,
			OnTaskCompleteListener<String> listener) {
		super(context, request, listener);
	}

	@Override
	protected String praseJson(JSONObject json) throws Throwable {
		// The whole response object is serialized, including fields outside items, so the listener
		// receives the complete JSON text.
		return json.toString();
	}

	@Override
	protected void init() {
		super.init();
		needLast = true;
		needRestart = true;
	}

	@Override
	protected String getApiMethodName() {
		return "te/common/getIOSRedesignTabBarChildhood";
	}

	public static class GetTableBarRequest extends BaseRequest {
		public String version;
		/**
		 * A fixed value sent with every request unless the caller changes the field.
		 */
		public String appServerType = "2";

		public GetTableBarRequest(String version) {
			super();
			this.version = version;
		}

	}
}
