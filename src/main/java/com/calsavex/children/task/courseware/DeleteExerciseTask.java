/*
 * Deletes an exercise by uid for the current user. Both request constructors read that user's
 * playerId from Constants.getUser() at construction time.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 删除练习
 */
public class DeleteExerciseTask extends BaseTask<Boolean> {
	
	public static final class DeleteExerciseRequest extends BaseRequest{
		
		public String uid, playerId, exerciseType;
		
		public DeleteExerciseRequest(String uid, String exerciseType) {
			// The player id is captured when the request is built, so a later change of user does
			// not alter it, and getUser() must return a user at this point.
			this.playerId = Constants.getUser().playerId;
			this.uid = uid;
			this.exerciseType = exerciseType;
		}
		
		/**
		 * This form leaves exerciseType null.
		 */
		public DeleteExerciseRequest(String uid) {
			this.playerId = Constants.getUser().playerId;
			this.uid = uid;
		}
	}

	public DeleteExerciseTask(Context context, DeleteExerciseRequest request,
			OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/deleteExercise";
	}
}
