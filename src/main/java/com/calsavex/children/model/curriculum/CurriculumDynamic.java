/*
 * Maps one curriculum activity entry from JSON into flat fields: the course, the player who posted
 * it, exercise counts, cover and video paths, and the like and end-of-course flags. Counts such as
 * exercisedDays and exercisedTimes are kept as strings, while age is read as a number.
 */
package com.calsavex.children.model.curriculum;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * 课程的动态
 */
public class CurriculumDynamic extends BaseModel {
	public String curriculumId;
	public String curriculumName;
	public String playerId;
	public String peHeadImgPath;
	public String peNickName;
	public String exercisedDays;
	public String exercisedTimes;
	public String firstCover;
	public String lastCover;
	public String recordId;
	public String compFilePath;
	public String sourceType;
	public String createdDate;
	public String gender;
	public String description;
	public int age;
	public String compareCoverPath;
	/**
	 * 是否喜欢
	 */
	public boolean collect_flag;
	/**
	 * 课程结束
	 */
	public int targetType;

	public CurriculumDynamic(JSONObject jsonObj) {
		super(jsonObj);
		curriculumId = jsonObj.optString("curriculumId");
		curriculumName = jsonObj.optString("curriculumName");
		playerId = jsonObj.optString("playerId");
		peHeadImgPath = jsonObj.optString("peHeadImgPath");
		peNickName = jsonObj.optString("peNickName");
		exercisedDays = jsonObj.optString("exercisedDays");
		exercisedTimes = jsonObj.optString("exercisedTimes");
		firstCover = jsonObj.optString("firstCover");
		lastCover = jsonObj.optString("lastCover");
		recordId = jsonObj.optString("recordId");
		compFilePath = jsonObj.optString("compFilePath");
		sourceType = jsonObj.optString("sourceType");
		createdDate = jsonObj.optString("createdDate");
		gender = jsonObj.optString("gender");
		description = jsonObj.optString("description");
		age = jsonObj.optInt("age");
		// The JSON key is "compCoverPath", not the field name, so a payload search for the field
		// name will not find it.
		compareCoverPath = jsonObj.optString("compCoverPath");
		// collect_flag is true only when the value is 1; a missing key reads as 0 and gives false.
		collect_flag = jsonObj.optInt("collect_flag") == 1;
		targetType = jsonObj.optInt("targetType");
	}
}
