package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

/**
 * 老师布置的班级作业
 */
public class ClassStudentWorkModel extends BaseModel {

    /**
     * 课件名称
     */
    public String coursewareName;
    /**
     * 课件封面
     */
    public String cw_cover;
    /**
     * 状态 0未发布 1已发布 2已点评
     */
    public String status;
    /**
     * 是否已截止 1截止
     */
    public int overDue;
    /**
     * 发布时间
     */
    public long publishDate;
    /**
     * 截止时间
     */
    public long endDate;
    /**
     * 要求训练次数
     */
    public int tryCount;
    /**
     * 已交作业人数
     */
    public int uploadNum;
    /**
     * 班级学生人数
     */
    public int studentNum;
}
