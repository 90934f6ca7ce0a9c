/*
 * Loads the photo list used to set up campus editing for one collection. The request carries the
 * collection id, and praseJson turns each entry of the response's items array into a
 * PhotoListModel, keeping the array order.
 */
package com.calsavex.children.task.h5list;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.PhotoListModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取校园编辑初始化数据
 */
public class GetCampusTask extends BaseTask<ArrayList<PhotoListModel>> {

	public GetCampusTask(Context context, BaseRequest request,
			OnTaskCompleteListener<ArrayList<PhotoListModel>> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected ArrayList<PhotoListModel> praseJson(JSONObject json)
			throws Throwable {
		ArrayList<PhotoListModel> items = new ArrayList<PhotoListModel>();
		JSONArray json_items = json.optJSONArray("items");
		// A missing or non-array items value yields an empty list rather than null, so callers can
		// iterate the result without a null check.
		if (json_items != null)
		{
			for (int i = 0; i < json_items.length(); i++) {
				items.add(new PhotoListModel(json_items.optJSONObject(i)));
			}
		}
		return items;
	}

	@Override
	protected String getApiMethodName() {
		return "composition/compositionCollectionHandler/getCampus";
	}

	/**
	 * collectionId picks which collection's campus photos the server returns.
	 */
	public static class GetCampusRequest extends BaseRequest {
		/**
		 * 作品集ID
		 */
		public String collectionId;

		public GetCampusRequest(String collectionId) {
			this.collectionId = collectionId;
		}
	}

}
