/*
 * Fetches one classroom for a player and wraps items.classroom in a ClassRoomModel. When that
 * object is absent, a default-constructed model is returned instead, so parsing never yields null.
 * needToast is enabled after the parent's init.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.ClassRoomModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 *获取上课群
 */
public class GetClassRoomTask extends BaseTask<ClassRoomModel> {


    public GetClassRoomTask(Context context, BaseRequest request, OnTaskCompleteListener<ClassRoomModel> onCompleteListener) {
        super(context, request, onCompleteListener);
    }

    /**
     * A missing items or classroom object yields new ClassRoomModel(). Callers therefore cannot
     * detect an absent classroom with a null check.
     */
    @Override
    protected ClassRoomModel praseJson(JSONObject json) throws Throwable {
        JSONObject jsonObject = json.optJSONObject("items");
        if (null !=jsonObject){
            JSONObject jsonObject1 = jsonObject.optJSONObject("classroom");
            if (null != jsonObject1){
                ClassRoomModel classRoomModel = new ClassRoomModel(jsonObject1);
                return classRoomModel;
            }
        }
        return new ClassRoomModel();
    }

    @Override
    protected void init() {
        // super.init() runs before needToast is set, so the parent's defaults stay in place and
        // this flag is applied last.
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getClassroom";
    }

    public static class GetClassRoomRequest extends BaseRequest{
        public String playerId;
        public String classroomId;

        /**
         * classroomId is the first argument and playerId the second, which is the opposite of the
         * field declaration order.
         */
        public GetClassRoomRequest(String classroomId, String playerId) {
            this.classroomId = classroomId;
            this.playerId = playerId;
        }
    }
}
