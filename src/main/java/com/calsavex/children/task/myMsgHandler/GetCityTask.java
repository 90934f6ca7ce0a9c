/*
 * Fetches province and city names for one region level. The request holds a type and a parent area
 * code, and praseJson builds one ProvinceModel per object in items.province. A missing items or
 * province value gives an empty list. init turns on the inherited needToast, needLast and
 * needRestart flags after the base init.
 */
package com.calsavex.children.task.myMsgHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.funmily.model.ProvinceModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *获取城市和省份的名称 
 */
public class GetCityTask extends BaseTask<ArrayList<ProvinceModel>> {

	public GetCityTask(Context context, BaseRequest request,
			OnTaskCompleteListener<ArrayList<ProvinceModel>> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected ArrayList<ProvinceModel> praseJson(JSONObject json) throws Throwable {
		ArrayList<ProvinceModel> items = new ArrayList<ProvinceModel>();
		JSONObject jsonObject = json.optJSONObject("items");
		if (jsonObject != null) {
			JSONArray temp = jsonObject.optJSONArray("province");
			if (temp != null) {
				for (int i = 0; i < temp.length(); i++) {
					JSONObject item = temp.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array.
					if (item != null) {
						items.add(new ProvinceModel(item));
					}
				}
			}
		}
		return items;
	}

	@Override
	protected void init() {
		super.init();
		this.needToast = true;
		this.needLast = true;
		this.needRestart = true;
	}

	@Override
	protected String getApiMethodName() {
		return "family/myMsg/getCitys";
	}

	public static class GetCityRequest extends BaseRequest {
		/**
		 * 类型
		 */
		public int type;
		/**
		 * 上级地区代码
		 */
		public String parentCode;

		public GetCityRequest(int type, String parentCode) {
			this.type = type;
			this.parentCode = parentCode;
		}
	}

}
