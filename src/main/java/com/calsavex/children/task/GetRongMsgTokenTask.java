/*
 * Requests a messaging token for a message user id and returns the "token" string found inside
 * "items".
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetRongMsgTokenTask extends BaseTask<String> {
    @Override
    protected String praseJson(JSONObject json) throws Throwable {
        // Never returns null: a missing "items" object gives "", and a missing "token" gives
        // optString's empty default.
        JSONObject item = json.optJSONObject("items");
        if (item != null) {
            return item.optString("token");
        }
        return "";
    }

    @Override
    protected String getApiMethodName() {
        return "msg/user/getToken";
    }

    public GetRongMsgTokenTask(Context context, BaseRequest baseRequest, OnTaskCompleteListener<String> listener) {
        super(context, baseRequest, listener);
    }

    /**
     * msgUserType and appServerType default to the fixed codes "1" and "2". Only msgUserId is set
     * through the constructor.
     */
    public static class GetRongMsgTokenRequest extends BaseRequest {
        /**
         * 消息用户ID
         */
        public String msgUserId;
        /**
         * 消息用户类型
         */
        public String msgUserType = "1";
        /**
         * 应用服务器类型
         */
        public String appServerType = "2";

        public GetRongMsgTokenRequest(String msgUserId) {
            this.msgUserId = msgUserId;
        }
    }
}
