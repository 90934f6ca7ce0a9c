/*
 * Fetches the courseware a given user is interested in and builds a CourseWareModel from each
 * entry of items.list. The request pages by start and count, so by default it asks for the first
 * 10 entries.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetInterestedCoursewareListTask extends BaseTask<ArrayList<CourseWareModel>> {

	public static class GetInterestedCoursewareListRequest extends BaseRequest {

		public String uid;
		/**
		 * start is the offset of the first entry and count is the page size; moving to the next
		 * page means adding count to start.
		 */
		public int start = 0;
		public int count = 10;

		public GetInterestedCoursewareListRequest(String uid) {
			this.uid = uid;
		}
	}

	public GetInterestedCoursewareListTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<CourseWareModel>> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/getInterestedCoursewareList";
	}

	@Override
	protected ArrayList<CourseWareModel> praseJson(JSONObject json) throws Throwable {
		// Reads items without a null check, unlike the list tasks beside it.
		JSONArray array = json.optJSONObject("items").optJSONArray("list");
		ArrayList<CourseWareModel> list = new ArrayList<CourseWareModel>();
		// A missing or empty list yields an empty list.
		if (array == null || array.length() <= 0) return list;
		for (int i = 0; i < array.length(); i++) {
			list.add(new CourseWareModel(array.optJSONObject(i)));
		}
		return list;
	}

	@Override
	protected void init() {
		super.init();
		needLast = true;
	}
}
