/*
 * Fetches one page of courseware for a category and parent, and turns each entry of the response's
 * items.list array into a CourseWareModel. The endpoint depends on the public type field, which
 * getApiMethodName reads at call time, so type must be set before the task runs. The nested
 * request carries parentId, categoryId and themeId. getLastTag joins those three ids with
 * Constants.v, so requests that differ in any id get distinct tags.
 */
package com.calsavex.children.task.courseware;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCoursewareListTask extends LoadMoreRefreshTask<CourseWareModel> {

	public static final class GetCoursewareListRequest extends LoadMoreRequest {

		public String parentId;
		public String categoryId;

		/**
		 * The first argument is categoryId and the second is parentId, the reverse of the field
		 * order above.
		 */
		public GetCoursewareListRequest(String categoryId, String parentId) {
			this.parentId = parentId;
			this.categoryId = categoryId;
			// themeId always starts equal to categoryId; for example, new
			// GetCoursewareListRequest("7", "3") gives categoryId 7, parentId 3 and themeId 7.
			this.themeId = categoryId;
		}

		public String themeId;
	}

	/**
	 * 0 and 1 select the plain list endpoint, and 2 and 3 select the theme list endpoint.
	 */
	public int type = 0;

	public GetCoursewareListTask(LoadMoreRefreshable l_mr_pull2RefreshListView, GetCoursewareListRequest request,
			OnTaskCompleteListener<ArrayList<CourseWareModel>> onTaskCompleteListener) {
		super(l_mr_pull2RefreshListView, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		switch (type) {
			case 0:
			case 1:
				return "courseWare/courseWareHandler/getCoursewareList";
			case 2:
			case 3:
				return "courseWare/courseWareHandler/getThemeCoursewareList";
		}
		// Reached only for type values outside 0 to 3, which fall back to the plain list endpoint.
		return "courseWare/courseWareHandler/getCoursewareList";
	}

	@Override
	protected ArrayList<CourseWareModel> praseJson(JSONObject json) {
		JSONObject items = json.optJSONObject("items");
		ArrayList<CourseWareModel> list = new ArrayList<CourseWareModel>();
		// A missing items object or an empty list yields an empty list, never null.
		if (items == null) return list;
		JSONArray array = items.optJSONArray("list");
		if (array == null || array.length() <= 0) return list;
		for (int i = 0; i < array.length(); i++) {
			list.add(new CourseWareModel(array.optJSONObject(i)));
		}
		return list;
	}

	@Override
	protected void init() {
		super.init();
		needToast = true;
		needLast = true;
	}

	@Override
	protected String getLastTag() {
		GetCoursewareListRequest request = (GetCoursewareListRequest) this.request;
		// With parentId "3" and categoryId "7" this gives "3_7_7_" followed by Constants.v; a null
		// id appears as the text "null".
		return request.parentId + "_" + request.categoryId + "_" + request.themeId + "_" + Constants.v;
	}

}
