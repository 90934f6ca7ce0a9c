/*
 * Homework view of a classroom assignment with no parsing of its own. Most flags and counts are
 * strings, while tryCount and timesExercised are ints. It shares its simple name with the
 * ClassWorkModel in the classroom package, so imports must pick the right one.
 */
package com.calsavex.children.model.classwork;

import com.obtazo.library.abs.AbsModel;

public class ClassWorkModel extends AbsModel {

    public String classroomId;
    public String classroomName;
    public String classworkExerciseStatus;

    public String classworkName;
    public String classworkStatus;
    public String deletedFlag;
    public String filePath;
    public long   endDate;
    public long   createdDate;

    public long   publishDate;
    public String teacherId;

    public String teacherName;
    public String isCancelled;
    public String isViewed;

    public String bangbangdaCount;
    public int    tryCount;
    public int    timesExercised;

    public String cwCover;

    public String uploadNum;
}
