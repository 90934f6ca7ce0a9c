/*
 * Fetches a page of a student's unfinished classwork and maps items.list with Gson onto
 * ClassWorkModel. That type comes from the classwork model package, not the classroom one used by
 * the other ClassWorkModel tasks here. No request class is declared, so callers pass their own
 * LoadMoreRequest.
 */
package com.calsavex.children.task.classwork;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.classwork.ClassWorkModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取未完成作业列表 (Get incomplete homework list)
 * 
 * @action GetUnfinishedClassworkTask
 */
public class GetUnfinishedClassworkTask extends LoadMoreRefreshTask<ClassWorkModel> {

    public GetUnfinishedClassworkTask(LoadMoreRefreshable loadMoreRefreshable,
            LoadMoreRequest request, OnTaskCompleteListener<ArrayList<ClassWorkModel>> listener) {
        super(loadMoreRefreshable, request, listener);
    }

    public GetUnfinishedClassworkTask(LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest request){
        super(loadMoreRefreshable,request);
    }

    @Override
    protected ArrayList<ClassWorkModel> praseJson(JSONObject json) {
        JSONObject items = json.optJSONObject("items");
        if (items != null && items.has("list")) {
            JSONArray list = items.optJSONArray("list");
            if (list != null && list.length() > 0) {
                Gson gson = new Gson();
                return gson.fromJson(list.toString(),
                        new TypeToken<ArrayList<ClassWorkModel>>() {
                        }.getType());
            }
        }
        return new ArrayList<ClassWorkModel>();
    }

    @Override
    protected void init() {
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/getUnfinishedClassworkByStudent";
    }

}
