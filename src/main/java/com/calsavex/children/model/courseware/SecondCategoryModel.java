/*
 * Builds a second-level category model from a JSON object: an optional info block, a courseware
 * count, and a list of courseware entries, each parsed by CourseWareModel.
 */
package com.calsavex.children.model.courseware;

import com.calsavex.children.abs.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondCategoryModel extends BaseModel {

	public ArrayList<CourseWareModel> coursewareList;
	public RecommandInfoModel info;
	public int coursewareCount;

	public SecondCategoryModel(JSONObject obj) {
		if (obj.has("info")) {
			info = new RecommandInfoModel(obj.optJSONObject("info"));
		}
		coursewareCount = obj.optInt("coursewareCount");
		// coursewareList stays null, not empty, when the key is missing or the array has no
		// elements, so readers must null-check it.
		if (obj.has("coursewareList")) {
			JSONArray coursewares = obj.optJSONArray("coursewareList");
			if (coursewares != null && coursewares.length() > 0) {
				coursewareList = new ArrayList<CourseWareModel>();
				for (int i = 0; i < coursewares.length(); i++) {
					CourseWareModel coursewareModel = new CourseWareModel(coursewares.optJSONObject(i));
					coursewareList.add(coursewareModel);

				}
			}
		}
	}

}
