/*
 * Holds the same three-part shape as CoursewareDynamicModel, exercise upload, player and
 * courseware name, for the user's own videos on the large-screen client. It has no parsing code,
 * and className is mapped from the JSON key "class" through @SerializedName.
 */
package com.calsavex.children.model.dynamic;

import com.google.gson.annotations.SerializedName;
import com.calsavex.children.abs.BaseModel;

/**
 * 大屏端本人视频实体
 */
@SuppressWarnings("serial")
public class DynamicModel extends BaseDynamicModel {
    public CoursewareExercise coursewareExercise;
    public CoursewarePlayer playerPe;
    public CourseWareBaseModel courseware;

    /**
     * 课程分类实体
     */
    public static class CourseWareBaseModel extends BaseModel {
        public String name;
    }

    /**
     * 家长动态实体
     */
    public static class CoursewarePlayer extends BaseModel {
        public String playerId;
        public String nickName;
        public String headImgPath;
        /** 孩子上级标签 0小班（默认）1中班2大班 */
        @SerializedName(value = "class")
        public String className;
        /**
         * age is text here, while the player in PersonDynamicModel reads it as an int.
         */
        public String age;
    }

    /**
     * 课程信息实体
     */
    public static class CoursewareExercise extends BaseModel {
        public String frontCover;
        public String filePath;
        public String bangBangDaCount;
        public long uploadedTime;
    }

}
