/*
 * Pages through the comments attached to one target via the comment/query API and turns each entry
 * of items.list into a CurriculumComment. The request names the target by commentRefId and
 * commentType and fixes appType at "301". An optional onTotalCountListener, set through
 * setTotalCountListener before the task parses, receives items.totalCount with every page, apart
 * from the completion listener the constructors take.
 */
package com.calsavex.children.task.curriculum;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.curriculum.CurriculumComment;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryCommentTask extends LoadMoreRefreshTask<CurriculumComment> {

	/**
	 * Stays null unless setTotalCountListener is called, in which case parsing skips the count
	 * callback.
	 */
	private onTotalCountListener listener;

	public QueryCommentTask(LoadMoreRefreshable loadMoreRefreshable,
			LoadMoreRequest request,
			OnTaskCompleteListener<ArrayList<CurriculumComment>> listener) {
		super(loadMoreRefreshable, request, listener);
	}

	public QueryCommentTask(LoadMoreRefreshable loadMoreRefreshable,
			LoadMoreRequest request) {
		super(loadMoreRefreshable, request);
	}

	@Override
	protected ArrayList<CurriculumComment> praseJson(JSONObject response)
			throws Throwable {
		ArrayList<CurriculumComment> comments = new ArrayList<CurriculumComment>();
		JSONObject items = response.optJSONObject("items");
		if (items != null){
			// optInt yields 0 when totalCount is missing, so the listener is still told 0 for such
			// a reply. When items itself is absent, the listener is not called at all.
			int totalCount = items.optInt("totalCount");
			if (listener != null) {
				listener.onTotalCount(totalCount);
			}
			JSONArray array = items.optJSONArray("list");
			// A missing or empty list leaves the result empty, even though the total may already
			// have been reported.
			if (array != null && array.length() > 0){
				int length = array.length();
				for (int i=0;i<length;i++){
					comments.add(new CurriculumComment(array.optJSONObject(i)));
				}
			}
		}
		return comments;
	}


	public void setTotalCountListener(onTotalCountListener listener) {
		this.listener = listener;
	}

	@Override
	protected String getApiMethodName() {
		return "comment/query";
	}
	
	public static class QueryCommentRequest extends LoadMoreRequest{
		/**
		 * The constructor leaves appType alone, so changing it means assigning the public field.
		 */
		public String appType = "301";
		public String commentRefId;
		public String commentType;
		
		public QueryCommentRequest(String commentRefId, String commentType) {
			this.commentRefId = commentRefId;
			this.commentType = commentType;
		}
	}

	/**
	 * Its one method receives the raw totalCount read from each parsed page.
	 */
	public interface onTotalCountListener{
		void onTotalCount(int count);
	}
}
