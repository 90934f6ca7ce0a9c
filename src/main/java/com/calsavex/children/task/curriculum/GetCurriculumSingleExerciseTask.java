/*
 * Fetches one single-exercise record by uid from the getCurriculumSingleExercise API and maps
 * items.data to a CurriculumRecord with Gson. needToast is enabled in init after the base setup.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.google.gson.Gson;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.curriculum.CurriculumRecord;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetCurriculumSingleExerciseTask extends
		BaseTask<CurriculumRecord> {

	public GetCurriculumSingleExerciseTask(Context context,
			BaseRequest request,
			OnTaskCompleteListener<CurriculumRecord> listener) {
		super(context, request, listener);
	}

	@Override
	protected CurriculumRecord praseJson(JSONObject response) throws Throwable {
		JSONObject items = response.optJSONObject("items");
		// getString throws when data is missing. When data holds a JSON object, getString yields
		// its JSON text, which Gson maps onto CurriculumRecord fields by name.
		String json = items.getString("data");
		return new Gson().fromJson(json, CurriculumRecord.class);
	}
	
	protected void init(){
		super.init();
		needToast = true;
	}
	
	@Override
	protected String getApiMethodName() {
		return "curriculumHandler/getCurriculumSingleExercise";
	}
	
	/**
	 * The uid is the only parameter sent.
	 */
	public static class GetCurriculumSingleExerciseRequest extends BaseRequest{
		
		public String uid;
		
		public GetCurriculumSingleExerciseRequest(String uid) {
			this.uid = uid;
		}
	}
}
