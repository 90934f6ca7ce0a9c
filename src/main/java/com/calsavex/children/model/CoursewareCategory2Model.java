package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

/**
 * 课件二级分类
 */
public class CoursewareCategory2Model extends BaseModel {

    /**
     * 分类名称
     */
    public String name;
    /**
     * 上级分类id
     */
    public String parentId;
    /**
     * 上级分类名称
     */
    public String parentName;
}
