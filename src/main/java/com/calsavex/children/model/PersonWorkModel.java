package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

/**
 * 个人作品
 */
public class PersonWorkModel extends BaseModel {

    /**
     * 作品名称
     */
    public String name;
    /**
     * 封面
     */
    public String frontCover;
    /**
     * 视频地址
     */
    public String filePath;
    /**
     * 时长(秒)
     */
    public int playedTimes;
    /**
     * 帮帮答数
     */
    public int bangbangdaCount;
    /**
     * 上传时间
     */
    public long createdDate;
    /**
     * 课件类型名称
     */
    public String coursewareType;
    /**
     * 来源类型 1008春季活动
     */
    public int sourceType;
    /**
     * 作品类型
     */
    public int exerciseType;
}
