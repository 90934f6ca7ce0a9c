/*
 * Loads one curriculum's details by id from the getCurriculumInfo API and builds a
 * CurriculumDetail from items.curriculum. If either items or curriculum is absent, the result is
 * null rather than an exception. init keeps needToast on after the base setup, and the nested
 * request carries only the curriculum id.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.curriculum.CurriculumDetail;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetCurriculumDetailTask extends BaseTask<CurriculumDetail> {

	public GetCurriculumDetailTask(Context context, BaseRequest request,
			OnTaskCompleteListener<CurriculumDetail> listener) {
		super(context, request, listener);
	}

	@Override
	protected CurriculumDetail praseJson(JSONObject response) throws Throwable {
		JSONObject items = response.optJSONObject("items");
		if (items != null){
			// optJSONObject returns null both when the key is missing and when its value is not an
			// object, so either case falls through to the null result.
			JSONObject curriculum = items.optJSONObject("curriculum");
			if (curriculum != null)
				return new CurriculumDetail(curriculum);
		}
		return null;
	}

	@Override
	protected void init() {
		super.init();
		needToast = true;
	}
	
	@Override
	protected String getApiMethodName() {
		return "curriculumHandler/getCurriculumInfo";
	}
	
	public static class GetCurriculumDetailRequest extends BaseRequest{
		public String curriculumId;

		public GetCurriculumDetailRequest(String curriculumId) {
			this.curriculumId = curriculumId;
		}
	}
}
