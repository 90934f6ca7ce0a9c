/*
 * Fetches a page of classwork assignments and converts them with Gson into
 * ClassicWorkModel.ClassicWork items. No request class is declared here, so callers supply a
 * LoadMoreRequest. One constructor takes a Context and the other a LoadMoreRefreshable, and both
 * take a listener.
 */
package com.calsavex.children.task.classwork;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.activity.ClassicWorkModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 班主任获取学生布置作业情况 (Teachers homework arrangements)
 * 
 * @action GetClassworkByStudentTask
 */
public class GetClassworkByStudentTask extends
        LoadMoreRefreshTask<ClassicWorkModel.ClassicWork> {

    public GetClassworkByStudentTask(Context context, LoadMoreRequest request,
            OnTaskCompleteListener<ArrayList<ClassicWorkModel.ClassicWork>> listener) {
        super(context, request, listener);
    }

    public GetClassworkByStudentTask(LoadMoreRefreshable loadMoreRefreshable,
            LoadMoreRequest request, OnTaskCompleteListener<ArrayList<ClassicWorkModel.ClassicWork>> listener) {
        super(loadMoreRefreshable, request, listener);
    }

    @Override
    protected ArrayList<ClassicWorkModel.ClassicWork> praseJson(JSONObject json) throws Throwable {
        JSONObject data = json.optJSONObject("items");
        String list = data.getString("list");
        return new Gson()
                .fromJson(list, new TypeToken<ArrayList<ClassicWorkModel.ClassicWork>>() {
                }.getType());
    }

    @Override
    protected void init() {
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/getClassworkByStudent";
    }

}
