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
		StringBuilder selection = new StringBuilder();
		String[] args;
		if (sourceType == null) {
			selection.append("sourceType IS NULL");
		} else {
			selection.append("sourceType=").append(sourceType.intValue());
		}
		if (courseWareId == null) {
			selection.append(" AND courseWareId IS NULL");
			args = null;
		} else {
			selection.append(" AND courseWareId=?");
			args = new String[]{courseWareId};
		}
		return search(selection.toString(), args, "_id");
	}

	/** 删除某课件某来源类型下录制的视频记录 */
	public int deleteCourseWareWithCourseId(String courseWareId, Integer sourceType) {
		StringBuilder selection = new StringBuilder();
		String[] args;
		if (sourceType == null) {
			selection.append("sourceType IS NULL");
		} else {
			selection.append("sourceType=").append(sourceType.intValue());
		}
		if (courseWareId == null) {
			selection.append(" AND courseWareId IS NULL");
			args = null;
		} else {
			selection.append(" AND courseWareId=?");
			args = new String[]{courseWareId};
		}
		return delete(selection.toString(), args);
	}
}
