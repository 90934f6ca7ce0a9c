/*
 * Pages through curricula via the getCurriculumList API, converting each element of items.list
 * into a Curriculum. LoadMoreRefreshTask supplies paging and refresh handling. Both constructors
 * need a LoadMoreRefreshable host; the completion listener is optional. getLastTag returns the
 * string form of Constants.v, the same tag the dynamic list task uses.
 */
package com.calsavex.children.task.curriculum;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.curriculum.Curriculum;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCurriculumListTask extends LoadMoreRefreshTask<Curriculum> {

	public GetCurriculumListTask(LoadMoreRefreshable refreshable,
			LoadMoreRequest request,
			OnTaskCompleteListener<ArrayList<Curriculum>> listener) {
		super(refreshable, request, listener);
	}

	public GetCurriculumListTask(LoadMoreRefreshable refreshable,
			LoadMoreRequest request) {
		super(refreshable, request);
	}

	@Override
	protected ArrayList<Curriculum> praseJson(JSONObject response)
			throws Throwable {
		// Created before any parsing, so an absent items object or list array still returns an
		// empty list, never null.
		ArrayList<Curriculum> curriculums = new ArrayList<Curriculum>();
		JSONObject items = response.optJSONObject("items");
		if (items != null){
			JSONArray array = items.optJSONArray("list");
			if (array != null){
				int length = array.length();
				// For a list of three objects the loop runs i = 0, 1, 2, and the result keeps the
				// server's order.
				for (int i=0;i<length;i++){
					curriculums.add(new Curriculum(array.optJSONObject(i)));
				}
			}
		}
		return curriculums;
	}

	protected String getLastTag(){
		return String.valueOf(Constants.v);
	}
	
	@Override
	protected String getApiMethodName() {
		return "curriculumHandler/getCurriculumList";
	}

	
	/**
	 * Declares nothing of its own; paging fields come from LoadMoreRequest.
	 */
	public static class GetCurriculumListRequest extends LoadMoreRequest{
		
	}
}
