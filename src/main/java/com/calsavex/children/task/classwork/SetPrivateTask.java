/*
 * Toggles whether a classwork exercise is private by posting its id and an isViewed flag to the
 * setPrivate endpoint, and reports a Boolean.
 */
package com.calsavex.children.task.classwork;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 设置私密
 */
public class SetPrivateTask extends BaseTask<Boolean> {

	public static final class SetPrivateRequest extends BaseRequest{
		
		public String classworkExerciseId, isViewed;
		
		public SetPrivateRequest(String classworkExerciseId, boolean makePrivate) {
			this.classworkExerciseId = classworkExerciseId;
			// The flag is inverted: makePrivate true sends "0", and false sends "1".
			this.isViewed = makePrivate ? "0" : "1";
		}
	}
	
	public SetPrivateTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		// The reply content is ignored, so reaching the parser means true.
		return true;
	}

	@Override
	protected void init() {
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "classwork/classworkHandler/setPrivate";
	}

}
