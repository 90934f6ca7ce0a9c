/*
 * Describes the server call that marks an exercise private or public. The nested request carries
 * the target id and a visibility flag, and the task supplies the endpoint name. praseJson ignores
 * the response body and returns true whenever it is reached, so the Boolean result only signals
 * that a response was parsed.
 */
package com.calsavex.children.task.exerciseHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 设为私密
 */
public class SetExercisePrivateTask extends BaseTask<Boolean>
{

    public SetExercisePrivateTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> onTaskCompleteListener)
    {
        super(context, request, onTaskCompleteListener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable
    {
        return true;
    }
    
    @Override
    protected String getApiMethodName()
    {
        return "exercise/exerciseHandler/setPrivate";
    }

    public static class SetExercisePrivateRequest extends BaseRequest
    {
        public String targetId;
        /**
         * 是否公开可见 1：可见 0：不可见（向json串传值时，要按要求取反）
         */
        public String isViewed;
        
        public SetExercisePrivateRequest(String targetId, boolean makePrivate)
        {
            this.targetId = targetId;
            // The server field means visible, so it holds the inverse of makePrivate: true sends
            // "0" and false sends "1".
            this.isViewed = makePrivate ? "0" : "1";
        }
    }

}
