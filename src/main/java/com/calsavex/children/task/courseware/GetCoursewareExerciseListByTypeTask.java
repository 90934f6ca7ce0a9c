/*
 * Loads a pageable list of exercises selected by an int type and two ids, as
 * CoursewareExerciseModel items. Before each run, start adjusts the shared request's start offset
 * using addCount, and getLastTag builds a tag from all three request fields.
 */
package com.calsavex.children.task.courseware;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.courseware.CoursewareExerciseModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//课程详情
public class GetCoursewareExerciseListByTypeTask extends LoadMoreRefreshTask<CoursewareExerciseModel> {
	
	/**
	 * Correction subtracted from request.start on a load-more start, and reset to 0 on every other
	 * start.
	 */
	private int addCount = 0;

	public static class GetCoursewareExerciseListByTypeRequest extends LoadMoreRequest{
		public int type;
		public String firstId, secondId;
		public GetCoursewareExerciseListByTypeRequest(int type, String firstId,
				String secondId) {
			super();
			this.type = type;
			this.firstId = firstId;
			this.secondId = secondId;
		}
	}

	/**
	 * Both constructors require the typed request, which the casts in start and getLastTag depend
	 * on.
	 */
	public GetCoursewareExerciseListByTypeTask(
			LoadMoreRefreshable refreshableView, GetCoursewareExerciseListByTypeRequest request,
			OnTaskCompleteListener<ArrayList<CoursewareExerciseModel>> listener) {
		super(refreshableView, request, listener);
	}
	
	public GetCoursewareExerciseListByTypeTask(
			LoadMoreRefreshable refreshableView, GetCoursewareExerciseListByTypeRequest request) {
		super(refreshableView, request);
	}
	
	@Override
	protected void start(boolean autoLoadMore, boolean showLoading) {
		// A load-more with a positive addCount moves the offset back by that amount, floored at 0.
		// A start of 20 with addCount 3 becomes 17, and a start of 2 with addCount 5 becomes 0
		// instead of -3.
		if(autoLoadMore){
			if(addCount>0){
				GetCoursewareExerciseListByTypeRequest request = (GetCoursewareExerciseListByTypeRequest)this.request;
				int hasLoadSize = request.start-addCount;
				hasLoadSize = hasLoadSize>=0 ? hasLoadSize : 0;
				request.start = hasLoadSize;
			}
		}else
			addCount = 0;
		// The base start runs after the offset change, so it sees the adjusted value.
		super.start(autoLoadMore, showLoading);
	}

	@Override
	protected ArrayList<CoursewareExerciseModel> praseJson(JSONObject result) throws Throwable {
		JSONObject items = result.optJSONObject("items");
		ArrayList<CoursewareExerciseModel> models = new ArrayList<CoursewareExerciseModel>();
		if(items != null){
			JSONArray jsonArray = items.optJSONArray("list");
			if(jsonArray != null && jsonArray.length() > 0){
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					// Each entry is passed to the CoursewareExerciseModel constructor as a
					// JSONObject, which is null for a non-object element.
					CoursewareExerciseModel model = new CoursewareExerciseModel(jsonObject);
					models.add(model);
				}
			}
		}
		return models;
	}
	
	@Override
	protected String getLastTag() {
		GetCoursewareExerciseListByTypeRequest request = (GetCoursewareExerciseListByTypeRequest)this.request;
		// Type 1 with ids "a" and "b" gives "1_a_b_c" followed by Constants.v, and a null id
		// appears as the text "null".
		return request.type + "_" + request.firstId + "_" + request.secondId + "_c" + Constants.v;
	}

	@Override
	protected String getApiMethodName() {
		return "exercise/exerciseHandler/getCoursewareExerciseListByType";
	}

}
