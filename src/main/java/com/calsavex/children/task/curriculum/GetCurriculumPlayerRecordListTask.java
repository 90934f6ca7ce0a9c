/*
 * Loads the player records for one curriculum, page by page, from the
 * getCurriculumPlayerRecordList API. Each entry of items.list becomes a RecorderPlayer, the model
 * nested in CurriculumDetail. Only the host-and-request constructor exists, so no completion
 * listener is passed to the base task.
 */
package com.calsavex.children.task.curriculum;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.curriculum.CurriculumDetail;
import com.calsavex.children.model.curriculum.CurriculumDetail.RecorderPlayer;
import com.obtazo.library.interfaces.LoadMoreRefreshable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCurriculumPlayerRecordListTask extends
		LoadMoreRefreshTask<CurriculumDetail.RecorderPlayer> {

	public GetCurriculumPlayerRecordListTask(LoadMoreRefreshable refreshable,
			LoadMoreRequest request) {
		super(refreshable, request);
	}

	@Override
	protected ArrayList<CurriculumDetail.RecorderPlayer> praseJson(JSONObject response)
			throws Throwable {
		ArrayList<RecorderPlayer> list = new ArrayList<CurriculumDetail.RecorderPlayer>();
		JSONObject items = response.optJSONObject("items");
		if (items !=null){
			JSONArray array = items.optJSONArray("list");
			// A missing items object, a missing array and an empty array each skip the loop, so
			// all three give an empty list.
			if (array != null && array.length() > 0){
				int length = array.length();
				for (int i=0;i<length;i++){
					JSONObject json = array.optJSONObject(i);
					list.add(new RecorderPlayer(json));
				}
			}
		}
		return list;
	}

	@Override
	protected String getApiMethodName() {
		return "curriculumHandler/getCurriculumPlayerRecordList";
	}
	
	public static class GetCurriculumPlayerRecordListRequest extends LoadMoreRequest{
		public String curriculumId;

		public GetCurriculumPlayerRecordListRequest(String curriculumId) {
			// The inherited count is assigned after the implicit super() call, so 60 replaces
			// whatever LoadMoreRequest sets by default.
			this.count = 60;
			this.curriculumId = curriculumId;
		}
	}
}
