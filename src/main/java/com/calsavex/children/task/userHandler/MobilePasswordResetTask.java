/*
 * Resets a password through "login/userHandler/mobilePasswordReset", sending an account name, new
 * password and verification code. The reply's items.playerInfo becomes a User, with message tokens
 * taken from the optional tokenInfo and tokenInfo_RONG_NEW objects. The User is returned without
 * being passed to Constants.setUser.
 */
package com.calsavex.children.task.userHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.User;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class MobilePasswordResetTask extends BaseTask<User> {

    /**
     * Accepts any BaseRequest. MobilePasswordResetRequest below is the type that carries the
     * account, password and code fields.
     */
    public MobilePasswordResetTask(Context mContext, BaseRequest request, OnTaskCompleteListener<User> listener) {
        super(mContext, request, listener);
    }

    @Override
    protected User praseJson(JSONObject json) throws Throwable {
        JSONObject items = json.optJSONObject("items");
        // A reply without items or playerInfo yields null.
        if (items != null) {
            JSONObject playerInfo = items.optJSONObject("playerInfo");
            if (playerInfo != null) {
                User u = new User(playerInfo);
                JSONObject tokenInfo = items.optJSONObject("tokenInfo");
                if (tokenInfo != null) {
                    u.msgToken = tokenInfo.optString("msgToken");
                    u.msgUserId = tokenInfo.optString("msgUserId");
                }
                // Only msgToken is taken from this object, into rongMsgToken.
                JSONObject rongTokenInfo = items.optJSONObject("tokenInfo_RONG_NEW");
                if (rongTokenInfo != null) {
                    u.rongMsgToken = rongTokenInfo.optString("msgToken");
                }
                return u;
            }
        }
        return null;
    }

    @Override
    protected String getApiMethodName() {
        return "login/userHandler/mobilePasswordReset";
    }

    public static final class MobilePasswordResetRequest extends BaseRequest {
        public String accountName;
        public String password;
        public String code;

        public MobilePasswordResetRequest(String accountName, String password, String code) {
            super();
            this.accountName = accountName;
            this.password = password;
            this.code = code;
        }
    }
}
