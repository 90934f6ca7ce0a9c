package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class SendReportTask extends BaseTask<Boolean> {

	public SendReportTask(Context context, BaseRequest request,
						  OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		return true;
	}
	
	@Override
	protected void init() {
		super.init();
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "report/reportHandler/sendReport";
	}

	public static class SendReportRequest extends BaseRequest {
		public String reportInfo;
		public String otherInfo;


		public SendReportRequest(String reportInfo, String otherInfo) {
			this.reportInfo = reportInfo;
			this.otherInfo = otherInfo;
		}
	}
}
