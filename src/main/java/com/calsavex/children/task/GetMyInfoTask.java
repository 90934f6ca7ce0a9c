/*
 * Loads a player's info record. The request carries the visited player's id, and praseJson
 * deserializes the "player_pe" string inside "items" into a MyInfoModel with Gson.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.my.MyInfoModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetMyInfoTask extends BaseTask<MyInfoModel> {
    @Override
    protected MyInfoModel praseJson(JSONObject json) throws Throwable {
        // A missing "items" causes NullPointerException on the next line, and a missing
        // "player_pe" causes a JSONException. Either one propagates out of praseJson.
        JSONObject itemsJson = json.optJSONObject("items");
        return new Gson().fromJson(itemsJson.getString("player_pe"), MyInfoModel.class);
    }

    @Override
    protected String getApiMethodName() {
        return "pe/preSchoolHandler/get";
    }

    public GetMyInfoTask(Context context, BaseRequest baseRequest, OnTaskCompleteListener<MyInfoModel> listener) {
        super(context, baseRequest, listener);
    }

    public static class GetMyInfoRequest extends BaseRequest {
        /**
         * 被访玩家ID
         */
        public String fromPlayerId;

        public GetMyInfoRequest(String fromPlayerId) {
            this.fromPlayerId = fromPlayerId;
        }
    }
}
