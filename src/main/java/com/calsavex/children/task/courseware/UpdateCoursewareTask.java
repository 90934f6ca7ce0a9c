/*
 * Sends the edited name, cover, category and parent category of a courseware to the update
 * endpoint. The result is always true once a response reaches praseJson.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class UpdateCoursewareTask extends BaseTask<Boolean> {

	public static class UpdateCoursewareRequest extends BaseRequest {

		public String parentCategoryId;
		public String categoryId;
		public String cwName;
		public String coursewareId;
		public String cwCover;

		/**
		 * The arguments come in the order parent category, category, courseware id, name and
		 * cover, which differs from the field order.
		 */
		public UpdateCoursewareRequest(String parentCategoryId, String categoryId, String coursewareId, String cwName, String cwCover) {
			this.categoryId = categoryId;
			this.parentCategoryId = parentCategoryId;
			this.categoryId = categoryId;
			this.cwName = cwName;
			this.cwCover = cwCover;
			this.coursewareId = coursewareId;
		}

	}

	public UpdateCoursewareTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/updateCourseware";
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		// The response body is never inspected; reaching this method counts as success.
		return true;
	}

	@Override
	protected void init() {
		super.init();
		// Only needToast is set; needLast keeps its base value, unlike the fetch tasks.
		needToast = true;
	}
}
