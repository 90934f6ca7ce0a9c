/*
 * Deletes a single curriculum exercise by uid through the deleteCurriculumSingleExercise API and
 * reports whether the reply's items.status equals 1. The nested request carries only the uid, and
 * init enables needToast after the base setup.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class DeleteCurriculumSingleExerciseTask extends BaseTask<Boolean> {

	public DeleteCurriculumSingleExerciseTask(Context context,
			BaseRequest request, OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject response) throws Throwable {
		JSONObject items = response.optJSONObject("items");
		// A status of 1 gives true, and 0 or 2 give false. A missing or non-numeric status makes
		// getInt throw a JSONException, so that reply ends as an error from parsing rather than as
		// false.
		int status = items.getInt("status");
		return status == 1;
	}

	protected void init(){
		super.init();
		needToast = true;
	}
	
	@Override
	protected String getApiMethodName() {
		return "curriculumHandler/deleteCurriculumSingleExercise";
	}
	
	public static class GetCurriculumSingleExerciseRequest extends BaseRequest{
		
		public String uid;
		
		public GetCurriculumSingleExerciseRequest(String uid) {
			this.uid = uid;
		}
	}
}
