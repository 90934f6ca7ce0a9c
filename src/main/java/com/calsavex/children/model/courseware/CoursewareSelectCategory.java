/*
 * Deprecated holder for two category levels, each parsed from a JSON array into a list of
 * Category2Model items.
 */
package com.calsavex.children.model.courseware;

import com.calsavex.children.abs.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择分类
 */
@Deprecated
public class CoursewareSelectCategory extends BaseModel {

    public ArrayList<Category2Model> categoryFirstList;
    public ArrayList<Category2Model> categorySecondList;

    public CoursewareSelectCategory(JSONObject json){
        // Unlike CoursewareSelectCategory2, an empty array still yields an empty list; only a
        // missing key leaves the field null. Every element must be a JSON object, because
        // Category2Model reads from what optJSONObject returns without checking it.
        JSONArray array = json.optJSONArray("categoryFirstList");
        if(array!=null){
            this.categoryFirstList = new ArrayList<>();
            for(int i=0;i<array.length();i++){
                this.categoryFirstList.add(new Category2Model(array.optJSONObject(i)));
            }
        }
        JSONArray array2 = json.optJSONArray("categorySecondList");
        if(array2!=null){
            this.categorySecondList = new ArrayList<>();
            for(int i=0;i<array2.length();i++){
                this.categorySecondList.add(new Category2Model(array2.optJSONObject(i)));
            }
        }
    }
}
