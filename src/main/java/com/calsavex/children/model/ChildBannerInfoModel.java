package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 儿童模块banner列表
 */
public class ChildBannerInfoModel extends BaseModel {

    public ArrayList<ChildBannerModel> list = new ArrayList<ChildBannerModel>();

    public ChildBannerInfoModel() {
    }

    public ChildBannerInfoModel(JSONObject json) {
        super(json);
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    ChildBannerModel model = new ChildBannerModel(item);
                    if (model.deletedFlag == 0) {
                        list.add(model);
                    }
                }
            }
        }
    }
}
