/*
 * Submits a child's practice exercise for a courseware item and returns the uid the server assigns
 * to it. The nested Request holds the child, courseware and classroom ids, cover, play category,
 * play count, file list, request id and upload source, all as strings.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class CreateCourseWareExerciseTask extends BaseTask<String> {

    public CreateCourseWareExerciseTask(Context context, BaseRequest request, OnTaskCompleteListener<String> listener) {
        super(context, request, listener);
    }
    public CreateCourseWareExerciseTask(Context context, BaseRequest request) {
        super(context, request);
    }

    @Override
    protected String praseJson(JSONObject json) throws Throwable
    {
        // A missing items object or uid gives "", not null, so an empty result means no id came
        // back.
        JSONObject items = json.optJSONObject("items");
        if( items != null ){
            String uid = items.optString("uid");
            return uid;
        }
        return "";
    }

    @Override
    protected String getApiMethodName() {
        // Posts under the courseware handler. CreateHomeworkTask instead posts to the classwork
        // handler and sends a classworkId in place of a coursewareId.
        return "courseWare/courseWareHandler/createCourseWareExercise";
    }

    public static class Request extends BaseRequest {

        /**
         * The numeric fields playCategory, playedTimes and sourceType are passed as strings.
         * fileTypesNames fills the field its note calls fileTypes.
         */
        public Request(String playerId, String coursewareId, String classroomId, String frontCover,
                          String playCategory, String playedTimes, String fileTypesNames, String requestId,
                          String sourceType) {
            this.playerId = playerId;
            this.coursewareId = coursewareId;
            this.classroomId = classroomId;
            this.frontCover = frontCover;
            this.playCategory = playCategory;
            this.playedTimes = playedTimes;
            this.fileTypesNames = fileTypesNames;
            this.requestId = requestId;
            this.sourceType = sourceType;
        }

        // playerId	是	String	提交该练习的孩子Id
        public String playerId;
        // coursewareId	是	String	练习关联的作品Id
        public String coursewareId;
        // classroomId	是	String	练习提交时所在的班级id
        public String classroomId;
        // frontCover	是	String	练习的封面地址
        public String frontCover;
        // playCategory	是	int	练习关联作品的类型，1：课程 2：课件
        public String playCategory;
        // playedTimes	是	int	孩子练习该作业的总次数
        public String playedTimes;
        // fileTypes	是	String	练习作品的文件类型与key
        public String fileTypesNames;
        // requestId	是	String	client请求Id,确保幂等性
        public String requestId;
        // 数据从哪里上传  传int    0 活动 1 练习   (0,1)
        public String sourceType;
    }
}
