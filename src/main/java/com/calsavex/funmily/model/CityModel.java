/*
 * A city parsed from a JSON object, or built from a name and a code. The second form leaves
 * parentCode and uid null.
 */
package com.calsavex.funmily.model;

import com.calsavex.children.abs.BaseDbModel;

import org.json.JSONObject;

public class CityModel extends BaseDbModel {

	public String parentCode;
	public String code;
	public String name;

	public String uid;

	public CityModel(JSONObject obj){
		super(obj);
		// optString gives an empty string for a missing key, so JSON-built cities never have null
		// text fields.
		this.parentCode = obj.optString("parentCode");
		this.code = obj.optString("code");
		this.name = obj.optString("name");
	}
	
	public CityModel(String name, String code) {
		super();
		this.code = code;
		this.name = name;
	}
	
	@Override
	public String toString() {
		return "CityModel:"+name+":"+code;
	}
}
