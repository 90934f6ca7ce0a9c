/*
 * Sends usage figures (online time and startup count) to "login/userHandler/updateUserLogonInfo".
 * The reply is ignored and success yields true. init keeps the base setup and adds needRestart.
 */
package com.calsavex.children.task.userHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class UpdateUserLoginInfoTask extends BaseTask<Boolean> {
    public UpdateUserLoginInfoTask(Context mContext, BaseRequest request,
                                   OnTaskCompleteListener<Boolean> listener) {
        super(mContext, request, listener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        needRestart = true;
    }

    @Override
    protected String getApiMethodName() {
        return "login/userHandler/updateUserLogonInfo";
    }

    public static class UpdateUserLoginInfoRequest extends BaseRequest {
        /**
         * Both figures are strings, so callers format the numbers themselves. For example, an
         * online time of 120 is passed as "120".
         */
        public String onlineTime;
        public String startupCount;

        public UpdateUserLoginInfoRequest(String onlineTime, String startupCount) {
            super();
            this.onlineTime = onlineTime;
            this.startupCount = startupCount;
        }
    }
}
