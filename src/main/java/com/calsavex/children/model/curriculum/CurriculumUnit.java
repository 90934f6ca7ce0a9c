/*
 * Parses one unit of a curriculum from JSON: its id, step, duration and description, plus the
 * unit's single lessons, each built as a SingleList entry from the "singleList" array.
 */
package com.calsavex.children.model.curriculum;

import com.calsavex.children.abs.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程单元,一个课程下有多个Unit,Unit下有多个课程
 */
public class CurriculumUnit extends BaseModel {

	public String unitId;

	public int step;

	public int duration;

	public String description;

	public ArrayList<SingleList> singleList;

	public CurriculumUnit(JSONObject jsonObj) {
		unitId = jsonObj.optString("unitId");
		step = jsonObj.optInt("step");
		duration = jsonObj.optInt("duration");
		description = jsonObj.optString("description");

		JSONArray singleArray = jsonObj.optJSONArray("singleList");
		// singleList is always created, so an absent or empty array yields an empty list rather
		// than null.
		singleList = new ArrayList<>();
		if (singleArray != null && singleArray.length() > 0) {
			for (int i = 0; i < singleArray.length(); i++) {
				SingleList single = new SingleList(singleArray.optJSONObject(i));
				singleList.add(single);
			}
		}

	}

	/**
	 * Non-static inner class, so each entry belongs to the CurriculumUnit that builds it in the
	 * loop above.
	 */
	public class SingleList extends BaseModel {
		public String singleId;

		public String curriculumId;

		public String curriculumName;

		public String unitId;

		public String unitName;

		public int step;
		
		public String singleName;

		public String singleFrontCover;

		public String singleVideo;

		public String singleDuration;

		public int timesNeed;

		public String introductionVideo;

		public String singleTag;

		/**
		 * Only the keys read here are filled; curriculumId, curriculumName, unitId and unitName
		 * are not set by this constructor and start as null.
		 */
		public SingleList(JSONObject jsonObj) {
			singleId = jsonObj.optString("singleId");
			step = jsonObj.optInt("step");
			singleName = jsonObj.optString("singleName");
			singleFrontCover = jsonObj.optString("singleFrontCover");
			singleVideo = jsonObj.optString("singleVideo");
			singleDuration = jsonObj.optString("singleDuration");
			timesNeed = jsonObj.optInt("timesNeed");
			introductionVideo = jsonObj.optString("introductionVideo");
			singleTag = jsonObj.optString("singleTag");
		}
	}

}
