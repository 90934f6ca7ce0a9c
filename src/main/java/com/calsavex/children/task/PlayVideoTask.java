package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 播放单个课件中的视频
 */

public class PlayVideoTask extends BaseTask<Boolean> {

    public PlayVideoTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
    }

    public PlayVideoTask(Context context, BaseRequest request) {
        super(context, request);
    }

    @Override
    protected Boolean praseJson(JSONObject result) throws Throwable {
        return true;
    }

    @Override
    protected String getApiMethodName() {
        return "status/statusHandler/playVideo";
    }

    public static class PlayVideoRequest extends BaseRequest {

        public String createdBy;
        public String targetId;     //目标ID
        public String targetType;   //目标类型
        public String sourceType;

        public PlayVideoRequest(String targetId, String targetType, String sourceType, String createdBy) {
            this.targetId = targetId;
            this.targetType = targetType;
            this.sourceType = sourceType;
            this.createdBy = createdBy;
        }
    }
}
