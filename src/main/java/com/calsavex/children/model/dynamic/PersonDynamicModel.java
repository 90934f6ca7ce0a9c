/*
 * Groups one personal video from a client other than the large screen into its upload record,
 * courseware and player parts, with no parsing code; field names match the JSON keys, and
 * className is taken from "class" through @SerializedName.
 */
package com.calsavex.children.model.dynamic;

import com.google.gson.annotations.SerializedName;
import com.calsavex.children.abs.BaseModel;

/**
 * 非大屏端本人视频实体，大屏端视频使用 DynamicModel
 */
@SuppressWarnings("serial")
public class PersonDynamicModel extends BaseDynamicModel {
    public Domain domain;
    public Courseware courseware;
    public Player playerPe;

    /**
     * Domain carries both camelCase and snake_case forms, such as targetId and target_id, as
     * separate fields; each is filled only if the payload uses that exact key.
     */
    public static class Domain extends BaseModel {
        public String categoryId;
        public String categoryName;
        public int count;
        public String coursewareCategoryName;
        public long created_date;// 点评时间
        public long duration;//时长
        public String file_path;// 视频路径
        public String front_cover;// 视频封面
        public int played_times;// 被点评次数
        public String box_device_id;// 亲豆报
        public int bangbangdaCount;// 邦邦答点赞次数
        public String found_sort;
        public String targetId;
        public String targetType;
        public String class_name;
        public String target_type;
        public String target_id;
        public int video_width;
        public int video_height;
    }

    public static class Courseware extends BaseModel {
        public String coursewareCategoryId;
        public String coursewareName;// 课程名称
        public String coursewareCategoryName;
        public String categoryName;// 课程级别
        public String type;// 难度级别
        public String frontCover;// 课程封面
        public String cwVideo;// 课程视频
        public long duration;// 时长
    }

    /**
     * Player keeps age as an int, unlike the String age in DynamicModel and
     * CoursewareDynamicModel, so code that moves data between them must convert it.
     */
    public static class Player extends BaseModel {
        public String nickName;
        public String headImgPath;
        public String playerId;
        /** 孩子上级标签 0小班（默认）1中班2大班 */
        @SerializedName(value = "class")
        public String className;
        public int age;
    }

}
