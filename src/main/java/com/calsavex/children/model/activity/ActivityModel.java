package com.calsavex.children.model.activity;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * <p>
 * 更多中拉取到的活动实体信息
 */

public class ActivityModel extends BaseModel {

    //name	String	名称
    public String name;
    //frontCover	String	封面图片
    public String frontCover;
    //isRecommend	String	是否推荐
    public String isRecommend;
    //url	String	活动链接
    public String url;

    /**
     * super(json) is not called, so base fields stay unset. isRecommend is kept as a String rather
     * than turned into a flag.
     */
    public ActivityModel(JSONObject json){
        this.name = json.optString("name");
        this.frontCover = json.optString("frontCover");
        this.isRecommend = json.optString("isRecommend");
        this.url = json.optString("url");
    }
}
