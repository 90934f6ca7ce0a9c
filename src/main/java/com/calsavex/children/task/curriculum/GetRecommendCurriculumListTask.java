/*
 * Fetches recommended curricula in a single call to getRecommendCurriculumList and returns them as
 * a Curriculum list in server order. As a plain BaseTask it takes a context rather than a refresh
 * host. It defines no request class, so any BaseRequest can be passed.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.curriculum.Curriculum;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecommendCurriculumListTask extends BaseTask<ArrayList<Curriculum>> {

	public GetRecommendCurriculumListTask(
			Context context, BaseRequest request,
			OnTaskCompleteListener<ArrayList<Curriculum>> listener) {
		super(context, request, listener);
	}

	@Override
	protected ArrayList<Curriculum> praseJson(JSONObject response) throws Throwable {
		// Built before parsing, so a reply without items or without a list still produces an empty
		// list.
		ArrayList<Curriculum> popularCurriculums = new ArrayList<Curriculum>();
		JSONObject items = response.optJSONObject("items");
		if (items != null){
			JSONArray array = items.optJSONArray("list");
			if (array != null && array.length() > 0){
				int length = array.length();
				for (int i=0;i<length;i++){
					// Uses the same Curriculum JSON constructor as the paged list tasks, so
					// recommended and paged entries share one model.
					popularCurriculums.add(new Curriculum(array.optJSONObject(i)));
				}
			}
		}
		return popularCurriculums;
	}
	
	@Override
	protected String getApiMethodName() {
		return "curriculumHandler/getRecommendCurriculumList";
	}
}
