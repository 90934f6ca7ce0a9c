/*
 * Cancels one classwork exercise, identified by CancelHomeWorkRequest.classworkExerciseId, and
 * reports true once a response is parsed.
 */
package com.calsavex.children.task.classwork;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 取消作业
 * 
 * @action CancelHomeWorkTask
 */
public class CancelHomeWorkTask extends BaseTask<Boolean> {

	/**
	 * Accepts only CancelHomeWorkRequest, which is narrower than the BaseRequest that the base
	 * constructor takes.
	 */
	public CancelHomeWorkTask(Context context, CancelHomeWorkRequest request,
			OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		return true;
	}

	@Override
	protected void init() {
		needToast = true;
		needFailedToast = false;
	}

	@Override
	protected String getApiMethodName() {
		return "classwork/classworkHandler/cancelClassworkExercise";
	}

	/**
	 * @action CancelHomeWorkRequest
	 */
	public static final class CancelHomeWorkRequest extends BaseRequest {
		public String classworkExerciseId;

		public CancelHomeWorkRequest() {
		}

		public CancelHomeWorkRequest(String classworkExerciseId) {
			this.classworkExerciseId = classworkExerciseId;
		}

	}

}
