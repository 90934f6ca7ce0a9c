package com.calsavex.children.dbhelper;

import com.calsavex.funmily.model.user.VideoCopysModel;
import com.obtazo.library.abs.AbsDbHelper;

import java.util.List;

/**
 * 本地录制的练习视频
 */
public class VideoCopyDbHelper extends AbsDbHelper<VideoCopysModel> {

	/** 某课件某来源类型下录制的视频，按录制先后排列 */
	public List<VideoCopysModel> queryExerciseWithCourseId(String courseWareId, Integer sourceType) {
		return search(selection(courseWareId, sourceType), args(courseWareId), "_id");
	}

	/** 删除某课件某来源类型下录制的视频记录 */
	public int deleteCourseWareWithCourseId(String courseWareId, Integer sourceType) {
		return delete(selection(courseWareId, sourceType), args(courseWareId));
	}

	/** 某课件某来源类型的条件，课件id作参数 */
	private static String selection(String courseWareId, Integer sourceType) {
		return (sourceType == null ? "sourceType IS NULL" : "sourceType=" + sourceType.intValue())
				+ (courseWareId == null ? " AND courseWareId IS NULL" : " AND courseWareId=?");
	}

	private static String[] args(String courseWareId) {
		return courseWareId == null ? null : new String[]{courseWareId};
	}
}
