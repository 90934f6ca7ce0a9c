/*
 * Recommended course group parsed from JSON. It holds a display name and icon, the type,
 * bannerType and learningType codes, progress counts, and the CourseWareNew items under it.
 */
package com.calsavex.children.model.courseware;

import com.calsavex.children.abs.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐机构课件
 */
public class RecommandCourseware extends BaseModel {

    //name	string	精品课名称
    public String name;
    //icon	string	精品课图标
    public String icon;
    //bannerType	string	页面问卷：1-跳转ile,2跳转课件列表页
    public int bannerType;
    //type	string	跳转地址:精品课问卷页面：1-安远新,2-前亲子,3-连习,1000-安远新问卷,2000-前亲子问卷,3000-连习问卷)
    public int type;
    //learningType	string	进度类型（1-安远心 2-前亲子 3-连习）
    public int learningType;
    //coursewareCount	int	当前课程ID下视频数量
    public int coursewareCount;
    //coursewareTotal	int	当前课程ID下总视频数量

    public int coursewareTotal;
    //coursewareList: [{	array	当前课程ID下的视频
    public ArrayList<CourseWareNew> coursewareList;

    public RecommandCourseware(JSONObject json){
        super(json);
        this.name = json.optString("name");
        this.icon = json.optString("icon");
        this.type = json.optInt("type");
        this.bannerType = json.optInt("bannerType");
        // coursewareCount and coursewareTotal are taken as sent; nothing here checks that the
        // count is at most the total or that it matches the list size.
        this.coursewareCount = json.optInt("coursewareCount");
        this.coursewareTotal = json.optInt("coursewareTotal");
        this.learningType = json.optInt("learningType");
        // The list is created before parsing, so it is empty, never null, when the key is missing
        // or the array is empty.
        coursewareList = new ArrayList<>();

        JSONArray array = json.optJSONArray("coursewareList");
        if(array != null && array.length() > 0){
            for(int i = 0; i< array.length(); i++){
                // Each element must be a JSON object, because optJSONObject returns null otherwise
                // and CourseWareNew reads from the object it is given.
                JSONObject object = array.optJSONObject(i);
                CourseWareNew item = new CourseWareNew(object);
                coursewareList.add(item);
            }
        }
    }
}
