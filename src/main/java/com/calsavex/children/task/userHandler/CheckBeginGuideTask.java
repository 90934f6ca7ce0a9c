/*
 * Asks "courseWare/courseWareHandler/checkBeginGuide" for a single flag and returns the boolean
 * found at the reply's "items" key.
 */
package com.calsavex.children.task.userHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class CheckBeginGuideTask extends BaseTask<Boolean> {
    public CheckBeginGuideTask(Context mContext, BaseRequest request, OnTaskCompleteListener<Boolean> listener) {
        super(mContext, request, listener);
    }

    public CheckBeginGuideTask(Context mContext, BaseRequest request){
        super(mContext,request);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        // optBoolean gives false when "items" is absent or cannot be read as a boolean, so a
        // malformed reply reads as false instead of failing.
        return json.optBoolean("items");
    }

    @Override
    protected String getApiMethodName() {
        return "courseWare/courseWareHandler/checkBeginGuide";
    }
}
