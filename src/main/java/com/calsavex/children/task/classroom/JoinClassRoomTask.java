/*
 * Sends a request to join a classroom and reports success as a Boolean. JoinClassRoomRequest
 * carries the player and classroom ids, and the response body is not inspected.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 申请加入班级
 * 
 * @action JoinClassRoomTask
 */
public class JoinClassRoomTask extends BaseTask<Boolean> {

    public JoinClassRoomTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> listener) {
        super(context, request, listener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/joinClassroom";
    }

    /**
     * @action JoinClassRoomRequest
     */
    public static class JoinClassRoomRequest extends BaseRequest {
        public String playerId;
        public String classroomId;

        public JoinClassRoomRequest(String playerId, String classroomId) {
            this.playerId = playerId;
            this.classroomId = classroomId;
        }
    }

}
