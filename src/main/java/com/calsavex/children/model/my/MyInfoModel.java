/*
 * Flat data holder with public fields for identity, gender, nickname, birth date, role, avatar,
 * signature, courseware and exercise counts, and classroom creation limits, all read and written
 * directly.
 */
package com.calsavex.children.model.my;

import com.calsavex.children.abs.BaseModel;

/**
 * 我的模型
 */
public class MyInfoModel extends BaseModel {
    public long id;
    public int peGender;
    public String peNickName;
    public long peBornDate;
    public int coursewareCount;
    public int classworkExerciseCount;
    public String magicId;
    public String createdTime;
    public int coursewareExerciseCount;
    public int deletedFlag;
    public int peRole;
    public String peHeadImgPath;
    public int age;
    public String signature;
    public int bangbangdaCount;
    public int isCreateClassroom;
    public int createClassroomMax;
    public String isViewed;

}
