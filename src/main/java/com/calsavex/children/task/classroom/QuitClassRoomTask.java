/*
 * Asks to leave a classroom and turns the reply's status into a Boolean. QuiteClassRoomRequest
 * carries the player and classroom ids.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 退出班级
 * 
 * @action QuitClassRoomTask
 */
public class QuitClassRoomTask extends BaseTask<Boolean> {

    public QuitClassRoomTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> listener) {
        super(context, request, listener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        JSONObject data = json.optJSONObject("items");
        if (data != null) {
            return data.optInt("status") == 1 ? true : false;
        } else {
            return false;
        }
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/quitClassroom";
    }

    /**
     * @action QuiteClassRoomRequest
     */
    public static class QuiteClassRoomRequest extends BaseRequest {
        public String playerId;
        public String classroomId;

        public QuiteClassRoomRequest(String playerId, String classroomId) {
            this.playerId = playerId;
            this.classroomId = classroomId;
        }
    }

}
