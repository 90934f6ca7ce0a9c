/*
 * Requests the latest version record from the update server and parses it into a
 * GetLastVersionMsgResult. The nested request holds the type, player id and client version, and
 * logs them when it is built. The task builds the endpoint path from UpdateManager.server and
 * reads the record from the response's "items" object. Header use is switched off in init.
 */
package com.calsavex.checkupdate;

import android.content.Context;
import android.util.Log;

import com.obtazo.library.abs.AbsRequest;
import com.obtazo.library.abs.AbsTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public final class GetLastVersionMsgTask extends AbsTask<GetLastVersionMsgResult> {

    private static final String TAG = "GetLastVersionMsgTask";

    public static final class GetLastVersionMsgRequest extends AbsRequest {

        public int type;
        public String playerId;
        public String clientVersion;

        public GetLastVersionMsgRequest(int type, String playerId, String clientVersion) {
            this.type = type;
            this.playerId = playerId;
            this.clientVersion = clientVersion;

            // The full parameter line is logged only when NewUpdateManager.v is positive;
            // otherwise only the player id is logged.
            if (NewUpdateManager.v > 0) {
                Log.i(TAG, "GetLastVersionMsgRequest:" + "type=" + type + "&playerId=" + playerId + "&clientVersion=" + clientVersion);
            } else {
                Log.i(TAG, "NewGetLastVersionMsgRequest: playerId:" + playerId);
            }
        }
    }

    public GetLastVersionMsgTask(Context context, GetLastVersionMsgRequest request, OnTaskCompleteListener<GetLastVersionMsgResult> listener) {
        super(context, request, listener);
    }

    public GetLastVersionMsgTask(Context context, GetLastVersionMsgRequest request) {
        super(context, request);
    }

    @Override
    protected String getApiMethodName() {
        // The trailing-slash check keeps exactly one separator: a server of "api/" or "api" both
        // give "api/version/getLastVersionMsg".
        if (UpdateManager.server.endsWith("/")) {
            return UpdateManager.server + "version/getLastVersionMsg";
        } else {
            return UpdateManager.server + "/version/getLastVersionMsg";
        }
    }

    @Override
    protected GetLastVersionMsgResult praseJson(JSONObject jsonObject) throws Throwable {
        if (UpdateManager.v > 0) {
            Log.i(TAG, "GetLastVersionMsgTask:" + jsonObject.toString());
        }
        // optJSONObject returns null when "items" is absent or is not an object, and the result
        // constructor then throws a NullPointerException on its first optString call.
        return new GetLastVersionMsgResult(jsonObject.optJSONObject("items"));
    }

    @Override
    protected void init() {
        needHeader = false;
    }

    @Override
    protected String getRequesturl() {
        boolean DEBUG = true;
        final String URL = UpdateManager.server;
        if (DEBUG) {
            Log.e("nero", "GetLastVersionMsgTask:" + URL);
        }

        // Returns the bare server value, not the path built by getApiMethodName.
        return UpdateManager.server;
    }
}
