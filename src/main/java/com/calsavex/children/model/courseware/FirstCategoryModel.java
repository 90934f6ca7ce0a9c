/*
 * Top-level category with a name, icon and sort order; a missing sort reads as 0. It redeclares
 * uid, hiding the inherited field, and does not call super(json), so only this class's uid is
 * filled from the JSON.
 */
package com.calsavex.children.model.courseware;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * 1级分类
 */
public class FirstCategoryModel extends BaseModel {

    public String uid;

    public String name;

    public String icon;

    public int sort;

    public FirstCategoryModel(JSONObject json){
        this.uid = json.optString("uid");
        this.name = json.optString("name");
        this.icon = json.optString("icon");
        this.sort = json.optInt("sort");
    }
}
