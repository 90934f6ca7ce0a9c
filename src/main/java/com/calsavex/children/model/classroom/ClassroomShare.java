/*
 * Field holder for a shared classroom item, pairing the sharer's player id with media, classroom
 * and pe-prefixed display details. It declares no constructor, so all fields are assigned after
 * creation.
 */
package com.calsavex.children.model.classroom;

import com.calsavex.children.abs.BaseModel;

public class ClassroomShare extends BaseModel {
    /**
     * 学员Id
     */
    public String playerId;

    public long   createdDate;

    public String fromType;

    public String type;

    public String deviceId;

    public int    mediaType;

    public int    playedTimes;

    public String classroomId;

    public String frontCover;

    public String filePath;

    public String peNickName;

    public String peHeadImgPath;

    /**
     * peRole is a string here, unlike the int peRole in User.
     */
    public String peRole;
}
