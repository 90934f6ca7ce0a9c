/*
 * Renames a device box. The request carries the device id and the new name, and praseJson returns
 * true for any parsed response.
 */
package com.calsavex.children.task.myMsgHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 修改box名字
 */
public class UpdateBoxNameTask extends BaseTask<Boolean> {

    /**
     * getApiMethodName returns this public field, so any assignment to it changes the endpoint the
     * task reports.
     */
    public String url = "family/myMsg/updateBoxName";

	/**
	 * Accepts only an UpdateBoxNameRequest.
	 */
	public UpdateBoxNameTask(Context context, UpdateBoxNameRequest request,
			 OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

    @Override
    protected String getApiMethodName() {
        return url;
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    public static final class UpdateBoxNameRequest extends BaseRequest {

        public String deviceId;

        public String name;

        public UpdateBoxNameRequest(String deviceId, String name){
            this.deviceId = deviceId;
            this.name = name;
        }

    }


}
