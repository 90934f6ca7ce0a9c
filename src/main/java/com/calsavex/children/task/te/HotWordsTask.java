/*
 * Fetches the list of popular search words from te/search/hotWords and returns them as strings.
 * needLast is set after the base initialisation.
 */
package com.calsavex.children.task.te;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门搜索词
 *
 */
public class HotWordsTask extends BaseTask<ArrayList<String>>{

	public HotWordsTask(Context context, BaseRequest request, 
			OnTaskCompleteListener<ArrayList<String>> listener) {
		super(context, request, listener);
	}

	@Override
	protected ArrayList<String> praseJson(JSONObject json) {
		//{"items":{"list":["test","aa"]},"success":true}
		JSONObject jsonItems = json.optJSONObject("items");
		ArrayList<String> hotWords = new ArrayList<>();
		// A missing items object or list leaves hotWords empty, so the caller gets an empty list
		// rather than null.
		if(jsonItems != null){
			JSONArray jsonArray = jsonItems.optJSONArray("list");
			if(jsonArray != null && jsonArray.length() > 0){
				for (int i = 0; i < jsonArray.length(); i++) {
					// optString turns non-string elements into their string form and gives an
					// empty string for a null element, so the list always has one entry per array
					// element.
					hotWords.add(jsonArray.optString(i));
				}
			}
		}
		return hotWords;
	}
	
	@Override
	protected void init() {
		super.init();
		needLast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "te/search/hotWords";
	}

}
