/*
 * Fetches one curriculum dynamic by id from the curriculumDynamicHandler/get API. The
 * items.CurriculumDynamicVO object becomes a CurriculumDynamic, the same model the dynamic list
 * task builds. needToast is set in init after the base setup.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.curriculum.CurriculumDynamic;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetCurriculumDynamicDetailTask extends BaseTask<CurriculumDynamic> {

	public GetCurriculumDynamicDetailTask(Context context,
			BaseRequest request,
			OnTaskCompleteListener<CurriculumDynamic> listener) {
		super(context, request, listener);
	}
	
	@Override
	protected CurriculumDynamic praseJson(JSONObject response)
			throws Throwable {
		JSONObject items = response.optJSONObject("items");
		if (items != null){
			// org.json keys are case-sensitive, so this exact capitalisation must match the reply;
			// a differently cased key gives null.
			JSONObject dynamic = items.optJSONObject("CurriculumDynamicVO");
			if (dynamic != null)
				return new CurriculumDynamic(dynamic);
		}
		// Returned whenever items or the dynamic object is missing or is not a JSON object.
		return null;
	}
	
	protected void init(){
		super.init();
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "curriculum/curriculumDynamicHandler/get";
	}
	
	public static class GetCurriculumDynamicDetailRequest extends BaseRequest{
		
		public String dynamicId;
		
		public GetCurriculumDynamicDetailRequest(String dynamicId) {
			this.dynamicId = dynamicId;
		}
	}
}
