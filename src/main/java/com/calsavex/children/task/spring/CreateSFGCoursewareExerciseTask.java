/*
 * Defines a task that asks springFestivalGalaHandler/createSFGCoursewareExercise to create a
 * courseware exercise and returns the server's items object as a string-to-string map. The nested
 * Request carries the activity type, cover, request id, file names and play count, all as strings,
 * plus a coursewareId that has a default value. The task sets needToast after the base
 * initialisation.
 */
package com.calsavex.children.task.spring;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.HashMap;

import org.json.JSONObject;

public class CreateSFGCoursewareExerciseTask extends BaseTask<HashMap<String, String>> {

    @Override
    protected void init() {
        super.init();
        needToast=true;
    }

    public CreateSFGCoursewareExerciseTask(Context context, BaseRequest request, OnTaskCompleteListener<HashMap<String, String>> listener) {
        super(context, request, listener);
    }

    @Override
    protected HashMap<String, String> praseJson(JSONObject json) throws Throwable {
        // getString throws a JSONException when items is missing, so the failure comes out of
        // praseJson. The anonymous TypeToken subclass keeps the generic type HashMap<String,
        // String> at runtime, so Gson fills a map of strings and not a raw map.
        return new Gson().fromJson(json.getString("items"), new TypeToken<HashMap<String, String>>(){}.getType());
    }

    @Override
    protected String getApiMethodName() {
        return "springFestivalGalaHandler/createSFGCoursewareExercise";
    }

    public static class Request extends BaseRequest {

        /**
         * 状态码
         */
        public String activityType;

        /**
         * 封面
         */
        public String frontCover;


        /**
         * 请求ID (内容ID)
         */
        public String requestId;

        /**
         * 请求播放的次数
         */
        public String playedTimes;

        /**
         * 录播文件名
         */
        public String fileTypesNames;

        /**
         * 资源ID (录课的资源ID)
         */
        public String coursewareId = "100000000000000000";


        /**
         * The fourth argument is fileTypesNames and the fifth is playedTimes, the reverse of the
         * field order above; because both are strings, a swap would not be caught at compile time.
         */
        public Request(String activityType, String frontCover, String requestId, String fileTypesNames, String playedTimes) {
            this.activityType = activityType;
            this.frontCover = frontCover;
            this.requestId = requestId;
            this.fileTypesNames = fileTypesNames;
            this.playedTimes = playedTimes;
        }
    }
}
