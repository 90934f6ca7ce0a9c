/*
 * Reports a province and city to "login/userHandler/saveUserLocationTrace". The reply is not
 * parsed, and success yields true.
 */
package com.calsavex.children.task.userHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class SaveUserLocationTraceTask extends BaseTask<Boolean> {
    /**
     * Takes any BaseRequest. SaveUserLocationTraceRequest below is the type carrying the province
     * and city fields.
     */
    public SaveUserLocationTraceTask(Context mContext, BaseRequest request,
                                     OnTaskCompleteListener<Boolean> listener) {
        super(mContext, request, listener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    @Override
    protected String getApiMethodName() {
        return "login/userHandler/saveUserLocationTrace";
    }

    public static class SaveUserLocationTraceRequest extends BaseRequest {
        /**
         * Both values are stored exactly as given, with no checks, so null or empty names pass
         * through unchanged.
         */
        public String province;
        public String city;

        public SaveUserLocationTraceRequest(String province, String city) {
            super();
            this.province = province;
            this.city = city;
        }
    }
}
