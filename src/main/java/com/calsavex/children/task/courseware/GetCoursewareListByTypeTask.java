/*
 * Loads a pageable list of courseware selected by a type and two ids, all held as strings, as
 * CourseWareModel items. Its single constructor requires a completion listener.
 */
package com.calsavex.children.task.courseware;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//个人课程
public class GetCoursewareListByTypeTask extends LoadMoreRefreshTask<CourseWareModel> {
	
	public static class GetCoursewareListByTypeRequest extends LoadMoreRequest{
		
		/**
		 * Unlike the exercise list request, type is a String here, and all three values are stored
		 * as given.
		 */
		public String type, firstId, secondId;
		
		public GetCoursewareListByTypeRequest(String type, String firstId, String secondId) {
			this.type = type;
			this.firstId = firstId;
			this.secondId = secondId;
		}
	}
	
	/**
	 * Accepts any LoadMoreRequest, so the type and ids are present only when the caller passes a
	 * GetCoursewareListByTypeRequest.
	 */
	public GetCoursewareListByTypeTask(LoadMoreRefreshable refreshableView,
			LoadMoreRequest request, OnTaskCompleteListener<ArrayList<CourseWareModel>> listener) {
		super(refreshableView, request, listener);
	}

	@Override
	protected ArrayList<CourseWareModel> praseJson(JSONObject result)
			throws Throwable {
		JSONObject items = result.optJSONObject("items");
		ArrayList<CourseWareModel> models = new ArrayList<CourseWareModel>();
		if(items != null){
			JSONArray jsonArray = items.optJSONArray("list");
			if(jsonArray != null && jsonArray.length() > 0){
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					// Each entry becomes one CourseWareModel, and a non-object element is passed
					// in as null.
					CourseWareModel courseWareModel = new CourseWareModel(jsonObject);
					models.add(courseWareModel);
				}
			}
		}
		// An absent items object or list gives an empty result, never null.
		return models;
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/getCoursewareListByType";
	}

}
