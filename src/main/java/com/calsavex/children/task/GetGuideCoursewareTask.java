/*
 * Requests courseWare/courseWareHandler/getGuideCourseware and builds a CourseWareModel from the
 * courseware object inside items. Both constructors hand their arguments to BaseTask, and one also
 * takes the completion listener.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 获取引导课件
 */
public class GetGuideCoursewareTask extends BaseTask<CourseWareModel> {

    public GetGuideCoursewareTask(Context context, BaseRequest webServerApiRequest, OnTaskCompleteListener<CourseWareModel> onTaskCompleteListener) {
        super(context, webServerApiRequest, onTaskCompleteListener);
    }

    public GetGuideCoursewareTask(Context context, BaseRequest webServerApiRequest) {
        super(context, webServerApiRequest);
    }

    /**
     * Returns null when the reply has no items object. When items exists but lacks courseware, a
     * null JSONObject reaches the CourseWareModel constructor.
     */
    @Override
    protected CourseWareModel praseJson(JSONObject jsonobj) throws Throwable {
        JSONObject items = jsonobj.optJSONObject("items");
        if (items != null) {
            CourseWareModel coursewareModel = new CourseWareModel(items.optJSONObject("courseware"));
            return coursewareModel;
        }
        return null;
    }

    @Override
    protected String getApiMethodName() {
        return "courseWare/courseWareHandler/getGuideCourseware";

    }
}
