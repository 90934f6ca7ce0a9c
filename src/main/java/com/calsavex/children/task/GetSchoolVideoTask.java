/*
 * Loads a classroom's recommended compositions, eight per page, for the user in Constants or a
 * fixed fallback id. praseJson builds one CompositionModel per element of "items.list". As it does
 * so, it refills a static list shared by every instance with each model's get() value, which
 * getList exposes. init sets needLast and needRestart after the base setup.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.ListTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.CompositionModel;
import com.calsavex.children.model.courseware.CoursewareExerciseModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取学校视频
 */

public class GetSchoolVideoTask extends ListTask<CompositionModel> {
    private static GetSchoolVideoTask task;

    /**
     * Returns the shared static list itself, not a copy, so callers see it cleared and refilled by
     * each later parse.
     */
    public static ArrayList<CoursewareExerciseModel> getList() {
        if (list.isEmpty()) {
            startTask();
        }
        return list;
    }

    private static final ArrayList<CoursewareExerciseModel> list = new ArrayList<>();

    public static void startTask() {
    }

    @Override
    protected ArrayList<CompositionModel> praseJson(JSONObject json) throws Throwable {
        JSONArray array = json.optJSONObject("items").optJSONArray("list");
        ArrayList<CompositionModel> lis = new ArrayList<CompositionModel>();
        // The shared list is cleared before the array check, so a response without a "list" array
        // leaves it empty too.
        list.clear();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Each element is passed to CompositionModel as JSON text. optJSONObject yields
                // null for a non-object element, and toString() then throws NullPointerException.
                CompositionModel videoModel = new CompositionModel(object.toString());
                lis.add(videoModel);
                list.add(videoModel.get());
            }
        }
        return lis;
    }

    @Override
    protected String getApiMethodName() {
        return "composition/compositionHandler/getCompositionRecommendsOfClassroom";
    }

    public GetSchoolVideoTask(Context context, GeSchoolVideoRequest baseRequest, OnTaskCompleteListener<ArrayList<CompositionModel>> listener) {
        super(context, baseRequest, listener);
    }

    public static class GeSchoolVideoRequest extends LoadMoreRequest {
        public String playerId;

        public GeSchoolVideoRequest() {
            // Falls back to a fixed id when no user is set. getUser() is called twice, once for
            // the check and once to read playerId.
            playerId = Constants.getUser() == null ? "852773417160548360" : Constants.getUser().playerId;
            count = 8;
        }

    }

    @Override
    protected void init() {
        // super.init() runs first so these two flags override whatever the base sets.
        super.init();
        needLast = true;
        needRestart = true;
    }
}
