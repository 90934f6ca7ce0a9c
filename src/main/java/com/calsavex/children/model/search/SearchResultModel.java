/*
 * Holds a search response split into four result groups (players, exercises, classrooms and
 * courseware), each a list of its own nested type, along with one int flag per group. Unlike the
 * other models, it and its nested types extend AbsModel from the library package rather than
 * BaseModel.
 */
package com.calsavex.children.model.search;

import com.obtazo.library.abs.AbsModel;

import java.util.List;

public class SearchResultModel extends AbsModel {

    /**
     * These four ints are only stored here, so the values they take depend on whatever fills this
     * object.
     */
    public int moreCourseware;
    public int moreClassroom;
    public int morePlayer;
    public int moreExercise;

    public List<PlayerBean> player;

    public List<ExerciseBean> exercise;

    public List<ClassroomBean> classroom;

    public List<CoursewareBean> courseware;

    public static class PlayerBean extends AbsModel {
        public String nickName;
        public String headImgPath;
        public String playerId;
        public int age;
        public int role;
        public int gender;
    }

    public static class ExerciseBean extends AbsModel {
        public String nickName;
        public String headImgPath;
        public String tableType;
        public String playerId;
        public String name;
        public String frontCover;
        public int stsCount;
        public String coursewareId;
        public String classroomId;
        public String createdBy;
        public String filePath;
    }

    public static class ClassroomBean extends AbsModel {
        public String masterFrontCover;
        public String className;
        public String description;
        public String typeName;
        public String receiveWorkNum;
        public String masterId;
        public String masterMagicId;
        public String classNo;
        public int memberNum;
        public String schoolId;
        /**
         * Stored as a String here, while PlayerBean.role is an int.
         */
        public String role;
        public String frontCover;
        public String masterName;
        public String type;
        public String joinFlag;
        public String publishWorkNum;
        public String createdDate;
        public String schoolName;
        public String schoolBranchName;
    }

    public static class CoursewareBean extends AbsModel {
        public String isFee;
        public String categoryName;
        public String createdDate;
        public String refVideo;
        public String cwCover;
        public String name;
        public int status;
        public String timesNeed;
        public String cwVideo;
        /**
         * A String here, unlike the long duration in MyHomeworkModel.Courseware.
         */
        public String duration;
    }
}
