/*
 * Defines a paged courseware search through te/search/courseware. Results come back as
 * CoursewareBean lists under items.courseware. It reuses PlayerSearchTask.SearchMoreRequest, so
 * every request carries the search text and the current player id. One constructor works from a
 * Context and the other from a LoadMoreRefreshable, and both pass the listener to
 * LoadMoreRefreshTask.
 */
package com.calsavex.children.task.te;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.model.search.SearchResultModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class CoursewareSearchTask extends LoadMoreRefreshTask<SearchResultModel.CoursewareBean> {

    @Override
    protected void init() {
        // Sets needToast only; super.init() is not invoked in this override.
        needToast = true;
    }

    /**
     * The request type is taken from PlayerSearchTask, so a change to SearchMoreRequest also
     * changes what this search sends.
     */
    public CoursewareSearchTask(Context context, PlayerSearchTask.SearchMoreRequest request, OnTaskCompleteListener<ArrayList<SearchResultModel.CoursewareBean>> listener) {
        super(context, request, listener);
    }

    public CoursewareSearchTask(LoadMoreRefreshable refreshable, PlayerSearchTask.SearchMoreRequest request,
                                OnTaskCompleteListener<ArrayList<SearchResultModel.CoursewareBean>> listener) {
        super(refreshable, request, listener);
    }

    @Override
    protected ArrayList<SearchResultModel.CoursewareBean> praseJson(JSONObject json) {
        // Reads items.courseware as a string and lets Gson build the list. The TypeToken subclass
        // carries the generic element type so that elements become CoursewareBean.
        return new Gson().fromJson(json.optJSONObject("items").optString("courseware"), new TypeToken<ArrayList<SearchResultModel.CoursewareBean>>() {
        }.getType());
    }

    @Override
    protected String getApiMethodName() {
        return "te/search/courseware";
    }
}
