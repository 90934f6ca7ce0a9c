/*
 * Appoints another player as a classroom's master and reports success from the response's status
 * field. AppointClassRoomMasterRequest carries the acting player id, the target player id and the
 * classroom id. init enables needToast after the parent's setup.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 任命班长
 */
public class AppointClassRoomMasterTask extends BaseTask<Boolean> {
    public AppointClassRoomMasterTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> onCompleteListener) {
        super(context, request, onCompleteListener);
    }

    /**
     * Success means items.status equals 1. Any other status, a missing status (optInt gives 0) or
     * a missing items object yields false.
     */
    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        JSONObject jsonObject = json.optJSONObject("items");
        boolean deleteResult = false;
        if (jsonObject != null) {
            deleteResult = jsonObject.optInt("status") == 1;
        }
        return deleteResult;
    }

    @Override
    protected void init() {
        // super.init() runs first, so the needToast assignment is applied after whatever the
        // parent sets.
        super.init();
        needToast = true;
    }


    @Override
    protected String getApiMethodName() {
        return "te/classroom/appointClassroomMaster";
    }


    public static class AppointClassRoomMasterRequest extends BaseRequest{
        public String playerId;
        public String classroomId;
        public String toPlayerId;

        /**
         * The argument order is playerId, toPlayerId, classroomId, which differs from the field
         * declaration order. Callers must pass the target player second.
         */
        public AppointClassRoomMasterRequest(String playerId, String toPlayerId, String classroomId) {
            this.playerId = playerId;
            this.toPlayerId = toPlayerId;
            this.classroomId = classroomId;
        }
    }
}
