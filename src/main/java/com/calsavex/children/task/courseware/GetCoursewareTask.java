/*
 * Fetches a single courseware by id and builds a CourseWareModel from items.courseware, returning
 * null when the response has no items object. The raw response is logged at debug level under TAG
 * before parsing. The tag combines the requested id with Constants.v.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;
import android.util.Log;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetCoursewareTask extends BaseTask<CourseWareModel> {
	private static final String TAG = "GetCoursewareTask";

	public static final class GetCoursewareRequest extends BaseRequest {

		public String coursewareId;

		public GetCoursewareRequest(String coursewareId) {
			this.coursewareId = coursewareId;
		}
	}

	public GetCoursewareTask(Context context, GetCoursewareRequest request, OnTaskCompleteListener<CourseWareModel> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/getCourseware";
	}

	@Override
	protected CourseWareModel praseJson(JSONObject json) throws Throwable {
		// Logs the whole response body, so large responses produce long log lines.
		Log.d(TAG, "praseJson: json=>" + json.toString());
		JSONObject items = json.optJSONObject("items");
		if (items != null) {
			// If items exists but has no courseware object, optJSONObject yields null and that
			// null is what the constructor receives.
			return new CourseWareModel(items.optJSONObject("courseware"));
		}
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
		// For id "42" the tag is "42_" followed by Constants.v.
		return ((GetCoursewareRequest) request).coursewareId + "_" + Constants.v;
	}

}
