/*
 * Plain holder for one exercise activity entry: the count, learning type, time, courseware id and
 * the player's id, nickname and avatar path; it has no parsing code.
 */
package com.calsavex.children.model.dynamic;

import com.calsavex.children.abs.BaseModel;

/**
 * 练习动态实体
 */
public class ExerciseDynamicModel extends BaseModel {

	/**
	 *	练习次数
	 */
	public int times;
	/**
	 * 学习课程类型 1.练习 2.完成课程
	 */
	public int learningType;
	/**
	 * 创建时间
	 */
	public long createdTime;
	/**
	 * 练习的courseware
	 */
	public String coursewareId;

    public String headImgPath;
    public String playerId;
    public String playerNickName;
}
