/*
 * Fetches recommended courseware of one type as a list, with Gson mapping the items.list array
 * onto CourseWareNew objects. The tag is the requested type string alone, without Constants.v.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.ListTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.courseware.CourseWareNew;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecommendCoursewareTask extends ListTask<CourseWareNew> {

	public static final class GetRecommendCoursewareRequest extends LoadMoreRequest {

		public String type;

		public GetRecommendCoursewareRequest(String type) {
			this.type = type;
		}
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/getRecommendCourseware";
	}

	@Override
	protected ArrayList<CourseWareNew> praseJson(JSONObject json) {
		// Uses has rather than a null check, so items must be present for parsing to go on.
		if (json.has("items")) {
			JSONArray optJSONArray = json.optJSONObject("items").optJSONArray("list");
			if (optJSONArray != null && optJSONArray.length() > 0) {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<CourseWareNew>>() {}.getType();
				// The array is turned back into JSON text because this Gson call reads from a
				// string.
				ArrayList<CourseWareNew> fromJson = gson.fromJson(optJSONArray.toString(), type);
				return fromJson;
			} else return new ArrayList<CourseWareNew>();

		} else return new ArrayList<CourseWareNew>();
	}

	public GetRecommendCoursewareTask(Context context, GetRecommendCoursewareRequest request, OnTaskCompleteListener<ArrayList<CourseWareNew>> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected void init() {
		// Unlike the sibling tasks, this init does not call super.init(), so the base class setup
		// in init is skipped here.
		needToast = true;
		needLast = true;
	}

	@Override
	protected String getLastTag() {
		// For type "2" the tag is just "2".
		return ((GetRecommendCoursewareRequest) request).type;
	}
}
