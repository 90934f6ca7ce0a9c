package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

/**
 * 学校(或分校)
 */
public class SchoolModel extends BaseModel {

    /**
     * 学校名称
     */
    public String schoolName;

    @Override
    public String toString() {
        return schoolName;
    }
}
