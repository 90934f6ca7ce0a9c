/*
 * Submits a finished work for an activity and returns the new record's uid from the response. The
 * nested request carries the activity and courseware ids, uploaded file path, cover, duration and
 * video size. init also turns on the BaseTask flag needToast.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class CreateActivityCompositionTask extends BaseTask<String> {
    @Override
    protected String getApiMethodName() {
        return "activity/activityCompositionHandler/createActivityComposition";
    }

    public CreateActivityCompositionTask(Context context, BaseRequest request, OnTaskCompleteListener<String> listener) {
        super(context, request, listener);
    }

    @Override
    protected void init() {
        super.init();
        // Set after super.init so the base defaults cannot overwrite it.
        needToast = true;
    }

    @Override
    protected String praseJson(JSONObject json) throws Throwable {

        // A missing items object gives "", and optString also gives "" when uid is absent, so
        // callers should read "" as no id returned.
        JSONObject items = json.optJSONObject("items");
        if (items != null) {
            String uid = items.optString("uid");
            return uid;
        }
        return "";
    }


    public static class CreateActivityCompositionRequest extends BaseRequest {

        /**
         * Every value, including the numeric duration and video width and height, is passed and
         * stored as a string without checks.
         */
        public CreateActivityCompositionRequest(String activityId, String coursewareId, String filePath,
                                                String frontCover, String duration, String videoWidth,
                                                String videoHeight,String requestId) {
            this.activityId = activityId;
            this.coursewareId = coursewareId;
            this.filePath = filePath;
            this.frontCover = frontCover;
            this.duration = duration;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.requestId = requestId;

        }

        public String activityId;
        //发布作品课件ID
        public String coursewareId;
        public String filePath;
        public String frontCover;
        public String duration;
        public String videoWidth;
        public String videoHeight;
        public String requestId;

    }
}
