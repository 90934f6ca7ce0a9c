/*
 * Loads the pageable list of courseware a player is currently exercising on, building one
 * CourseWareModel per list entry.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//当前练习/课件
public class GetCoursewareExercisingListTask extends  LoadMoreRefreshTask<CourseWareModel> {
	
	/**
	 * Adds only the player id to the base paging request.
	 */
	public static class GetCoursewareExercisingListRequest extends LoadMoreRequest{
		
		public String playerId;
		
		public GetCoursewareExercisingListRequest(String playerId) {
			this.playerId = playerId;
		}
	}

	/**
	 * The constructors take a plain LoadMoreRequest, so nothing here checks that the caller passed
	 * a GetCoursewareExercisingListRequest carrying a player id.
	 */
	public GetCoursewareExercisingListTask(LoadMoreRefreshable refreshableView, LoadMoreRequest request) {
		super(refreshableView, request);
	}
	
	/**
	 * This Context-based form is for callers without a refreshable view, and it hands the listener
	 * to the base class.
	 */
	public GetCoursewareExercisingListTask(Context context, LoadMoreRequest request, OnTaskCompleteListener<ArrayList<CourseWareModel>> listener) {
		super(context, request, listener);
	}

	@Override
	protected ArrayList<CourseWareModel> praseJson(JSONObject result)
			throws Throwable {
		JSONObject items =  result.optJSONObject("items");
		ArrayList<CourseWareModel> courseWareModels = new ArrayList<CourseWareModel>();
		if(items != null){
			JSONArray jsonArray = items.optJSONArray("list");
			if(jsonArray != null && jsonArray.length() > 0){
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					// Each entry goes to the CourseWareModel constructor as a JSONObject, which
					// may be null for a non-object element.
					CourseWareModel courseWareModel = new CourseWareModel(jsonObject);
					courseWareModels.add(courseWareModel);
				}
			}
		}
		// Absent items or an absent list yields an empty list, never null.
		return courseWareModels;
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/getCoursewareExercisingList";
	}

}
