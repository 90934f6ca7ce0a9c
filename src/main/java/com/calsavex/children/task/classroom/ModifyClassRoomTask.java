/*
 * Changes one field of a classroom and returns the updated ClassRoomModel. ModifyClassRoomRequest
 * names the field through the ModifyClassType enum and carries its new value as a string.
 * praseJson builds the model from items.classroom when the reply's status is 1.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.ClassRoomModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 班级修改
 * 
 * @action ModifyClassRoomTask
 */
public class ModifyClassRoomTask extends BaseTask<ClassRoomModel> {

    public ModifyClassRoomTask(Context context, BaseRequest request,
            OnTaskCompleteListener<ClassRoomModel> listener) {
        super(context, request, listener);
    }

    @Override
    protected ClassRoomModel praseJson(JSONObject json) throws Throwable {
        JSONObject data = json.optJSONObject("items");
        ClassRoomModel classroom = new ClassRoomModel();
        if (data != null && data.optInt("status") == 1) {
            classroom = new ClassRoomModel(data.optJSONObject("classroom"));
        }
        return classroom;
    }

    @Override
    protected void init() {
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/modifyClassroom";
    }

    /**
     * @action ModifyClassRoomRequest
     */
    public static class ModifyClassRoomRequest extends BaseRequest {
        public String playerId;
        public String classroomId;
        public String fieldName;
        public String fieldValue;

        public ModifyClassRoomRequest(String playerId, String classroomId,
                ModifyClassType fieldName, String fieldValue) {
            this.playerId = playerId;
            this.classroomId = classroomId;
            // Stores the enum constant's name, so ModifyClassType.joinFlag becomes the string
            // "joinFlag"; a null fieldName throws here.
            this.fieldName = fieldName.name();
            this.fieldValue = fieldValue;
        }

        /**
         * Lets one request object be reused for a different field and value after construction.
         */
        public void setKey(ModifyClassType fieldName, String fieldValue) {
            this.fieldName = fieldName.name();
            this.fieldValue = fieldValue;
        }

        @SuppressWarnings("unused")
        public static enum ModifyClassType {
            className,// 班级名称
            frontCover,// 班级封面URL
            masterName,// 班主任姓名
            schoolName,// 学校名称
            joinFlag,// 加入班级适合需要审核
            type,// 班级类型
        }
    }

}
