/*
 * Plain data holder for one teaching material's practice settings; its counts and durations are
 * strings, so they must be parsed before any arithmetic.
 */
package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

public class TrainingModel extends BaseModel {

    /**
     * 教材名称
     */
    public String name;
    /**
     * 教材分类名称
     */
    public String categoryName;
    /**
     * 上级教材分类名称
     */
    public String parentCategoryName;
    /**
     * 教材封面
     */
    public String cwCover;
    /**
     * 参考视频
     */
    public String refVideo;
    /**
     * 需要跟唱次数
     */
    public String timesNeed;
    /**
     * 最短时长
     */
    public String minDurationNeed;
    /**
     * 教材示范
     */
    public String cwVideo;

    /**
     * Like timesNeed, the count of times already practised is held as a string.
     */
    public String timesExercised;
}
