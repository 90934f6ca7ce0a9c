package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

/**
 * 课件
 */
public class CoursewareDetailModel extends BaseModel {

    /**
     * 课件名称
     */
    public String name;
    /**
     * 课件封面
     */
    public String cwCover;
    /**
     * 简介
     */
    public String description;
    /**
     * 时长(毫秒)
     */
    public long duration;
}
