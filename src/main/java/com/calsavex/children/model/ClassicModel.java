package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * 首页分类(经典)
 */
public class ClassicModel extends BaseModel {

    /**
     * 分类名称
     */
    public String name;
    /**
     * 分类图标
     */
    public String icon;
    /**
     * 排序
     */
    public int sort;
    /**
     * 本地图标资源
     */
    public int localPic;

    public ClassicModel() {
    }

    public ClassicModel(String uid, int localPic, String name, int sort) {
        this.uid = uid;
        this.localPic = localPic;
        this.name = name;
        this.sort = sort;
    }

    public ClassicModel(JSONObject json) {
        super(json);
        this.name = json.optString("name");
        this.icon = json.optString("icon");
        this.sort = json.optInt("sort");
    }
}
