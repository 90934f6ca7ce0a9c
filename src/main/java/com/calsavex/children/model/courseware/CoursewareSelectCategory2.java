/*
 * Category selection model: a type and label plus two option lists, acquirementList and ageList,
 * each built from a JSON array of objects into CategoryMode items.
 */
package com.calsavex.children.model.courseware;

import com.calsavex.children.abs.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择分类Model
 */
public class CoursewareSelectCategory2 extends BaseModel {

    public String type;

    public String label;

    public ArrayList<CategoryMode> acquirementList;//需要改进的方面

    public ArrayList<CategoryMode> ageList;


    public CoursewareSelectCategory2(JSONObject json){
        super(json);
        label = json.optString("label");
        type = json.optString("type");

        JSONArray array = json.optJSONArray("acquirementList");
        // Lists are created only for non-empty arrays, so with no options the field is null, never
        // an empty list.
        if(array != null && array.length() > 0){
            acquirementList = new ArrayList<>();
            for(int i = 0;i<array.length();i++){
                // Each element must be a JSON object, because CategoryMode reads its label from
                // what optJSONObject returns without checking it.
                acquirementList.add(new CategoryMode(array.optJSONObject(i)));
            }
        }
        JSONArray array2 = json.optJSONArray("ageList");
        if(array2!=null && array2.length()>0){
            ageList = new ArrayList<>();
            for(int i = 0;i<array2.length();i++){
                ageList.add(new CategoryMode(array2.optJSONObject(i)));
            }
        }
    }

    /**
     * Option holding only a label, on top of whatever BaseModel reads in super(json).
     */
    public static class CategoryMode extends BaseModel{
        public String label;

        public CategoryMode(JSONObject json){
            super(json);
            label = json.optString("label");
        }

    }
}
