package com.calsavex.children.abs;

import org.json.JSONObject;

/**
 * 保存到本地数据库的数据模型（对应的 DbHelper 在 MApplication.initDB 中注册）
 */
public class BaseDbModel extends BaseModel {

	public BaseDbModel() {
	}

	public BaseDbModel(JSONObject json) {
		super(json);
	}
}
