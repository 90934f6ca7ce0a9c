/*
 * Asks "login/userHandler/getMobileRegisterCodeV2" to issue a registration code for the given
 * account name. The reply body is not read, and success is reported as true.
 */
package com.calsavex.children.task.userHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetMobileRegisterCodeTask extends BaseTask<Boolean> {
    public GetMobileRegisterCodeTask(Context mContext, GetMobileCodeRequest request, OnTaskCompleteListener<Boolean> listener) {
        super(mContext, request, listener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    @Override
    protected String getApiMethodName() {
        return "login/userHandler/getMobileRegisterCodeV2";
    }

    public static final class GetMobileCodeRequest extends BaseRequest {
        /**
         * The account the code is requested for, and the request's only field.
         */
        public String accountName;

        public GetMobileCodeRequest(String accountName) {
            super();
            this.accountName = accountName;
        }
    }
}
