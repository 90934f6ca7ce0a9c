/*
 * Holds a page of classroom work: a total count, a joined-classes summary (count, picture and one
 * classroom model), and the list of work entries with their ids, names, times and status strings.
 */
package com.calsavex.children.activity;

import com.calsavex.children.abs.BaseModel;
import com.calsavex.children.model.ClassRoomModel;

import java.util.ArrayList;

public class ClassicWorkModel extends BaseModel {

    public int totalCount;
    public JoinedClasses joinedClasses;
    public ArrayList<ClassicWork> list;

    public static class JoinedClasses extends BaseModel {
        public int count;
        public String pic;
        public ClassRoomModel singleClassRoomModel;
    }

    public static class ClassicWork extends BaseModel {

        public String classroomId;//课堂id
        public String coursewareId;//课件id
        public String coursewareName;//课件名称
        public String className;//班级名称
        public String createdBy;//创建者用户id
        public String createdByName;//创建者昵称
        public long publishDate;//发布时间
        public long endDate;//课件结束时间
        /**
         * status and isDone are strings, so compare them as text, e.g. "1" or "0", not as numbers.
         */
        public String status;// 0取消,1发布
        public String cw_cover;
        public String isDone;//0:未完成
    }
}
