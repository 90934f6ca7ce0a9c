package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

/**
 * 分校
 */
public class BranchModel extends BaseModel {

    /**
     * 所属学校id
     */
    public String schoolId;
    /**
     * 分校名称
     */
    public String schoolBranchName;

    @Override
    public String toString() {
        return schoolBranchName;
    }
}
