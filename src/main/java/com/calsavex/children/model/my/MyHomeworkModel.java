/*
 * Data holder extending MyTrainedModel, shaped like MyCwModel but with its own nested Courseware,
 * Domain and PlayerPe types. Their fields and field types differ: here Domain stores status,
 * duration and video size as numbers rather than strings.
 */
package com.calsavex.children.model.my;

import com.google.gson.annotations.SerializedName;
import com.calsavex.children.abs.BaseModel;

/**
 * 我的作业
 */
public class MyHomeworkModel extends MyTrainedModel{

    public Courseware courseware;
    public Domain domain;
    public PlayerPe playerPe;

    public static class PlayerPe extends BaseModel{
        public String branchSchool;
        public String playerId;
        public String headImgPath;
        public String nickName;
        public String school;
        /**
         * Gson maps the JSON key class, which Java cannot use as a field name, onto className.
         */
        @SerializedName("class")
        public String className;
        public int age;
    }

    public static class Courseware extends BaseModel{
        public long duration;
        public String categoryName;
        public String coursewareName;
        public String cwVideo;
        public String frontCover;
    }

    public static class Domain extends BaseModel{
        public int status;
        public String front_cover;
        public long assignee;
        public long created_date;
        public long duration;
        public int bangbangdaCount;
        public int video_height;
        public int video_width;
        public long classwork_id;
        public String targetId;
        public String targetType;
        public String cw_cover;
        public String file_path;
    }




}
