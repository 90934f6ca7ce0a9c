package com.calsavex.children.model.courseware;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

public class CourseWareNew extends BaseModel {
    //     coursewareId	string	教材ID
    public String coursewareId;

//    name:name	string	教材名称
    public String name;

//    cwCover:cwCover	bigString	教材封面
    public String cwCover;

//     timesNeed:timesNeed	string	需要跟唱次数
    public String timesNeed;

//    countExercising : countExercising	string	跟唱中次数
    public String countExercising;

//    videoCount : videoCount	string	视频数量
    public String videoCount;

//    countExercised : countExercised	string	已跟唱次数
    public String countExercised;

    /**
     * All counts are kept as Strings, so an absent key gives an empty string rather than 0.
     * Account for that before parsing them as numbers.
     */
    public CourseWareNew(JSONObject json){
        super(json);
        this.coursewareId = json.optString("coursewareId");
        this.name = json.optString("name");
        this.cwCover = json.optString("cwCover");
        this.timesNeed = json.optString("timesNeed");
        this.countExercising = json.optString("countExercising");
        this.videoCount = json.optString("videoCount");
        this.countExercised = json.optString("countExercised");
    }
}
