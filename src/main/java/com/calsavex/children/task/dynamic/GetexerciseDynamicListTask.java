/*
 * Loads pages of correction entries for one courseware through the load-more/refresh base task and
 * parses items.list into ExerciseDynamicModel objects. It logs the raw response first and reports
 * no total count.
 */
package com.calsavex.children.task.dynamic;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.dynamic.ExerciseDynamicModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @全路径名 : com.calsavex.children.task.dynamic.GetexerciseDynamicListTask
 * @描述 : 订正列表
 */

public class GetexerciseDynamicListTask extends LoadMoreRefreshTask<ExerciseDynamicModel> {
    private static final String TAG = "GetexerciseDynamicListT";

    /**
     * Takes the specific request type rather than any LoadMoreRequest, so the courseware id is
     * always present.
     */
    public GetexerciseDynamicListTask(LoadMoreRefreshable loadMoreRefreshable, GetexerciseDynamicListRequest baseRequest,
                                      OnTaskCompleteListener<ArrayList<ExerciseDynamicModel>> listener) {
        super(loadMoreRefreshable, baseRequest, listener);
    }

    @Override
    protected ArrayList<ExerciseDynamicModel> praseJson(JSONObject json) throws Throwable {
        // Writes the whole response JSON to the debug log on every parse.
        Log.d(TAG, "praseJson: json=>" + json.toString());
        JSONObject jsonObject = json.optJSONObject("items");
        // getString throws when list is missing. If items itself is absent, optJSONObject returns
        // null and this call throws.
        return new Gson().fromJson(jsonObject.getString("list"),
                new TypeToken<ArrayList<ExerciseDynamicModel>>() {
                }.getType());
    }

    @Override
    protected String getApiMethodName() {
        return  "courseWare/exerciseDynamicHandler/getList";
    }


    /**
     * Request carrying the courseware id, plus whatever fields LoadMoreRequest declares.
     */
    public static class GetexerciseDynamicListRequest extends LoadMoreRequest{

        public String coursewareId;

        public GetexerciseDynamicListRequest(String coursewareId) {
            this.coursewareId = coursewareId;
        }
    }



}
