/*
 * Loads the second-level categories under a parent, each with up to cwCount attached courseware (3
 * by default), and builds a SecondCategoryModel from each entry of items.list. The learnType field
 * chooses between the plain endpoint and the by-themes endpoint, and it is read at call time. The
 * two constructors differ only in taking a Context or a Refreshable.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ReFreshListTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.courseware.SecondCategoryModel;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSecondCategoryListTask extends ReFreshListTask<SecondCategoryModel> {
	public static final class GetSecondCategoryListRequest extends BaseRequest {

		public String parentId;
		/**
		 * The number of courseware entries to attach to each category.
		 */
		public int cwCount = 3;

		public GetSecondCategoryListRequest(String parentId) {
			this.parentId = parentId;
		}

	}

	/**
	 * 1 selects the plain endpoint and any other value selects the by-themes endpoint; set it
	 * before the task runs.
	 */
	public int learnType = 1;

	public GetSecondCategoryListTask(Context context, GetSecondCategoryListRequest request, OnTaskCompleteListener<ArrayList<SecondCategoryModel>> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	/**
	 * Takes a Refreshable in place of a Context and passes it on to the base class.
	 */
	public GetSecondCategoryListTask(Refreshable refreshable, GetSecondCategoryListRequest request, OnTaskCompleteListener<ArrayList<SecondCategoryModel>> onTaskCompleteListener) {
		super(refreshable, request, onTaskCompleteListener);
	}

	@Override
	protected String getApiMethodName() {
		if(learnType == 1)
			return "courseWare/courseWareCategoryHandler/getSecondCategoryListWithCourseware";
		else
			return "courseWare/courseWareCategoryHandler/getSecondCategoryListWithCoursewareByThemes";
	}

	@Override
	protected ArrayList<SecondCategoryModel> praseJson(JSONObject json) {
		JSONObject items = json.optJSONObject("items");
		ArrayList<SecondCategoryModel> list = new ArrayList<SecondCategoryModel>();
		// Checks for the list key before reading it, so a missing key and an empty array both give
		// an empty list.
		if (items == null || !items.has("list")) return list;
		JSONArray array = items.optJSONArray("list");
		if (array == null || array.length() <= 0) return list;
		for (int i = 0; i < array.length(); i++) {
			list.add(new SecondCategoryModel(array.optJSONObject(i)));
		}
		return list;
	}

	@Override
	protected void init() {
		super.init();
		needToast = true;
		needLast = true;
	}

	@Override
	protected String getLastTag() {
		// learnType is not part of the tag, so both endpoints produce the same tag for the same
		// parent, for example "5_" followed by Constants.v.
		return ((GetSecondCategoryListRequest) request).parentId + "_" + Constants.v;
	}

}
