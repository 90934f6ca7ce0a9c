/*
 * Plain holder for one curriculum play record with no JSON constructor; its boxed Integer and Long
 * fields can be null when unset.
 */
package com.calsavex.children.model.curriculum;

import com.calsavex.children.abs.BaseModel;

/**
 * 课程操作记录实体
 */
public class CurriculumRecord extends BaseModel {

	public String coursewareName;
	public String curriculumName;
	public Integer playedTimes;
	/** 播放文件地址 */
	public String filePath;
	/** 前导图文件地址 */
	public String frontCover;
	public Long createdDate;

}
