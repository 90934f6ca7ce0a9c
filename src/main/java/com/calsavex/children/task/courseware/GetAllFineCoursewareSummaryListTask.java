/*
 * Loads a pageable list of fine courseware summaries as RecommandCourseware items. It can be
 * driven either by a Context or by a LoadMoreRefreshable view, and each list entry is wrapped as
 * it is read.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.courseware.RecommandCourseware;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程馆
 */
public class GetAllFineCoursewareSummaryListTask extends LoadMoreRefreshTask<RecommandCourseware> {

	/**
	 * This Context-based form is for callers without a refreshable view, and it passes the
	 * listener straight to the base class.
	 */
	public GetAllFineCoursewareSummaryListTask(Context context,
			LoadMoreRequest request,
			OnTaskCompleteListener<ArrayList<RecommandCourseware>> listener) {
		super(context, request, listener);
	}

	public GetAllFineCoursewareSummaryListTask(LoadMoreRefreshable refreshableView, LoadMoreRequest request, OnTaskCompleteListener<ArrayList<RecommandCourseware>> listener) {
		super(refreshableView, request,listener);
	}

	@Override
	protected String getLastTag() {
		// The tag is just Constants.v as a string and contains no request fields, so every run of
		// this task gets the same tag for a given v.
		return String.valueOf(Constants.v);
	}
	
	@Override
	protected ArrayList<RecommandCourseware> praseJson(JSONObject result) throws Throwable {
		JSONObject items = result.optJSONObject("items");
		ArrayList<RecommandCourseware> recommandCoursewareList = new ArrayList<RecommandCourseware>();

		if(items != null){
			JSONArray jsonArray = items.optJSONArray("list");
			if(jsonArray != null && jsonArray.length() > 0){
				for(int i=0; i<jsonArray.length(); i++){
					// Each element goes to the RecommandCourseware constructor as a JSONObject,
					// and optJSONObject yields null for a non-object element.
					RecommandCourseware recommandCourseware = new RecommandCourseware(jsonArray.optJSONObject(i));
					recommandCoursewareList.add(recommandCourseware);
				}
			}
		}
		// Missing items or a missing list returns an empty list.
		return recommandCoursewareList;
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/getAllFineCoursewareSummaryList";
	}

}
