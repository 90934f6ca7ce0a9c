/*
 * Fetches a page of classwork exercises awaiting a teacher's comment in one classroom, sorted by
 * creation date, and builds a ClassWorkModel per entry. One constructor takes a Context and a
 * listener, the other a LoadMoreRefreshable. The request adds an order type to the classroom id.
 */
package com.calsavex.children.task.classwork;

import android.content.Context;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.classroom.ClassWorkModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取待点评作业列表
 * 
 * @action GetToCheckClassworkExerciseTask
 */
public class GetToCheckClassworkExerciseTask extends LoadMoreRefreshTask<ClassWorkModel> {


	public GetToCheckClassworkExerciseTask(Context context,
			LoadMoreRequest request,
			OnTaskCompleteListener<ArrayList<ClassWorkModel>> listener) {
		super(context, request, listener);
	}

	public GetToCheckClassworkExerciseTask(
			LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest request) {
		super(loadMoreRefreshable, request);
	}

	@Override
	protected ArrayList<ClassWorkModel> praseJson(JSONObject json)
			throws Throwable {
		JSONObject items = json.optJSONObject("items");
		ArrayList<ClassWorkModel> students = new ArrayList<ClassWorkModel>();
		if (items != null) {
			JSONArray list = items.optJSONArray("list");
			if (list != null && list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					students.add(new ClassWorkModel(list.optJSONObject(i)));
				}
			}
		}
		return students;
	}

	@Override
	protected String getApiMethodName() {
		return "classwork/classworkHandler/getToCheckClassworkExercise";
	}

	/**
	 * @action GetToCheckClassworkExerciseRequest
	 */
	public static class GetToCheckClassworkExerciseRequest extends LoadMoreRequest {
		public String classroomId;
		/* createdDateDesc 时间降序 createdDateAsc 时间升序 */
		public String orderType = "createdDateDesc";// 排序方式

		public GetToCheckClassworkExerciseRequest(String classroomId) {
			this.classroomId = classroomId;
		}
	}
}
