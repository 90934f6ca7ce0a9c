/*
 * Tells the server that a player is starting a curriculum: the nested request carries the player
 * id and curriculum id to curriculumHandler/startCurriculum, and the listener gets a Boolean.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * @全路径名 : com.calsavex.children.task.curriculum.StartCurriculumTask
 * @描述 :开始上课
 */

public class StartCurriculumTask extends BaseTask<Boolean> {
    /**
     * 上课请求
     */
    public static class StartCurrriculumRequest extends BaseRequest {
        public String playerId;
        public String curriculumId;

        public StartCurrriculumRequest(String playerId, String curriculumId) {
            this.playerId = playerId;
            this.curriculumId = curriculumId;
        }
    }


    public StartCurriculumTask(Context context, BaseRequest baseRequest, OnTaskCompleteListener<Boolean> listener) {
        super(context, baseRequest, listener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        // Set after super.init(), so nothing the base initialisation assigns can overwrite it.
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "curriculumHandler/startCurriculum";
    }
}
