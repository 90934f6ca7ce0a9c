/*
 * Requests a token from token/tokenHandler/getToken and builds a TokenModel from the items object
 * of the reply, with needToast switched on in init after the base setup. GetExerciseTokenRequest
 * describes the file the token is for: bucket type, file extensions, video size, md5s and
 * macAddress.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.funmily.model.TokenModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetExerciseTokenTask extends BaseTask<TokenModel> {

    public GetExerciseTokenTask(Context context, BaseRequest webServerApiRequest, OnTaskCompleteListener<TokenModel> onTaskCompleteListener) {
        super(context, webServerApiRequest, onTaskCompleteListener);
    }
    public GetExerciseTokenTask(Context context, BaseRequest webServerApiRequest) {
        super(context, webServerApiRequest);
    }

    @Override
    protected TokenModel praseJson(JSONObject jsonobj) throws Throwable {
        // items is null when the reply lacks it, and that null goes to the TokenModel constructor
        // unchanged.
        JSONObject items = jsonobj.optJSONObject("items");
        TokenModel tokenModel = new TokenModel(items);
        return tokenModel;
    }

    @Override
    protected void init() {
        super.init();
        this.needToast=true;
    }

    @Override
    protected String getApiMethodName() {

        return "token/tokenHandler/getToken";
    }

    public static class GetExerciseTokenRequest extends BaseRequest {
        // Token类别，0示范文件，1个人作品，2个人头像

        public String bucketType;
        // 文件后缀移动包video7；移动端音频audio
        public String fileExts;
        // 移动包录制视频高清宽度
        public String videoWidth;
        // 移动包录制视频高清高度
        public String videoHeight;

        /**
         * No constructor sets md5s or macAddress, so both stay null unless a caller assigns them
         * after construction.
         */
        public String md5s;
        public String macAddress;

        public GetExerciseTokenRequest(String _bucketType_, String _fileExts_, String _videoWidth_, String _videoHeight_){
            bucketType = _bucketType_;
            fileExts = _fileExts_;
            videoWidth = _videoWidth_;
            videoHeight = _videoHeight_;
        }

        /**
         * Leaves videoWidth and videoHeight null.
         */
        public GetExerciseTokenRequest(String _bucketType_, String _fileExts_){
            bucketType = _bucketType_;
            fileExts = _fileExts_;
        }
    }
}
