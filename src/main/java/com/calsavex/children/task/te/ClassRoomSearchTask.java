/*
 * Defines a paged search over classrooms through te/search/classroom2. It uses the load-more and
 * refresh flow of LoadMoreRefreshTask, and each page's classroom array is turned into a list of
 * ClassroomBean. The request adds a search string to the paging fields of LoadMoreRequest.
 */
package com.calsavex.children.task.te;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.search.SearchResultModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClassRoomSearchTask extends LoadMoreRefreshTask<SearchResultModel.ClassroomBean> {

    public ClassRoomSearchTask(LoadMoreRefreshable refreshable, LoadMoreRequest request) {
        super(refreshable, request);
    }

    @Override
    protected ArrayList<SearchResultModel.ClassroomBean> praseJson(JSONObject json) throws Throwable {
        // Expects an items object in the response. Its classroom value is read as a string and
        // parsed by Gson, with the TypeToken keeping the element type ClassroomBean.
        return new Gson().fromJson(json.optJSONObject("items").optString("classroom"), new TypeToken<ArrayList<SearchResultModel.ClassroomBean>>() {
        }.getType());
    }

    @Override
    protected void init() {
        // needToast is set without calling super.init().
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "te/search/classroom2";
    }

    /**
     * The paging fields come from LoadMoreRequest; only the query text is added here.
     */
    public static class ClassRoomSearchRequest extends LoadMoreRequest {

        public String search;

        public ClassRoomSearchRequest(String search) {
            this.search = search;
        }
    }

}
