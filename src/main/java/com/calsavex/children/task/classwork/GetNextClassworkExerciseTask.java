/*
 * Loads the exercise record that follows a given one, identified by classworkExerciseId, and
 * returns it as a ClassWorkModel. The reply is read from items.classworkExercise, and init turns
 * needToast on after the base setup.
 */
package com.calsavex.children.task.classwork;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.classroom.ClassWorkModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 获取下一条作业记录
 * 
 * @action GetNextClassworkExerciseTask
 */
public class GetNextClassworkExerciseTask extends BaseTask<ClassWorkModel> {

    public GetNextClassworkExerciseTask(Context context, BaseRequest request,
            OnTaskCompleteListener<ClassWorkModel> listener) {
        super(context, request, listener);
    }

    @Override
    protected ClassWorkModel praseJson(JSONObject json) throws Throwable {
        JSONObject data = json.optJSONObject("items");
        ClassWorkModel classwork = null;
        if (data != null) {
            JSONObject classworkJson = data.optJSONObject("classworkExercise");
            if (classworkJson != null) {
                classwork = new ClassWorkModel(classworkJson);
            }
        }
        return classwork;
    }

    @Override
    protected void init() {
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/getNextClassworkExercise";
    }

    /**
     * @action GetNextClassworkExerciseRequest
     */
    public static class GetNextClassworkExerciseRequest extends BaseRequest {
        public String classworkExerciseId;

        public GetNextClassworkExerciseRequest(String classworkExerciseId) {
            this.classworkExerciseId = classworkExerciseId;
        }
    }

}
