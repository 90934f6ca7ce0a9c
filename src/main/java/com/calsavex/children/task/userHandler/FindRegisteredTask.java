/*
 * Looks up an account linked to a social login via "login/socialHandler/findRegistered", sending
 * an openId, an OAuth access token and a numeric type. When items.playerInfo is present, the reply
 * becomes a User with its message tokens filled in, and that User is stored through
 * Constants.setUser. Otherwise the result is null.
 */
package com.calsavex.children.task.userHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.User;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class FindRegisteredTask extends BaseTask<User> {

    public FindRegisteredTask(Context mContext, FindRegisteredRequest request, OnTaskCompleteListener<User> listener) {
        super(mContext, request, listener);
    }

    @Override
    protected User praseJson(JSONObject json) throws Throwable {
        JSONObject items = json.optJSONObject("items");
        JSONObject playerInfo = items.optJSONObject("playerInfo");
        // A null result means playerInfo was missing, and in that case Constants.setUser is not
        // called.
        if (playerInfo != null) {
            User u = new User(playerInfo);
            JSONObject tokenInfo = items.optJSONObject("tokenInfo");
            if (tokenInfo != null) {
                u.msgToken = tokenInfo.optString("msgToken");
                u.msgUserId = tokenInfo.optString("msgUserId");
            }
            // Each token object is optional, and a missing one leaves those User fields as
            // User(playerInfo) set them. Only msgToken is read from tokenInfo_RONG_NEW, into
            // rongMsgToken.
            JSONObject rongTokenInfo = items.optJSONObject("tokenInfo_RONG_NEW");
            if (rongTokenInfo != null) {
                u.rongMsgToken = rongTokenInfo.optString("msgToken");
            }
            Constants.setUser(u);
            return u;
        }
        return null;
    }

    @Override
    protected String getApiMethodName() {
        return "login/socialHandler/findRegistered";
    }

    public static final class FindRegisteredRequest extends BaseRequest {
        public String openId;
        public String oauthAccessToken;
        public int type;

        public FindRegisteredRequest(String openId, String oauthAccessToken, int type) {
            super();
            this.openId = openId;
            this.oauthAccessToken = oauthAccessToken;
            this.type = type;
        }
    }
}
