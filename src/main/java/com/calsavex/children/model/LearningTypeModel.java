package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * 首页学习类型(分类入口)
 */
public class LearningTypeModel extends BaseModel {

    /**
     * 课程表(本地添加的入口)
     */
    public static int TypeCurriculum = -100;

    /**
     * 学习类型，传给课件首页的type
     */
    public int type;
    /**
     * 名称
     */
    public String name;
    /**
     * 图标地址
     */
    public String icon;
    /**
     * 本地图标资源
     */
    public int localPic;
    /**
     * banner类型，传给课件首页的bannertype
     */
    public int bannerType;

    public LearningTypeModel(int type, String name, int localPic, int bannerType) {
        this.type = type;
        this.name = name;
        this.localPic = localPic;
        this.bannerType = bannerType;
    }

    public LearningTypeModel(JSONObject json) {
        super(json);
        this.type = json.optInt("type");
        this.name = json.optString("name");
        this.icon = json.optString("icon");
        this.bannerType = json.optInt("bannerType");
    }
}
