/*
 * Points a BaseTask with a Curriculum result at the getCurriculumUnit API. It declares no request
 * class of its own, so callers pass any BaseRequest, together with a completion listener, to its
 * single constructor.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.curriculum.Curriculum;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetCurriculumUnitTask extends BaseTask<Curriculum> {

	public GetCurriculumUnitTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Curriculum> listener) {
		super(context, request, listener);
	}

	@Override
	protected Curriculum praseJson(JSONObject response) throws Throwable {
		return null;
	}

	@Override
	protected String getApiMethodName() {
		return "curriculumHandler/getCurriculumUnit";
	}
}
