/*
 * Fields msg, type, subType and value are read from JSON. A missing key gives an empty string or
 * 0.
 */
package com.calsavex.funmily.model;

import com.obtazo.library.abs.AbsModel;

import org.json.JSONObject;

/**
 * 电视遥控数据
 * 
 */
public class RemoteBean extends AbsModel {
	public String msg;
	public int subType;
	public int type;
	public int value;

	public RemoteBean(JSONObject jsonObject) {
		// The no-argument base constructor is called, so the base class is not given the JSON.
		super();
		this.msg = jsonObject.optString("msg");
		this.subType = jsonObject.optInt("subType");
		this.type = jsonObject.optInt("type");
		this.value= jsonObject.optInt("value");
	}
}
