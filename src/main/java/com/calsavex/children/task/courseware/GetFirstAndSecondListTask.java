/*
 * Loads the first-level and second-level course categories in a single call and wraps the whole
 * items object in one CoursewareSelectCategory. The request type adds no fields to BaseRequest.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.courseware.CoursewareSelectCategory;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetFirstAndSecondListTask extends BaseTask<CoursewareSelectCategory> {

	public static class GetFirstAndSecondListRequest extends BaseRequest {

	}

	/**
	 * Accepts any BaseRequest, not only the nested request type.
	 */
	public GetFirstAndSecondListTask(Context context, BaseRequest request, OnTaskCompleteListener<CoursewareSelectCategory> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareCategoryHandler/getFirstAndSecondList";
	}

	@Override
	protected CoursewareSelectCategory praseJson(JSONObject json) throws Throwable {
		JSONObject items = json.optJSONObject("items");
		// Returns null rather than an empty object when items is absent.
		return items != null ? new CoursewareSelectCategory(items) : null;
	}

	@Override
	protected void init() {
		super.init();
		needLast = true;
	}
}
