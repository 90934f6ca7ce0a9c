/*
 * Publishes a homework assignment to a classroom and reports whether the server accepted it.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class CreateClassworkTask extends BaseTask<Boolean> {

    public CreateClassworkTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> listener) {
        super(context, request, listener);
    }

    @Override
    protected Boolean praseJson( JSONObject json ) throws Throwable
    {
        // getInt throws a JSONException when returnCode is missing or not numeric, which ends
        // parsing instead of returning false. For example, returnCode 0 gives true and returnCode
        // 3 gives false.
        return json.getInt("returnCode") == 0 ? true : false;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/create";
    }

    public static class CreateClassworkRequest extends BaseRequest {

        /**
         * tryCount arrives as a String, while both dates are long values.
         */
        public CreateClassworkRequest(String playerId, String classroomId, String coursewareId, String tryCount, long publishDate, long endDate) {
            this.playerId = playerId;
            this.classroomId = classroomId;
            this.coursewareId = coursewareId;
            this.tryCount = tryCount;
            this.publishDate = publishDate;
            this.endDate = endDate;
        }

        // playerId	是	String	派发该作业的老师Id
        public String playerId;
        // classroomId	是	String	作业所在班级Id
        public String classroomId;
        // coursewareId	是	String	作业的作品Id
        public String coursewareId;
        // tryCount	是	int	孩子练习该作业的总次数
        public String tryCount;
        // publishDate	是	long	作业的发布日期时间戳
        public long   publishDate;
        // endDate	是	long	作业的结束日期时间戳
        public long   endDate;
    }
}
