/*
 * Submits a teacher's comment on a student's classwork exercise and reports success.
 * CheckClassWorkRequest carries the player, the exercise id, the comment text and an int isDone
 * flag. The reply body is not read.
 */
package com.calsavex.children.task.classwork;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 教师对作业点评 (Teachers homework for review)
 * 
 * @action CheckClassWorkTask
 */
public class CheckClassWorkTask extends BaseTask<Boolean> {

    public CheckClassWorkTask(Context context, BaseRequest request,
            OnTaskCompleteListener<Boolean> listener) {
        super(context, request, listener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        // Returns true for any response that reaches parsing, regardless of what items contains.
        return true;
    }

    @Override
    protected void init() {
        super.init();
        // Assigned after super.init(), so this value stands whatever the base setup put there.
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/checkClassWorkExercise";
    }

    /**
     * @action CheckClassWorkRequest
     */
    public static class CheckClassWorkRequest extends BaseRequest {
        public String playerId;
        public String classworkExerciseId;
        public String comment;
        /**
         * Sent as an int rather than a boolean; the values it takes are not checked here.
         */
        public int isDone;

        public CheckClassWorkRequest(String playerId, String classworkExerciseId, String comment,
                int isDone) {
            this.playerId = playerId;
            this.classworkExerciseId = classworkExerciseId;
            this.comment = comment;
            this.isDone = isDone;
        }

    }

}
