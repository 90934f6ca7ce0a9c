/*
 * Fetches the first-level course categories as a refreshable list. Gson maps the text of
 * items.list onto CoursewareCategory2Model objects.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ReFreshListTask;
import com.calsavex.children.model.CoursewareCategory2Model;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class GetFirstCategoryListTask extends ReFreshListTask<CoursewareCategory2Model> {

	public GetFirstCategoryListTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<CoursewareCategory2Model>> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareCategoryHandler/getFirstCategoryList";
	}

	@Override
	protected ArrayList<CoursewareCategory2Model> praseJson(JSONObject json) throws Throwable {
		if (json.optJSONObject("items") != null) {
			// getString throws a JSONException when items has no list key, and that exception
			// leaves through the method's throws clause. On Android's org.json, a list value that
			// is an array comes back as its JSON text.
			String string = json.optJSONObject("items").getString("list");
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// CoursewareCategory2Model objects instead of untyped maps.
			Type type = new TypeToken<ArrayList<CoursewareCategory2Model>>() {}.getType();
			ArrayList<CoursewareCategory2Model> fromJson = gson.fromJson(string, type);
			return fromJson;
		}
		// A missing items object gives an empty list.
		return new ArrayList<>();
	}

	@Override
	protected void init() {
		super.init();
		needLast = true;
	}
}
