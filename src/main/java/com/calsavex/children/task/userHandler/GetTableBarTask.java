/*
 * Fetches tab-bar configuration from "login/commonHandler/getTablebar" for a given version. It
 * returns the whole reply as a JSON string and leaves interpretation to the listener. init adds
 * needLast to the base setup.
 */
package com.calsavex.children.task.userHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetTableBarTask extends BaseTask<String> {
    public GetTableBarTask(Context mContext, BaseRequest request, OnTaskCompleteListener<String> listener) {
        super(mContext, request, listener);
    }

    @Override
    protected String praseJson(JSONObject json) throws Throwable {
        // The full reply is returned, not just "items", so callers receive every top-level key.
        return json.toString();
    }

    @Override
    protected void init() {
        super.init();
        needLast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "login/commonHandler/getTablebar";
    }

    public static class GetTableBarRequest extends BaseRequest {
        public String version;
        /**
         * Defaults to "1" for every request built here; the constructor never changes it.
         */
        public String appServerType = "1";

        public GetTableBarRequest(String version) {
            super();
            this.version = version;
        }
    }
}
