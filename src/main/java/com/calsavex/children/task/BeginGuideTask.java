/*
 * Sends the begin-guide request to a courseware handler path and reports true for any response
 * that reaches parsing, without reading any field of it.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class BeginGuideTask extends BaseTask<Boolean> {

    /**
     * The request body comes entirely from the BaseRequest passed in, and the listener receives
     * the Boolean result.
     */
    public BeginGuideTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> listener) {
        super(context, request, listener);
    }

    public BeginGuideTask(Context context, BaseRequest request) {
        super(context, request);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    @Override
    protected String getApiMethodName() {
        return "courseWare/courseWareHandler/beginGuide";
    }
}
