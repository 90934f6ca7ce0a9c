/*
 * Reads one account figure from "login/userHandler/getUserAccount": "integral" when present, else
 * "count", else 0.
 */
package com.calsavex.children.task.userHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetUserAccountTask extends BaseTask<Integer> {
    public GetUserAccountTask(Context mContext, BaseRequest request, OnTaskCompleteListener<Integer> listener) {
        super(mContext, request, listener);
    }

    @Override
    protected Integer praseJson(JSONObject json) throws Throwable {
        // getJSONObject throws JSONException when "items" is missing or not an object. Such a
        // reply fails the parse instead of returning 0.
        JSONObject items = json.getJSONObject("items");
        int result = 0;
        if (items != null) {
            // "integral" wins when both keys exist. For example, {"integral":30,"count":5} gives
            // 30.
            if (items.has("integral")) {
                result = items.optInt("integral");
            } else if (items.has("count")) {
                result = items.optInt("count");
            }
        }
        return result;
    }

    @Override
    protected String getApiMethodName() {
        return "login/userHandler/getUserAccount";
    }
}
