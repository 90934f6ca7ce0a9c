package com.calsavex.children.model.courseware;

import com.calsavex.children.abs.BaseModel;
import com.calsavex.children.model.CompositionModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一级分类及其下的作品
 */
public class Category1Model extends BaseModel {

    public String name;

    public String icon;

    public ArrayList<CompositionModel> list = new ArrayList<CompositionModel>();

    public Category1Model(JSONObject json) {
        super(json);
        this.name = json.optString("name");
        this.icon = json.optString("icon");
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new CompositionModel(item));
                }
            }
        }
    }
}
