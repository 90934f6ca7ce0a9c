/*
 * Removes a curriculum by id through the deleteMineCurriculum API and maps the reply's
 * items.status to a boolean. One constructor takes a completion listener; the other passes only
 * the context and request to BaseTask.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class DeleteMineCurriculumTask extends BaseTask<Boolean> {

	public DeleteMineCurriculumTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	public DeleteMineCurriculumTask(Context context,
			BaseRequest request) {
		super(context,request);
	}


	@Override
	protected Boolean praseJson(JSONObject response) throws Throwable {
		// getJSONObject and getInt throw when items or status is missing, so a malformed reply
		// surfaces as an exception rather than false. Only a status of exactly 1 gives true.
		JSONObject json = response.getJSONObject("items");
		int status = json.getInt("status");
		return status==1;
	}

	@Override
	protected String getApiMethodName() {
		return "curriculumHandler/deleteMineCurriculum";
	}

	public static final class DeleteMineCurriculumTaskRequest extends BaseRequest{
		
		public String curriculumId;

		public DeleteMineCurriculumTaskRequest(String curriculumId) {
			super();
			this.curriculumId = curriculumId;
		}
	}
}
