/*
 * Data holder extending MyTrainedModel that nests three BaseModel types: Domain with the record's
 * own fields, Courseware with course details, and PlayerPe with a player's profile. Its nested
 * classes share names with those in MyHomeworkModel but are separate types with different fields.
 */
package com.calsavex.children.model.my;

import com.google.gson.annotations.SerializedName;
import com.calsavex.children.abs.BaseModel;

/**
 * 我的课件模型
 */
public class MyCwModel extends MyTrainedModel {
    public Domain domain;
    public Courseware courseware;
    public PlayerPe playerPe;


    public static class PlayerPe extends BaseModel {
        public String playerId;
        public String headImgPath;
        public String nickName;
        public int age;
        /**
         * Gson maps the JSON key class, a reserved word in Java, onto className.
         */
        @SerializedName("class")
        public String className;
    }

    public static class Courseware extends BaseModel {
        public String coursewareCategoryId;
        public String childNum;
        public String coursewareName;
        public String coursewareCategoryName;
        public String frontCover;
        public String cwVideo;
    }

    //课件属性
    public static class Domain extends BaseModel {
        public String box_device_id;
        public String classroom_id;
        public String status;
        public long created_date;//创建时间
        public String courseware_id;//课件id
        public String targetId;
        public String device_id;
        public String file_path;
        public String try_count;
        public String deleted_flag;
        public String last_modified_date;
        public String deleted_date;
        public String targetType;
        public String play_category;
        /**
         * This count is kept as a String here, unlike the int bangbangdaCount in
         * MyHomeworkModel.Domain.
         */
        public String bangbangdaCount;
        public String front_cover;
        public String created_by;
        public String from_type;
        public String media_type;

    }

}
