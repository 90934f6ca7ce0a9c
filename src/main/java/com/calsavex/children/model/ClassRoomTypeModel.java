package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

/**
 * 班级类型(年级)
 */
public class ClassRoomTypeModel extends BaseModel {

    /**
     * 类型名称
     */
    public String typeName;

    @Override
    public String toString() {
        return typeName;
    }
}
