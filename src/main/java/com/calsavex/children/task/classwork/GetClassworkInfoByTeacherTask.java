/*
 * Loads the details of one classwork for a teacher and returns them as a single ClassWorkModel.
 * GetClassworkInfoByTeacherRequest carries only the classwork id, and praseJson looks for
 * items.classwork in the reply.
 */
package com.calsavex.children.task.classwork;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.classroom.ClassWorkModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 班主任获取学生作业完成情况
 * 
 * @describe ((teacher)Get student assignments)
 * @action GetClassworkInfoByTeacherTask
 */
public class GetClassworkInfoByTeacherTask extends BaseTask<ClassWorkModel> {

    public GetClassworkInfoByTeacherTask(Context context, BaseRequest request,
            OnTaskCompleteListener<ClassWorkModel> listener) {
        super(context, request, listener);
    }

    @Override
    protected ClassWorkModel praseJson(JSONObject json) throws Throwable {
        JSONObject data = json.optJSONObject("items");
        ClassWorkModel classWorkModel = null;
        if (data != null) {
            JSONObject classworkJson = data.optJSONObject("classwork");
            if (classworkJson != null) {
                classWorkModel = new ClassWorkModel(classworkJson);
            }
        }
        return classWorkModel;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/getClassworkInfoByTeacher";
    }

    /**
     * @action GetClassworkInfoByTeacherRequest
     */
    public static class GetClassworkInfoByTeacherRequest extends BaseRequest {
        public String classworkId;

        public GetClassworkInfoByTeacherRequest(String classworkId) {
            this.classworkId = classworkId;
        }
    }

}
