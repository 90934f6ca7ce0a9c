package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;
import com.calsavex.children.model.classroom.Role;

import org.json.JSONObject;

/**
 * 班级
 */
public class ClassRoomModel extends BaseModel {

    /**
     * 班级名称
     */
    public String className;
    /**
     * 班级号
     */
    public String classNo;
    /**
     * 班级类型(年级)名称
     */
    public String typeName;
    /**
     * 班级封面
     */
    public String frontCover;
    /**
     * 班长(管理员)名称
     */
    public String masterName;
    /**
     * 成员数
     */
    public int memberNum;
    /**
     * 创建时间
     */
    public long createdTime;
    /**
     * 加入时间
     */
    public long joinTime;
    /**
     * 布置的作业数
     */
    public int publishWorkNum;
    /**
     * 收到(提交)的作业数
     */
    public int receiveWorkNum;
    /**
     * 我在班级中的角色
     */
    public Role role;

    public ClassRoomModel() {
    }

    public ClassRoomModel(JSONObject json) {
        super(json);
        this.className = json.optString("className");
        this.classNo = json.optString("classNo");
        this.typeName = json.optString("typeName");
        this.frontCover = json.optString("frontCover");
        this.masterName = json.optString("masterName");
        this.memberNum = json.optInt("memberNum");
        this.createdTime = json.optLong("createdTime");
        this.joinTime = json.optLong("joinTime");
        this.publishWorkNum = json.optInt("publishWorkNum");
        this.receiveWorkNum = json.optInt("receiveWorkNum");
        switch (json.optInt("role")) {
            case 0:
                this.role = Role.other;
                break;
            case 1:
                this.role = Role.student;
                break;
            case 2:
                this.role = Role.teacher;
                break;
            case 3:
                this.role = Role.admin;
                break;
        }
    }

    @Override
    public String toString() {
        return className;
    }
}
