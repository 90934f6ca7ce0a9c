/*
 * Holds one unfinished assignment with its student and completion counts, plus a nested Classwork
 * carrying the courseware name, cover and dates.
 */
package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

public class UndoHomeworkModel extends BaseModel {

    public int studentCount;
    public int completedCount;

    public Classwork classwork;

    public static class Classwork extends BaseModel {
        public String coursewareName;
        public String coursewareCover;

        public long endDate;

        public long publishDate;
    }
}
