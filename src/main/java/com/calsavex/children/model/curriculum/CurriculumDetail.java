/*
 * Extends Curriculum with enrollment details read from the same JSON object: how many have taken
 * the course, a login flag, and the recent participants parsed as RecorderPlayer entries.
 */
package com.calsavex.children.model.curriculum;

import com.calsavex.children.abs.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurriculumDetail extends Curriculum {
	/**
	 * 课程上课人数
	 */
	public int recordNum;
	/**
	 * 用于标识是否登录用户进来
	 */
	public boolean isLoginBox;
	/**
	 * 最近上课的用户头像,用于显示
	 */
	public ArrayList<RecorderPlayer> recordList;

	public CurriculumDetail(JSONObject jsonObj) {
		super(jsonObj);
		recordNum = jsonObj.optInt("recordNum");
		// isLoginBox is true only when the key holds exactly 1; 0, any other number or a missing
		// key gives false.
		isLoginBox = jsonObj.optInt("isLoginBox") == 1;
		JSONArray recordArray = jsonObj.optJSONArray("recordList");
		// recordList is always created, so it is empty rather than null when the array is missing
		// or empty.
		recordList = new ArrayList<>();
		if (recordArray != null && recordArray.length() > 0) {
			for (int i = 0; i < recordArray.length(); i++) {
				RecorderPlayer recorderPlayer = new RecorderPlayer(recordArray
						.optJSONObject(i));
				recordList.add(recorderPlayer);
			}
		}
	}

	/**
	 * 上课记录的用户实体
	 */
	public static class RecorderPlayer extends BaseModel {
		/** 须登陆后才显示 */
		public String playerNickName;
		public String playerHeadImgPath;

		public RecorderPlayer(JSONObject jsonObj) {
			super(jsonObj);
			playerNickName = jsonObj.optString("playerNickName");
			playerHeadImgPath = jsonObj.optString("playerHeadImgPath");
		}
	}
}
