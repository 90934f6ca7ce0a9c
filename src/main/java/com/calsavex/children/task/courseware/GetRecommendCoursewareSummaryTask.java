/*
 * Fetches recommended courseware summaries and builds a RecommandCourseware from each entry of
 * items.list. This class is marked deprecated. It does not override init, so it keeps whatever
 * flags the base init sets.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.courseware.RecommandCourseware;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class GetRecommendCoursewareSummaryTask extends BaseTask<ArrayList<RecommandCourseware>> {
	public static class GetRecommendCoursewareSummaryRequest extends BaseRequest {

		/**
		 * The number of courseware entries requested for each summary, 4 by default.
		 */
		public int showCoursewareCount = 4;
	}

	public GetRecommendCoursewareSummaryTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<RecommandCourseware>> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/getRecommendCoursewareSummary";
	}

	@Override
	protected ArrayList<RecommandCourseware> praseJson(JSONObject json) throws Throwable {
		JSONObject items = json.optJSONObject("items");
		ArrayList<RecommandCourseware> list = new ArrayList<RecommandCourseware>();
		// A missing items object or an empty list yields an empty list.
		if (items == null) return list;
		JSONArray array = items.optJSONArray("list");
		if (array == null || array.length() <= 0) return list;
		for (int i = 0; i < array.length(); i++) {
			list.add(new RecommandCourseware(array.optJSONObject(i)));
		}
		return list;
	}
}
