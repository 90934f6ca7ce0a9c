/*
 * Loads pages of completed exercises for one courseware through the load-more/refresh base task
 * and parses items.list into CoursewareDynamicModel entries. A caller may register an
 * OnLoadTotalCountCallback with setTotalCountCallback. Parsing then reports items.studentNum to it
 * before returning the page. Because the field is read during parsing, it has to be set before the
 * response arrives.
 */
package com.calsavex.children.task.dynamic;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.dynamic.BaseDynamicModel;
import com.calsavex.children.model.dynamic.CoursewareDynamicModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @全路径名 : com.calsavex.children.task.dynamic.GetExerciseListInSameClassTask
 * @描述 : 获取发布后习题的订正
 */

public class GetExerciseListInSameClassTask extends LoadMoreRefreshTask<BaseDynamicModel> {
    private static final String TAG = "GetExerciseListInSameCl";

    public GetExerciseListInSameClassTask(LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest baseRequest,
                                          OnTaskCompleteListener<ArrayList<BaseDynamicModel>> listener) {
        super(loadMoreRefreshable, baseRequest, listener);
    }

    @Override
    protected ArrayList<BaseDynamicModel> praseJson(JSONObject json) throws Throwable {
        // Writes the whole response JSON to the debug log on every parse.
        Log.d(TAG, "praseJson: json=>" + json.toString());
        JSONObject jsonObject = json.optJSONObject("items");
        if (callback != null) {
            // optInt gives 0 when studentNum is missing or not numeric.
            int count = jsonObject.optInt("studentNum");
            callback.onLoadTotalCount(count);
        }
        // The element type comes from the TypeToken, not from the declared return type, so each
        // entry is built as a CoursewareDynamicModel. getString throws if list is missing.
        return new Gson().fromJson(jsonObject.getString("list"),
                new TypeToken<ArrayList<CoursewareDynamicModel>>() {
                }.getType());
    }

    @Override
    protected String getApiMethodName() {
        return  "/courseWare/courseWareHandler/getCompletedExerciseListInSameClass";
    }

    public static class GetExerciseListInSameClassRequest extends LoadMoreRequest{


        public String coursewareId;

        public GetExerciseListInSameClassRequest(String coursewareId) {
            this.coursewareId = coursewareId;
        }
    }

    public interface OnLoadTotalCountCallback{
        void onLoadTotalCount(int totalCount);
    }

    /**
     * Stays null until setTotalCountCallback is called; while it is null, parsing skips the count
     * report.
     */
    private OnLoadTotalCountCallback callback;

    public void setTotalCountCallback(OnLoadTotalCountCallback callback){
        this.callback = callback;
    }
}
