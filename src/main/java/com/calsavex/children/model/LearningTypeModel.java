package com.calsavex.children.model;

import org.json.JSONObject;

/**
 * 首页学习类型(分类入口，名称、图标同分类)
 */
public class LearningTypeModel extends ClassicModel {

    /**
     * 课程表(本地添加的入口)
     */
    public static int TypeCurriculum = -100;

    /**
     * 学习类型，传给课件首页的type
     */
    public int type;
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
        this.bannerType = json.optInt("bannerType");
    }
}
