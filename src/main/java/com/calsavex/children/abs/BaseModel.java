package com.calsavex.children.abs;

import com.obtazo.library.abs.AbsModel;

import org.json.JSONObject;

/**
 * 应用的数据模型基类
 */
public class BaseModel extends AbsModel {

	public BaseModel() {
	}

	public BaseModel(JSONObject json) {
		super(json);
	}
}
