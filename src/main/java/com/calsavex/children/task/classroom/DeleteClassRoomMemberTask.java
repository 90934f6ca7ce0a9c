/*
 * Removes a member from a classroom and turns the response's status into a boolean. The request
 * names the acting player, the member to remove and the classroom. needToast is enabled in init
 * after the parent's setup.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 删除上课群成员
 */
public class DeleteClassRoomMemberTask extends BaseTask<Boolean> {
    public DeleteClassRoomMemberTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> onCompleteListener) {
        super(context, request, onCompleteListener);
    }

    /**
     * Only status 1 counts as deleted. A status of 0, a missing status or a missing items object
     * all return false.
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
        // The parent's init runs before needToast is set, so this value is the one left in place.
        super.init();
        needToast = true;
    }


    @Override
    protected String getApiMethodName() {
        return "te/classroom/deleteClassroomMember";
    }


    public static class DeleteClassRoomMemberRequest extends BaseRequest{
        public String playerId;
        public String classroomId;
        public String toPlayerId;

        /**
         * The target member is the second argument, before classroomId, even though the fields are
         * declared in a different order.
         */
        public DeleteClassRoomMemberRequest(String playerId, String toPlayerId, String classroomId) {
            this.playerId = playerId;
            this.toPlayerId = toPlayerId;
            this.classroomId = classroomId;
        }
    }
}
