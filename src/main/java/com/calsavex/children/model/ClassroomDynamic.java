package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * 班级动态
 */
public class ClassroomDynamic extends BaseModel {

    /**
     * 动态类型 1作业 2作品 6系统通知 7 8 9加入班级
     */
    public int actionType;
    /**
     * 动态标题
     */
    public String actionTitle;
    /**
     * 目标id
     */
    public String targetId;
    /**
     * 目标类型 1000 1001 作品
     */
    public int targetType;
    /**
     * 封面
     */
    public String frontCover;
    /**
     * 文件地址
     */
    public String filePath;
    /**
     * 录制来源 1、2手机 3采艺机
     */
    public int fromType;
    /**
     * 创建时间
     */
    public long createdDate;
    /**
     * 点赞数
     */
    public int goodNum;
    /**
     * 自己是否点赞 0否 1是
     */
    public int goodSelf;
    /**
     * 发布人
     */
    public String playerId;

    public String peNickName;

    public String peHeadImgPath;
    /**
     * 发布人角色 2老师
     */
    public int peRole;
    /**
     * 班级信息
     */
    public String classroomId;

    public String className;

    public String classNo;

    public String schoolName;

    public int classMemberNum;

    public ClassroomDynamic() {
    }

    public ClassroomDynamic(JSONObject json) {
        super(json);
        this.actionType = json.optInt("actionType");
        this.actionTitle = json.optString("actionTitle");
        this.targetId = json.optString("targetId");
        this.targetType = json.optInt("targetType");
        this.frontCover = json.optString("frontCover");
        this.filePath = json.optString("filePath");
        this.fromType = json.optInt("fromType");
        this.createdDate = json.optLong("createdDate");
        this.goodNum = json.optInt("goodNum");
        this.goodSelf = json.optInt("goodSelf");
        this.playerId = json.optString("playerId");
        this.peNickName = json.optString("peNickName");
        this.peHeadImgPath = json.optString("peHeadImgPath");
        this.peRole = json.optInt("peRole");
        this.classroomId = json.optString("classroomId");
        this.className = json.optString("className");
        this.classNo = json.optString("classNo");
        this.schoolName = json.optString("schoolName");
        this.classMemberNum = json.optInt("classMemberNum");
    }
}
