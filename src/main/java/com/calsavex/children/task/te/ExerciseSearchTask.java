/*
 * Defines a paged exercise search through te/search/exercise. Results are parsed from
 * items.exercise into ExerciseBean lists. It shares PlayerSearchTask.SearchMoreRequest with the
 * player and courseware searches, so all three send the same search and playerId fields. It offers
 * both a Context and a LoadMoreRefreshable constructor for LoadMoreRefreshTask.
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

public class ExerciseSearchTask extends LoadMoreRefreshTask<SearchResultModel.ExerciseBean> {

    @Override
    protected void init() {
        // Only needToast is set; super.init() is not called.
        needToast = true;
    }

    /**
     * Uses the request class from PlayerSearchTask, so its fields follow any change made there.
     */
    public ExerciseSearchTask(Context context, PlayerSearchTask.SearchMoreRequest request, OnTaskCompleteListener<ArrayList<SearchResultModel.ExerciseBean>> listener) {
        super(context, request, listener);
    }

    public ExerciseSearchTask(LoadMoreRefreshable refreshable, PlayerSearchTask.SearchMoreRequest request,
                              OnTaskCompleteListener<ArrayList<SearchResultModel.ExerciseBean>> listener) {
        super(refreshable, request, listener);
    }

    @Override
    protected ArrayList<SearchResultModel.ExerciseBean> praseJson(JSONObject json) {
        // Expects an items object. Its exercise value is read as a string and Gson turns it into
        // an ArrayList of ExerciseBean, with the type kept through the TypeToken.
        return new Gson().fromJson(json.optJSONObject("items").optString("exercise"), new TypeToken<ArrayList<SearchResultModel.ExerciseBean>>() {
        }.getType());
    }

    @Override
    protected String getApiMethodName() {
        return "te/search/exercise";
    }
}
