/*
 * Fetches the whole courseware category tree in one unpaged call and builds a
 * CoursewareSelectCategory2 for each top-level entry.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.courseware.CoursewareSelectCategory2;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取所有课件分类信息
 */
public class GetCoursewareCategoryTreeTask extends BaseTask<ArrayList<CoursewareSelectCategory2>> {
	
	public GetCoursewareCategoryTreeTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<CoursewareSelectCategory2>> listener) {
		super(context, request, listener);
	}

	@Override
	protected ArrayList<CoursewareSelectCategory2> praseJson(JSONObject result) throws Throwable {
		// Here items is itself the array, not an object holding a list as in the paged tasks.
		JSONArray jsonArray = result.optJSONArray("items");
		ArrayList<CoursewareSelectCategory2> selectCategory2s = new ArrayList<CoursewareSelectCategory2>();
		if(jsonArray != null && jsonArray.length() > 0){
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				CoursewareSelectCategory2 selectCategory2 = new CoursewareSelectCategory2(jsonObject);
				selectCategory2s.add(selectCategory2);
			}
		}
		// Empty or absent items gives an empty list, never null.
		return selectCategory2s;
	}

	@Override
	protected void init() {
		super.init();
		// needLast is switched on after the base setup. getLastTag is not overridden here, so the
		// inherited tag applies.
		needLast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "categorySource/categorySourceHandler/getCoursewareCategoryTree";
	}

}
