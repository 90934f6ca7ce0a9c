/*
 * Fetches one student's uploaded classwork exercises as a pageable list. The constructors pass the
 * view, request and optional listener to LoadMoreRefreshTask. init sets needToast after the base
 * setup, getApiMethodName names the endpoint, and praseJson turns the reply into ClassWorkModel
 * items.
 */
package com.calsavex.children.task.classwork;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.classwork.ClassWorkModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取某人的上传作品
 */
public class GetUploadClassWorkTask extends LoadMoreRefreshTask<ClassWorkModel> {

	public GetUploadClassWorkTask(LoadMoreRefreshable refreshableView, LoadMoreRequest request, OnTaskCompleteListener<ArrayList<ClassWorkModel>> listener) {
		super(refreshableView, request, listener);
	}
	
	public GetUploadClassWorkTask(LoadMoreRefreshable refreshableView, LoadMoreRequest request) {
		super(refreshableView, request);
	}

	@Override
	protected ArrayList<ClassWorkModel> praseJson(JSONObject result) {
		JSONObject items = result.optJSONObject("items");
		if(items != null && items.has("list")){
			JSONArray jsonArray = items.optJSONArray("list");
			if(jsonArray != null && jsonArray.length() > 0){
				String jsonString = jsonArray.toString();
				// Gson maps the whole list array in one pass, and the anonymous TypeToken subclass
				// keeps the ArrayList<ClassWorkModel> element type.
				ArrayList<ClassWorkModel> classWorkModels = new Gson().fromJson(jsonString, new TypeToken<ArrayList<ClassWorkModel>>(){}.getType());
				ArrayList<ClassWorkModel> workModels = new ArrayList<ClassWorkModel>();
				for(ClassWorkModel workModel : classWorkModels){
					// Only entries whose deletedFlag is exactly "0" are kept, so a page of 10 with
					// 3 entries flagged "1" yields 7 models.
					if(workModel.deletedFlag.equals("0"))
						workModels.add(workModel);
				}
				return workModels;
			}
		}
		// A missing items object, or a missing or empty list, gives an empty list rather than
		// null.
		return new ArrayList<ClassWorkModel>();
	}

	@Override
	protected void init() {
		super.init();
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "classwork/classworkHandler/getUploadedClassworkExerciseByStudent";
	}

}
