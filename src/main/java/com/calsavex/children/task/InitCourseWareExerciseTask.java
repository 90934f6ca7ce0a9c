package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 初始化课件练习
 */

public class InitCourseWareExerciseTask extends BaseTask<Boolean> {

    public InitCourseWareExerciseTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
    }

    public InitCourseWareExerciseTask(Context context, BaseRequest request) {
        super(context, request);
    }

    @Override
    protected Boolean praseJson(JSONObject result) throws Throwable {
        String res = result.optString("result");
        boolean isSuccess = res.toLowerCase().equals("success");
        return isSuccess;
    }

    @Override
    protected String getApiMethodName() {
        return "status/statusHandler/initCourseWareExercise";
    }

    public static class InitCourseWareExerciseRequest extends BaseRequest {

        public String playerId;
        public String targetId;

        public InitCourseWareExerciseRequest(String playerId, String targetId) {
            this.targetId = targetId;
            this.playerId = playerId;
        }
    }
}
