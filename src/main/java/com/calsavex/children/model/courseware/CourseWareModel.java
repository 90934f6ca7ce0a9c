/*
 * Courseware record parsed from a server JSON object. The constructor copies scalar fields and
 * builds the two video URL lists in reverse order and the tag list in the given order. It applies
 * default durations when keys are missing, then rewrites learningType from the server's
 * course-type code into a page-type code. The no-argument constructor leaves every field at its
 * default.
 */
package com.calsavex.children.model.courseware;

import com.calsavex.children.abs.BaseModel;
import com.obtazo.library.interfaces.NotRequestValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课件
 */
public class CourseWareModel extends BaseModel {

    @NotRequestValue
    public static final int NOT_ACTIVE  = 3;
    @NotRequestValue
    public static final int SEMI_ACTIVE = 2;
    @NotRequestValue
    public static final int ACTIVE = 1;

    /**
     * LEARNING_QIAN_NENG, LEARNING_QIN_ZI and LEARNING_LIANXI hold 1, 2 and 3, the raw server
     * codes the constructor converts. After construction, learningType holds a page code, so it is
     * not comparable with these values.
     */
    @NotRequestValue
    public static int LEARNING_QIAN_NENG = 1;
    @NotRequestValue
    public static int LEARNING_QIN_ZI = 2;
    @NotRequestValue
    public static int LEARNING_LIANXI = 3;

    /**
     * Redeclares uid, hiding the field inherited from BaseModel. The JSON constructor does not
     * call super(json) and sets only this one, so code reading uid through a BaseModel reference
     * sees the inherited field instead.
     */
    public String      uid;

    public String      name;

    public String cwVideo;                            //示范视频url

    /**
     * Null unless the JSON has a non-empty "cwVideoList" array; when set, it holds the URLs in the
     * reverse of server order. refVideoList follows the same rule.
     */
    public ArrayList<String> cwVideoList;//示范视频 url 列表

    public ArrayList<String> refVideoList;//参考视频 url 列表

    /**
     * Null when the key is missing or the array is empty; otherwise it keeps the server's order.
     */
    public List<String> tags;//标签列表

    public String cwCover;                            //封面

    public String refVideo;                           //参照视频

    public String videoPath;                        //会有教材附带一个视频

    public String videoCover;

    public int    timesNeed;                         //需要模仿次数

    public int    status;                             //状态

    public int    countExercising;                    //模仿中的次数

    public int    isFee;

    public String      description;                    //描述

    public int    timesExercised;                     //模仿过的次数

    public String typeName;                         //课件分类

    public String      categoryName;                   //分类名称

    public String      parentCategoryName;

    public String parentCategoryIcon;

    public long   duration;                           //时长

    public int    refDuration;

    public int    minDurationNeed;                    //最短时长

    public String      createdDate;                    //创建时间

    public String      categoryId;                     //分类ID

    public String      parentCategoryId;

    public int    bangbangdaCount;

    public int    playCount;

    public int    countExercised;

    public int    isSent;//是否可以布置作业:1-是 2-否

    public int videoCount; //教材下视频数量

    public int learningType;//课程类型，解析后转换为页面类型

    public CourseWareModel() {
    }

    /**
     * No super(json) call here, so inherited fields are not filled from the JSON by this
     * constructor.
     */
    public CourseWareModel(JSONObject json){

        this.uid = json.optString("uid");
        this.name = json.optString("name");
        this.cwVideo = json.optString("cwVideo");
        // A list is created only for a non-empty array, so an empty array and a missing key both
        // leave the field null rather than an empty list.
        JSONArray array = json.optJSONArray("cwVideoList");
        if(array!=null && array.length()>0){
            cwVideoList = new ArrayList<>();
            for(int i=0;i<array.length();i++){
                cwVideoList.add(array.optString(i));
            }
            // Reversing stores the last server entry first; for example ["a","b","c"] is kept as
            // ["c","b","a"].
            if(!cwVideoList.isEmpty())
                Collections.reverse(cwVideoList);
        }
        JSONArray array2 = json.optJSONArray("refVideoList");
        if(array2!=null && array2.length()>0){
            refVideoList = new ArrayList<>();
            for(int i=0;i<array2.length();i++){
                refVideoList.add(array2.optString(i));
            }
            // Same reversal as cwVideoList, so index 0 of both lists holds the last URL each array
            // sent.
            if(!refVideoList.isEmpty())
                Collections.reverse(refVideoList);
        }
        JSONArray array3 = json.optJSONArray("tags");
        if(array3!=null && array3.length()>0){
            tags = new ArrayList<>();
            for(int i=0;i<array3.length();i++){
                tags.add(array3.optString(i));
            }
        }
        this.cwCover = json.optString("cwCover");
        this.refVideo = json.optString("refVideo");
        this.timesNeed = json.optInt("timesNeed");
        this.countExercising = json.optInt("countExercising");
        this.isFee = json.optInt("isFee");
        this.status = json.optInt("status");
        this.description = json.optString("description");
        this.timesExercised = json.optInt("timesExercised");
        this.categoryName = json.optString("categoryName");
        this.parentCategoryName = json.optString("parentCategoryName");
        this.parentCategoryIcon = json.optString("parentCategoryIcon");
        // Missing keys fall back to defaults: duration to 0, refDuration to 90 and minDurationNeed
        // to 20.
        this.duration = json.optLong("duration", 0);
        this.refDuration = json.optInt("refDuration", 90);
        this.minDurationNeed = json.optInt("minDurationNeed", 20);
        this.createdDate = json.optString("createdDate");
        this.parentCategoryId = json.optString("parentCategoryId");
        this.categoryId = json.optString("categoryId");
        this.bangbangdaCount = json.optInt("bangbangdaCount");
        this.isSent = json.optInt("isSent");
        this.videoCount = json.optInt("videoCount");
        this.playCount = json.optInt("playCount");
        this.countExercised = json.optInt("countExercised");
        // -1 marks a missing key, so it can be told apart from a real code before conversion.
        learningType = json.optInt("learningType",-1);
        typeName = json.optString("typeName");


        // 将服务端课程类型转换为页面类型
        switch(learningType){
            case 1:
                learningType = 1000;
                break;

            case 2:
                learningType = 1003;
                break;

            case 3:
                learningType = 1002;
                break;

            case 10:
                learningType = 1006;
                break;
            case -1:
                learningType = 1000;
                break;
            default:
                learningType = 1002;
                break;
        }

    }
}
