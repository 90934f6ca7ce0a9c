/*
 * Pages through the curricula returned by the getMineCurriculumList API and converts each element
 * of items.list into a Curriculum. Only the host-and-request constructor exists, so the task is
 * built with a LoadMoreRefreshable and without a completion listener.
 */
package com.calsavex.children.task.curriculum;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.curriculum.Curriculum;
import com.obtazo.library.interfaces.LoadMoreRefreshable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMineCurriculumListTask extends LoadMoreRefreshTask<Curriculum> {

	public GetMineCurriculumListTask(LoadMoreRefreshable loadMoreRefreshable,
			LoadMoreRequest request) {
		super(loadMoreRefreshable, request);
	}

	@Override
	protected ArrayList<Curriculum> praseJson(JSONObject response)
			throws Throwable {
		JSONObject items = response.optJSONObject("items");
		ArrayList<Curriculum> list = new ArrayList<Curriculum>();
		if (items != null){
			JSONArray array = items.optJSONArray("list");
			// A missing items object, a missing list and an empty list each leave the result empty
			// rather than null.
			if (array != null && array.length() > 0){
				int length = array.length();
				for (int i=0;i<length;i++){
					list.add(new Curriculum(array.optJSONObject(i)));
				}
			}
		}
		return list;
	}

	@Override
	protected String getApiMethodName() {
		return "curriculumHandler/getMineCurriculumList";
	}
	
	/**
	 * Declares no fields; paging comes from LoadMoreRequest.
	 */
	public static class GetMineCurriculumListRequest extends LoadMoreRequest{
		
	}
}
