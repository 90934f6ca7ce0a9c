/*
 * A province with its code, its country code and its list of cities, all parsed from one JSON
 * object. Each city is built from the nested array.
 */
package com.calsavex.funmily.model;

import com.calsavex.children.abs.BaseDbModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceModel extends BaseDbModel {

	public String name;

	public String code;

	public String countryCode;
	public ArrayList<CityModel> citys;
	
	/**
	 * Calls the base class's no-argument constructor, unlike CityModel, which passes the JSON
	 * object to its base.
	 */
	public ProvinceModel(JSONObject obj) {

		this.name = obj.optString("name");
		this.code = obj.optString("code");
		this.countryCode = obj.optString("countryCode");
		JSONArray array = obj.optJSONArray("citys");
		// citys stays null when the key is missing or the array is empty, so callers must check
		// for null before iterating.
		if (array != null && array.length()>0) {
		    this.citys = new ArrayList<CityModel>();
		    JSONObject jsonObject = null;
		    for (int i=0; i<array.length(); i++) {
		        jsonObject = array.optJSONObject(i);
		        // Entries that are not JSON objects are skipped, so the list can be shorter than
		        // the array.
		        if (jsonObject != null) {
					this.citys.add(new CityModel(jsonObject));
				}
		    }
		}
	}
}
