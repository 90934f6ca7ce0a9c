/*
 * Defines a paged search for players through te/search/player. Results come from items.player and
 * are parsed by Gson into PlayerBean lists. Its nested SearchMoreRequest also serves the
 * courseware and exercise search tasks, so it is the shared request shape for those three paged
 * searches. Paging and refresh come from LoadMoreRefreshTask, and the task can be built from a
 * Context or from a LoadMoreRefreshable.
 */
package com.calsavex.children.task.te;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.search.SearchResultModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlayerSearchTask extends LoadMoreRefreshTask<SearchResultModel.PlayerBean> {

    @Override
    protected void init() {
        // Sets needToast without calling super.init().
        needToast = true;
    }

    public PlayerSearchTask(Context context, SearchMoreRequest request, OnTaskCompleteListener<ArrayList<SearchResultModel.PlayerBean>> listener) {
        super(context, request, listener);
    }

    public PlayerSearchTask(LoadMoreRefreshable refreshable, SearchMoreRequest request,
                            OnTaskCompleteListener<ArrayList<SearchResultModel.PlayerBean>> listener) {
        super(refreshable, request, listener);
    }

    @Override
    protected ArrayList<SearchResultModel.PlayerBean> praseJson(JSONObject json) {
        // Expects an items object. Its player value is read with optString and parsed, and the
        // TypeToken subclass keeps PlayerBean as the element type.
        return new Gson().fromJson(json.optJSONObject("items").optString("player"), new TypeToken<ArrayList<SearchResultModel.PlayerBean>>() {
        }.getType());
    }

    @Override
    protected String getApiMethodName() {
        return "te/search/player";
    }

    /**
     * Shared by PlayerSearchTask, CoursewareSearchTask and ExerciseSearchTask, so adding or
     * renaming a field here changes all three requests.
     */
    public static final class SearchMoreRequest extends LoadMoreRequest {

        public String search; // 搜索字符串
        /**
         * Evaluated at construction, so the id belongs to the user returned by Constants.getUser()
         * when the request is created, and that call must not return null at that point.
         */
        public String playerId = Constants.getUser().playerId;

        public SearchMoreRequest(String search) {
            this.search = search;
        }
    }
}
