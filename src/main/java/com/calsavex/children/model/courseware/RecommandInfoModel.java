package com.calsavex.children.model.courseware;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * 教材推荐选择时获取推荐名师课
 * */
public class RecommandInfoModel extends BaseModel {
    //uid	string	分类id
    public String uid;

    //      name	string	分类名称
    public String name;

    //    parentId	bigString	上级分类id
    public String parentId;

    //    parentName	string	上级分类名称
    public String parentName;

    //   icon	string	分类图标
    public String icon;


    //    introductoryVideo	string	介绍视频
    public String introductoryVideo;

    /**
     * Fills its own uid, hiding the inherited one, and skips super(json). Missing keys give empty
     * strings.
     */
    public RecommandInfoModel(JSONObject json){
        this.uid = json.optString("uid");
        this.name = json.optString("name");
        this.parentId = json.optString("parentId");
        this.parentName = json.optString("parentName");
        this.icon = json.optString("icon");
        this.introductoryVideo = json.optString("introductoryVideo");
    }
}
