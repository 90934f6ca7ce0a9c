/*
 * Requests an upload token for classroom images, sending the player id and the image extensions,
 * and builds a TokenModel from the response. The class is marked deprecated. needToast is enabled
 * after the parent's init.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.funmily.model.TokenModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 获取上课群图片上传 token
 */
@Deprecated
public class GetClassTokenTask extends BaseTask<TokenModel> {


    public GetClassTokenTask(Context context, BaseRequest request, OnTaskCompleteListener<TokenModel> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
    }

    /**
     * TokenModel is built from the whole items object rather than from a nested key.
     */
    @Override
    protected TokenModel praseJson(JSONObject json) throws Throwable {
        JSONObject jsonObject = json.optJSONObject("items");
        return new TokenModel(jsonObject);
    }

    @Override
    protected void init() {
        // The parent's init goes first, then needToast is set on top of it.
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getToken";
    }

    public static class GetClassTokenRequest extends BaseRequest {
        //图片后缀格式
        public String imageExts;

        public String playerId;

        /**
         * playerId is the first argument and imageExts the second.
         */
        public GetClassTokenRequest(String playerId, String imageExts) {
            this.playerId = playerId;
            this.imageExts = imageExts;
        }

    }
}
