/*
 * Deletes a classroom's shared file, identified by uid, on behalf of a player. The only
 * constructor takes no listener, and parsing returns true without reading the body.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;

import org.json.JSONObject;

/**
 * 删除上课群分享
 */
public class DeleteClassroomShareFileByIdTask extends BaseTask<Boolean> {

    public DeleteClassroomShareFileByIdTask(Context context, BaseRequest request) {
        super(context, request);
    }

    /**
     * Any response that reaches parsing is reported as true.
     */
    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/deleteClassroomShareFileById";
    }

    /**
     * Both ids are stored exactly as given; neither is checked here.
     */
    public static final class DeleteClassroomShareFileByIdRequest extends BaseRequest {
        public String uid;
        public String playerId;

        public DeleteClassroomShareFileByIdRequest(String uid, String playerId) {
            this.uid = uid;
            this.playerId = playerId;
        }
    }
}
