/*
 * Reads one homework assignment from JSON into fields describing the courseware, the class,
 * deadlines, submission counts, completion and overdue flags, and the course and reference videos.
 * The constructor calls the base model first, then copies each key with opt getters, so missing
 * text becomes an empty string and missing numbers become 0, with refDuration as the one
 * exception. The STATUS_ constants name the values stored in status.
 */
package com.calsavex.children.model.dynamic;

import com.calsavex.children.abs.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业详情实体
 * */
public class HomeworkDetailModel extends BaseModel {
	public String coursewareId;// 课程Id
	public String classroomId;// 班级id
	public String createdBy;// 作业创建人id
	public long endDate;// 作业截止日期
	public long publishDate;// 作业发表日期
	public int status;// 作业状态 1、未发布 2、已发布 3、已点评
	public String coursewareName;// 课程名称
	public String cw_cover;// 课程封面
	public String className;// 班级名称
	public int studentNum;// 班级学生数
	public int uploadNum;// 提交学生数

	public int isDone;// 作业状态 0、未完成 1、已完成 2、补交已完成

	public String cwVideo;// 课程视频
	public String refVideo;// 参考视频
	public long duration;// 课程时长（视频时长）
	public String minDurationNeed;//课时余量时常

	public int overDue;// 是否逾期 0、未逾期 1、已逾期
	public String classworkExerciseId;// 作业练习id，作为作业统一id标识
	public String tryCount;// 试听次数
	public String timesExercised;// 练习次数
	public ArrayList<String> cwVideoList;// 课程视频list
	public ArrayList<String> refVideoList;// 参考视频list
	public int refDuration;// 参考视频时长

	/* 作业状态 1未发布 2已发布 3已点评 */
	public static final int STATUS_UNPUBLISH = 1;
	public static final int STATUS_PUBLISHED = 2;
	public static final int STATUS_CORRECTED = 3;

	public HomeworkDetailModel(JSONObject jsonObject) {
		super(jsonObject);
		coursewareId = jsonObject.optString("coursewareId");
		classroomId = jsonObject.optString("classroomId");
		createdBy = jsonObject.optString("createdBy");
		endDate = jsonObject.optLong("endDate");
		publishDate=jsonObject.optLong("publishDate");
		status = jsonObject.optInt("status");
		coursewareName = jsonObject.optString("coursewareName");
		cw_cover = jsonObject.optString("cw_cover");
		className = jsonObject.optString("className");
		studentNum = jsonObject.optInt("studentNum");
		uploadNum = jsonObject.optInt("uploadNum");
		isDone = jsonObject.optInt("isDone");
		cwVideo = jsonObject.optString("cwVideo");
		refVideo = jsonObject.optString("refVideo");
		duration = jsonObject.optLong("duration");
		minDurationNeed = jsonObject.optString("minDurationNeed");
		overDue = jsonObject.optInt("overDue");
		classworkExerciseId = jsonObject.optString("classworkExerciseId");
		tryCount = jsonObject.optString("tryCount");
		timesExercised = jsonObject.optString("timesExercised");
		// Falls back to 90 when the key is missing or not numeric: no refDuration gives 90, while
		// "refDuration": 45 gives 45.
		refDuration = jsonObject.optInt("refDuration", 90);
		JSONArray cwJsonArray = jsonObject.optJSONArray("cwVideoList");
		// cwVideoList stays null, not empty, when the array is missing or empty, so check it
		// before iterating.
		if (cwJsonArray != null && cwJsonArray.length() > 0) {
			cwVideoList = new ArrayList<String>();
			for (int i = 0; i < cwJsonArray.length(); i++) {
				// optString turns each element into text, so a numeric entry is stored in its
				// string form.
				cwVideoList.add(cwJsonArray.optString(i));
			}
		}
		JSONArray refJsonArray = jsonObject.optJSONArray("refVideoList");
		// Same rule as above: refVideoList is null unless the array has at least one element.
		if (refJsonArray != null && refJsonArray.length() > 0) {
			refVideoList = new ArrayList<String>();
			for (int i = 0; i < refJsonArray.length(); i++) {
				refVideoList.add(refJsonArray.optString(i));
			}
		}
	}
}
