/*
 * Classroom assignment record parsed key by key from JSON, covering courseware, video size,
 * creator details and homework counters. The no-argument constructor leaves every field at its
 * default so it can be filled by hand. NoCorrectionClassworkModel.getClassWorkModel builds one
 * that way.
 */
package com.calsavex.children.model.classroom;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

public class ClassWorkModel extends BaseModel {

    //班级课程列表
    public String classroomId;

    public String coursewareId;

    public long   createdDate;

    public long   endDate;

    public long   publishDate;

    public int    status;

    public String filePath;

    public int    duration;

    public String cw_cover;

    public String className;

    public String createdBy;

    public String coursewareName;

    public int    videoHeight;

    public int    videoWidth;

    public int    count;

    public String nickName;

    public String headImgPath;

    /**
     * Stored as a boolean even though the JSON carries it as a number.
     */
    public boolean  isRecommend;

    public String comment;

    public int    bangbangdaCount;
    //未批改,已批注
    public int    checkNum;
    //未批注
    public int    uncheckNum;

    //班级封面
    public String classFrontCover;

    //班级人数
    public int    studentNum;

    //上传作业数量
    public int    uploadNum;

    /**
     * super(json) fills the inherited fields. Every read uses an opt* getter, so a missing key
     * gives "" or 0 instead of an exception.
     */
    public ClassWorkModel(JSONObject json){
        super(json);
        this.classroomId = json.optString("classroomId");
        this.coursewareId = json.optString("coursewareId");
        this.createdDate = json.optLong("createdDate");
        this.endDate = json.optLong("endDate");
        this.publishDate = json.optLong("publishDate");
        this.status = json.optInt("status");
        this.filePath = json.optString("filePath");
        this.duration = json.optInt("duration");
        this.cw_cover = json.optString("cw_cover");
        this.className = json.optString("className");
        this.createdBy = json.optString("createdBy");
        this.coursewareName = json.optString("coursewareName");
        this.videoHeight = json.optInt("videoHeight");
        this.videoWidth = json.optInt("videoWidth");
        this.count = json.optInt("count");
        this.nickName = json.optString("nickName");
        this.headImgPath = json.optString("headImgPath");
        // Only 1 gives true; a missing key reads as 0, and 0 or any other value gives false.
        this.isRecommend = json.optInt("isRecommend")==1;
        this.comment = json.optString("comment");
        this.bangbangdaCount = json.optInt("bangbangdaCount");
        //未批改,已批注
        this.checkNum = json.optInt("checkNum");
        //未批注
        this.uncheckNum = json.optInt("uncheckNum");
        //班级封面
        this.classFrontCover = json.optString("classFrontCover");
        //班级人数
        this.studentNum = json.optInt("studentNum");
        //上传作业数量
        this.uploadNum = json.optInt("uploadNum");
    }
    /**
     * Every field keeps its Java default of null, 0 or false until assigned.
     */
    public ClassWorkModel(){};
}
