/*
 * Fetches the detail of one exercise by uid and wraps items.data as a CompositionDetailModel. init
 * turns on needToast and needLast, and getLastTag keys results by the uid.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.CompositionDetailModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 获取练习详细
 */
public class GetCoursewareExerciseDetailTask extends BaseTask<CompositionDetailModel> {
	
	public static class GetCoursewareExerciseDetailRequest extends BaseRequest{
		public String uid;
		public GetCoursewareExerciseDetailRequest(String uid) {  
			this.uid = uid;
		}
	}

	public GetCoursewareExerciseDetailTask(Context context, GetCoursewareExerciseDetailRequest request, OnTaskCompleteListener<CompositionDetailModel> listener) {
		super(context, request, listener);
	}

	@Override
	protected CompositionDetailModel praseJson(JSONObject result) throws Throwable {
		JSONObject items = result.optJSONObject("items");
		if(items != null){
			JSONObject data = items.optJSONObject("data");
			if(data != null)
				return new CompositionDetailModel(data);
		}
		// Returns null, not an empty model, when items or data is absent, so listeners must handle
		// null.
		return null;
	}

	@Override
	protected void init() {
		super.init();
		needToast = true;
		needLast = true;
	}
	
	@Override
	protected String getLastTag() {
		// The cast relies on the constructor accepting only GetCoursewareExerciseDetailRequest. A
		// uid of "42" gives a tag of "42_" followed by Constants.v, and a null uid appears as the
		// text "null".
		GetCoursewareExerciseDetailRequest request = (GetCoursewareExerciseDetailRequest)this.request;
		return request.uid + "_" + Constants.v;
	}

	@Override
	protected String getApiMethodName() {
		return "exercise/exerciseHandler/getCoursewareExerciseDetail";
	}

}
