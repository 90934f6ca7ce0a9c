/*
 * Loads a pageable list of works drawn from both classwork and courseware as CompositionModel
 * items. The nested request supplies the source filter, and praseJson builds each list entry on
 * its own.
 */
package com.calsavex.children.task.classwork;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.CompositionModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部作品
 */
public class SelectClassworkAndCoursewareTask extends LoadMoreRefreshTask<CompositionModel> {
	
	public static class SelectClassworkAndCoursewareRequest extends LoadMoreRequest{
		public String sourceType;
		/**
		 * bangbangdaOrder defaults to "1" for every instance, and the constructor has no parameter
		 * to change it.
		 */
		public String bangbangdaOrder = "1";
		
		public SelectClassworkAndCoursewareRequest(String sourceType) {
			this.sourceType = sourceType;
		}
	}

	public SelectClassworkAndCoursewareTask(LoadMoreRefreshable refreshableView,
			LoadMoreRequest request) {
		super(refreshableView, request);
	}
	
	public SelectClassworkAndCoursewareTask(LoadMoreRefreshable refreshableView, LoadMoreRequest request, OnTaskCompleteListener<ArrayList<CompositionModel>> listener) {
		super(refreshableView, request, listener);
	}

	@Override
	protected ArrayList<CompositionModel> praseJson(JSONObject result)
			throws Throwable {
		JSONObject items = result.optJSONObject("items");
		JSONArray jsonArray = items.optJSONArray("list");
		ArrayList<CompositionModel> models = new ArrayList<CompositionModel>();
		// An absent or empty list leaves the result empty, never null.
		if(jsonArray != null && jsonArray.length() > 0){
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				// Each element is turned back into a JSON string and handed to the
				// CompositionModel constructor, which does its own parsing.
				CompositionModel newModel = new CompositionModel(jsonObject.toString());
				models.add(newModel);
			}
		}
		return models;
	}

	@Override
	protected String getApiMethodName() {
		return "classwork/classworkHandler/selectClassworkAndCourseware";
	}

}
