/*
 * Marks a courseware as finished and returns an info string taken from the response's mission
 * info. The constructors accept any BaseRequest; FixCoursewareRequest supplies the courseware id.
 * The endpoint path is relative, with no Constants prefix.
 */
package com.calsavex.children.task.chongedu.h5WisdomTree;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 完成课程
 */
public class FixCoursewareTask extends BaseTask<String> {

    public FixCoursewareTask(Context context, BaseRequest request, OnTaskCompleteListener<String> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
    }

    public FixCoursewareTask(Context context, BaseRequest request) {
        super(context, request);
    }

    /**
     * Walks items, then missionInfo. If either level is missing the result is "", and optString
     * also yields "" when info itself is absent, so this method never returns null.
     */
    @Override
    protected String praseJson(JSONObject json) throws Throwable {
        JSONObject jsonObject = json.optJSONObject("items");
        if (null != jsonObject) {
            JSONObject jsonObject1 = jsonObject.optJSONObject("missionInfo");
            if (null != jsonObject1) {
                return jsonObject1.optString("info");
            }
        }
        return "";
    }

    @Override
    protected String getApiMethodName() {
        return "chongedu/mission/fixCourseware";
    }

    public static class FixCoursewareRequest extends BaseRequest {
        public String coursewareId;

        public FixCoursewareRequest(String coursewareId) {
            this.coursewareId = coursewareId;
        }
    }
}
