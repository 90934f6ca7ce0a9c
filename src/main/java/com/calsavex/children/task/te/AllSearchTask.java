/*
 * Defines a task that runs one search across all categories through te/search/all2 and returns a
 * SearchResultModel. It is built by Gson from the items value of the response. The request carries
 * the search text and the current user's player id.
 */
package com.calsavex.children.task.te;

import android.content.Context;

import com.google.gson.Gson;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.search.SearchResultModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class AllSearchTask extends BaseTask<SearchResultModel> {

	@Override
	protected void init() {
		// super.init() is not called here, so only needToast is set by this override.
		needToast = true;
	}

	public AllSearchTask(Context context, SearchRequest request, OnTaskCompleteListener<SearchResultModel> listener) {
		super(context, request, listener);
	}

	@Override
	protected SearchResultModel praseJson(JSONObject json) {
		// optString does not throw when items is absent, unlike getString, so a missing key goes
		// on to Gson.
		String items = json.optString("items");
		return new Gson().fromJson(items, SearchResultModel.class);
	}

	@Override
	protected String getApiMethodName() {
		return "te/search/all2";
	}
	
	public static final class SearchRequest extends BaseRequest{
		
		public String search; // 搜索字符串
		/**
		 * The initializer runs when the request is built, so the id is read from the user held by
		 * Constants at that moment, and Constants.getUser() must already return a user.
		 */
		public String playerId = Constants.getUser().playerId;
		
		public SearchRequest(String search) {
			this.search = search;
		}
	}

}
