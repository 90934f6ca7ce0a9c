/*
 * Fetches a pageable list of curriculum dynamics from the selectByParam API and turns each entry
 * of items.list into a CurriculumDynamic. Paging and refresh handling come from
 * LoadMoreRefreshTask and LoadMoreRequest. The three constructors differ only in whether a
 * LoadMoreRefreshable host and a completion listener are passed. init turns on needLast, and
 * getLastTag supplies the tag as the string form of Constants.v.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.curriculum.CurriculumDynamic;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurriculumDynamicTask extends LoadMoreRefreshTask<CurriculumDynamic> {

	public CurriculumDynamicTask(Context context, LoadMoreRequest request,
			OnTaskCompleteListener<ArrayList<CurriculumDynamic>> listener) {
		super(context, request, listener);
	}

	public CurriculumDynamicTask(LoadMoreRefreshable loadMoreRefreshable,
			LoadMoreRequest request,
			OnTaskCompleteListener<ArrayList<CurriculumDynamic>> listener) {
		super(loadMoreRefreshable, request, listener);
	}

	public CurriculumDynamicTask(LoadMoreRefreshable loadMoreRefreshable,
			LoadMoreRequest request) {
		super(loadMoreRefreshable, request);
	}

	@Override
	protected ArrayList<CurriculumDynamic> praseJson(JSONObject response)
			throws Throwable {
		JSONObject items = response.optJSONObject("items");
		ArrayList<CurriculumDynamic> dynamics = new ArrayList<CurriculumDynamic>();
		// When items is absent, the method returns an empty list rather than null.
		if (items != null){
			JSONArray array = items.optJSONArray("list");
			for (int i=0;i<array.length();i++){
				// Entries keep the server's order: for three elements the loop runs i = 0, 1, 2
				// and appends in that order.
				dynamics.add(new CurriculumDynamic(array.optJSONObject(i)));
			}
		}
		return dynamics;
	}
	
	protected void init(){
		super.init();
		// Assigned after super.init() so the base initialisation cannot reset it.
		needLast = true;
	}
	
	protected String getLastTag(){
		// String.valueOf converts Constants.v to text whatever its declared type.
		return String.valueOf(Constants.v);
	}
	
	@Override
	protected String getApiMethodName() {
		return "curriculum/curriculumDynamicHandler/selectByParam";
	}
	
	/**
	 * Adds no fields; the paging parameters come from LoadMoreRequest.
	 */
	public static class CurriculumDynamicRequest extends LoadMoreRequest{
        
        
    }

}
