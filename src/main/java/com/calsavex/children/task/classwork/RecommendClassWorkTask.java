/*
 * Sends a recommend request for one classwork exercise and reports a Boolean through the listener,
 * with needToast set after the base setup.
 */
package com.calsavex.children.task.classwork;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 推荐
 */
public class RecommendClassWorkTask extends BaseTask<Boolean> {

	/**
	 * Carries the recommending player id and the target exercise id as public fields, stored
	 * exactly as passed.
	 */
	public static class RecommandClassWorkRequest extends BaseRequest{
		public String playerId;
		public String classworkExerciseId;
		
		public RecommandClassWorkRequest(String playerId, String classworkExerciseId) {
			this.playerId = playerId;
			this.classworkExerciseId = classworkExerciseId;
		}
	}
	
	public RecommendClassWorkTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		// The reply body is not inspected, so any response that reaches this parser counts as
		// success.
		return true;
	}

	@Override
	protected void init() {
		super.init();
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "classwork/classworkHandler/recommend";
	}

}
