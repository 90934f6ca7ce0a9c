package com.calsavex.children.model.classroom;

import com.google.gson.annotations.SerializedName;

/**
 * 班级成员角色 0其他 1学生 2老师 3管理员(班长)
 */
public enum Role {
    @SerializedName("0")
    other("成员"),
    @SerializedName("1")
    student("学生"),
    @SerializedName("2")
    teacher("老师"),
    @SerializedName("3")
    admin("管理员");

    private String desc;

    Role(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
