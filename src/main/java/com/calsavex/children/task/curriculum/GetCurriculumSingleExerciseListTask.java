/*
 * Pages through single-exercise records via the getCurriculumSingleExerciseList API, deserialising
 * items.list with Gson straight into CurriculumRecord objects. An optional
 * CurriculumRecordListener, attached with its setter, receives the reply's total with each parsed
 * page. When items is absent, the result is null.
 */
package com.calsavex.children.task.curriculum;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.curriculum.CurriculumRecord;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetCurriculumSingleExerciseListTask extends
		LoadMoreRefreshTask<CurriculumRecord> {

	private CurriculumRecordListener curriculumRecordListener;
	
	public GetCurriculumSingleExerciseListTask(
			LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest request) {
		super(loadMoreRefreshable, request);
	}

	public GetCurriculumSingleExerciseListTask(
			LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest request,
			OnTaskCompleteListener<ArrayList<CurriculumRecord>> listener) {
		super(loadMoreRefreshable, request, listener);
	}

	@Override
	protected ArrayList<CurriculumRecord> praseJson(JSONObject response)
			throws Throwable {
		JSONObject items = response.optJSONObject("items");
		if (items !=  null){
			// getString throws a JSONException when list is missing. For a JSON array value it
			// returns the array's JSON text, which Gson then parses.
			String json = items.getString("list");
			if (curriculumRecordListener != null) {
				// optInt gives 0 when total is absent or not numeric. The total is reported before
				// Gson runs, so the callback fires even if deserialising then fails.
				int total = items.optInt("total");
				curriculumRecordListener.onGetCount(total);
			}
			// The anonymous TypeToken subclass keeps the generic ArrayList<CurriculumRecord> type
			// at runtime, so Gson builds CurriculumRecord elements.
			return new Gson().fromJson(json, new TypeToken<ArrayList<CurriculumRecord>>(){}.getType());
		}
		return null;
	}
	
	public static class GetCurriculumSingleExerciseListRequest extends LoadMoreRequest{
		
	}

	/**
	 * The field is read during parsing, so it must be set before the task runs for the first
	 * page's total to be reported.
	 */
	public void setCurriculumRecordListener(CurriculumRecordListener curriculumRecordListener) {
		this.curriculumRecordListener = curriculumRecordListener;
	}
	@Override
	protected String getApiMethodName() {
		return "curriculumHandler/getCurriculumSingleExerciseList";
	}

	public interface CurriculumRecordListener{
		void onGetCount(int count);
	}
}
