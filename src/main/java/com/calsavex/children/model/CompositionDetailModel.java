package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * 作品详情
 */
public class CompositionDetailModel extends BaseModel {

    /**
     * 作品名称
     */
    public String fileName;
    /**
     * 作品视频地址
     */
    public String filePath;
    /**
     * 封面
     */
    public String frontCover;
    /**
     * 目标类型 1000作品 1001作业 1007...
     */
    public int targetType;
    /**
     * 来源类型
     */
    public int sourceType;
    /**
     * 审核状态 2已撤销
     */
    public int checkStatus;
    /**
     * 是否私密(锁定)：服务器的 isViewed 为 "1" 公开可见、"0" 私密（同 SetExercisePrivateTask、PersonDynamicDetailModel）
     */
    public boolean isPrivate;
    /**
     * 自己是否帮帮答(点赞)过
     */
    public boolean isbbd;
    /**
     * 帮帮答数
     */
    public int bangbangdaCount;
    /**
     * 播放次数
     */
    public int playCount;
    /**
     * 课程一级分类名称
     */
    public String firstCategoryName;
    /**
     * 上传人
     */
    public String playerId;

    public String nickName;

    public String headImgPath;

    public String age;

    public CompositionDetailModel() {
    }

    public CompositionDetailModel(JSONObject json) {
        super(json);
        this.fileName = json.optString("fileName");
        this.filePath = json.optString("filePath");
        this.frontCover = json.optString("frontCover");
        this.targetType = json.optInt("targetType");
        this.sourceType = json.optInt("sourceType");
        this.checkStatus = json.optInt("checkStatus");
        this.isPrivate = "0".equals(json.optString("isViewed"));
        this.isbbd = json.optBoolean("isbbd");
        this.bangbangdaCount = json.optInt("bangbangdaCount");
        this.playCount = json.optInt("playCount");
        this.firstCategoryName = json.optString("firstCategoryName");
        this.playerId = json.optString("playerId");
        this.nickName = json.optString("nickName");
        this.headImgPath = json.optString("headImgPath");
        this.age = json.optString("age");
    }
}
