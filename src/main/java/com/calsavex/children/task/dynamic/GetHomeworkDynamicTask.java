/*
 * Loads pages of dynamics under one classwork through the load-more/refresh base task and parses
 * items.list into PersonDynamicModel entries. A callback registered with setTotalCountCallback
 * before the response arrives receives items.totalCount. That happens before the page is returned,
 * so a caller can show the total alongside the first page.
 */
package com.calsavex.children.task.dynamic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.dynamic.BaseDynamicModel;
import com.calsavex.children.model.dynamic.PersonDynamicModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @全路径名 : com.calsavex.children.task.dynamic.GetHomeworkDynamicTask
 * @描述 : 获取作业详情下动态列表
 */

public class GetHomeworkDynamicTask extends LoadMoreRefreshTask<BaseDynamicModel> {

    public GetHomeworkDynamicTask(LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest baseRequest,
                                  OnTaskCompleteListener<ArrayList<BaseDynamicModel>> listener) {
        super(loadMoreRefreshable, baseRequest, listener);
    }

    @Override
    protected ArrayList<BaseDynamicModel> praseJson(JSONObject json) throws Throwable {
        JSONObject items = json.optJSONObject("items");
        if (callback != null) {
            // optInt gives 0 when totalCount is missing, so the callback can receive 0 for a
            // non-empty page.
            int totalCount = items.optInt("totalCount");
            callback.onLoadTotalCount(totalCount);
        }
        // Gson builds PersonDynamicModel entries from the TypeToken and returns them under the
        // BaseDynamicModel list type. getString throws when list is missing.
        return new Gson().fromJson(items.getString("list"),
                new TypeToken<ArrayList<PersonDynamicModel>>() {}
                        .getType());
    }

    @Override
    protected String getApiMethodName() {
        return  "classwork/classworkHandler/selectClassworkExerciseByParam";
    }

    public static class GetHomeworkDynamicRequest extends LoadMoreRequest{

        /**
         * Always "1": the constructor sets only classworkId and createdBy.
         */
        public String other = "1";
        public String classworkId;
        public String createdBy;

        public GetHomeworkDynamicRequest(String classworkId,String createdBy) {
            this.classworkId = classworkId;
            this.createdBy = createdBy;
        }
    }

    public interface OnLoadTotalCountCallback {
        void onLoadTotalCount(int totalCount);
    }

    /**
     * Null unless set; parsing checks it before reporting the total.
     */
    private OnLoadTotalCountCallback callback;

    public void setTotalCountCallback(OnLoadTotalCountCallback callback){
        this.callback = callback;
    }
}
