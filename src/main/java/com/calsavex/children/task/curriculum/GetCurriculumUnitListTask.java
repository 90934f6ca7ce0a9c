/*
 * Requests the units of one curriculum, by id, from the getCurriculumUnitList API and returns them
 * as CurriculumUnit objects in the order of items.list. It is a plain BaseTask: its request
 * carries only the curriculum id and no paging fields.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.curriculum.CurriculumUnit;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCurriculumUnitListTask extends
		BaseTask<ArrayList<CurriculumUnit>> {

	public GetCurriculumUnitListTask(Context context, BaseRequest request,
			OnTaskCompleteListener<ArrayList<CurriculumUnit>> listener) {
		super(context, request, listener);
	}

	@Override
	protected ArrayList<CurriculumUnit> praseJson(JSONObject response) throws Throwable {
		JSONObject items = response.optJSONObject("items");
		// Created up front so a missing items object or list gives an empty list instead of null.
		ArrayList<CurriculumUnit> units = new ArrayList<CurriculumUnit>();
		if (items != null){
			JSONArray list = items.optJSONArray("list");
			if (list != null){
				int length = list.length();
				for (int i=0;i<length;i++){
					// optJSONObject yields null for an element that is not an object, and that
					// value is passed to the CurriculumUnit constructor unchanged.
					JSONObject json = list.optJSONObject(i);
					units.add(new CurriculumUnit(json));
				}
			}
		}
		return units;
	}
	
	@Override
	protected String getApiMethodName() {
		return "curriculumHandler/getCurriculumUnitList";
	}
	
	public static class GetCurriculumUnitListRequest extends BaseRequest{
		
		public String curriculumId;

		public GetCurriculumUnitListRequest(String curriculumId) {
			this.curriculumId = curriculumId;
		}
	}
}
