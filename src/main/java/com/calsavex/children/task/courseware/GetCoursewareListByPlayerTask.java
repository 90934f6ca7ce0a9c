/*
 * Loads the player's own courseware as a pageable list filtered by parent and child category ids,
 * parsing each list entry into a CourseWareModel.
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

//我的课件
public class GetCoursewareListByPlayerTask extends LoadMoreRefreshTask<CourseWareModel> {
	
	/**
	 * Carries the two category filters on top of the base paging fields, and both are stored as
	 * given, null included.
	 */
	public static class GetCoursewareListByPlayerRequest extends LoadMoreRequest{
		
		public String parentCategoryId, categoryId;
		
		public GetCoursewareListByPlayerRequest(String parentCategoryId, String categoryId) {
			this.parentCategoryId = parentCategoryId;
			this.categoryId = categoryId;
		}
	}

	/**
	 * Both constructors accept any LoadMoreRequest, so the category filters are present only when
	 * the caller passes a GetCoursewareListByPlayerRequest.
	 */
	public GetCoursewareListByPlayerTask(LoadMoreRefreshable refreshableView, LoadMoreRequest request) {
		super(refreshableView, request);
	}
	
	public GetCoursewareListByPlayerTask(LoadMoreRefreshable refreshableView, LoadMoreRequest request
			, OnTaskCompleteListener<ArrayList<CourseWareModel>> listener) {
		super(refreshableView, request, listener);
	}

	@Override
	protected ArrayList<CourseWareModel> praseJson(JSONObject result) {
		JSONObject items = result.optJSONObject("items");
		ArrayList<CourseWareModel> courseWareModels = new ArrayList<CourseWareModel>();
		
		if(items != null){
			JSONArray jsonArray = items.optJSONArray("list");
			if(jsonArray != null && jsonArray.length() > 0){
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					// Each element is wrapped by the CourseWareModel constructor, and a non-object
					// element reaches it as null.
					CourseWareModel courseWareModel = new CourseWareModel(jsonObject);
					courseWareModels.add(courseWareModel);
				}
			}
		}
		// Missing items or a missing list returns an empty list, never null.
		return courseWareModels;
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/getCoursewareListByPlayer";
	}

}
