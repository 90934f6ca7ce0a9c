/*
 * Courseware exercise video entry with the uploader's nickname and avatar, parsed from JSON.
 * super(json) fills the inherited fields first, and the empty constructor leaves every field at
 * its default for manual filling.
 */
package com.calsavex.children.model.courseware;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * 课件视频model
 *
 * */
public class CoursewareExerciseModel extends BaseModel {

    public String     fileName;

    /**
     * targetType is kept as a string here, while CompletedCWModel parses the same key as an int.
     */
    public String targetType;

    public String     filePath;

    public String     frontCover;

    public String     nickName;

    public String headImgPath;

    public int    playedTimes;

    public long   createdTime;

    public String playerId;

    public CoursewareExerciseModel(){}
    public CoursewareExerciseModel(JSONObject json){
        super(json);
        this.fileName = json.optString("fileName");
        this.targetType = json.optString("targetType");
        this.filePath = json.optString("filePath");
        this.frontCover = json.optString("frontCover");
        this.nickName = json.optString("nickName");
        this.headImgPath = json.optString("headImgPath");
        // A missing key gives 0 for playedTimes and createdTime.
        this.playedTimes = json.optInt("playedTimes");
        this.createdTime = json.optLong("createdTime");
        this.playerId = json.optString("playerId");
    }
}
