/*
 * Loads the exercised homework list a page at a time through LoadMoreRefreshTask from
 * classwork/classworkHandler/selectClassworkExerciseByParam, filtered by createdBy. Besides the
 * parsed MyHomeworkModel list, praseJson passes the reply's totalCount and isViewed values to an
 * optional OnLoadTotalCountCallback. That callback must be set with setTotalCountCallback before a
 * reply is parsed if it is to receive them.
 */
package com.calsavex.children.task;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.my.MyHomeworkModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 作业中心已练习的作业
 */
public class GetCompletedHomeworkTask extends LoadMoreRefreshTask<MyHomeworkModel> {
    private static final String TAG = "GetCompletedHomeworkTas";
    /**
     * 构造
     *
     * @param refreshable
     * @param webServerApiRequest
     * @param onTaskCompleteListener
     */
    public GetCompletedHomeworkTask(LoadMoreRefreshable refreshable, LoadMoreRequest webServerApiRequest, OnTaskCompleteListener<ArrayList<MyHomeworkModel>> onTaskCompleteListener) {
        super(refreshable, webServerApiRequest, onTaskCompleteListener);
    }

    @Override
    protected ArrayList<MyHomeworkModel> praseJson(JSONObject jsonobj) throws Throwable {
        Log.d(TAG, "praseJson: json=>"+jsonobj.toString());
        JSONObject json = jsonobj.optJSONObject("items");
        // The callback runs before the list is parsed, so it still fires for a reply whose list
        // later fails to parse. An absent totalCount reports 0. An absent isViewed defaults to 1,
        // so a reply without it reports 1 to onLoadViewd.
        if(callback!=null){
            int totalCount = json.optInt("totalCount");
            callback.onLoadTotalCount(totalCount);
            int viewed = json.optInt("isViewed",1);
            callback.onLoadViewd(viewed);
        }
        String string = json.getString("list");
        Gson gson=new Gson();
        ArrayList<MyHomeworkModel> list=gson.fromJson(string, new TypeToken<ArrayList<MyHomeworkModel>>(){}.getType());
        return list;
    }

    /**
     * Replaces any earlier callback; passing null stops both notifications for later replies.
     */
    public void setTotalCountCallback(OnLoadTotalCountCallback callback_){
        this.callback = callback_;
    }

    /**
     * Null until setTotalCountCallback is called, and checked on each parse.
     */
    private OnLoadTotalCountCallback callback;

    public static interface OnLoadTotalCountCallback{
        public void onLoadTotalCount(int totalCount_);
        public void onLoadViewd(int viewd_);
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/selectClassworkExerciseByParam";
    }

    public static class GetCompleteHomeworkRequest extends LoadMoreRequest{
        public String createdBy;

        public GetCompleteHomeworkRequest(String _createdBy){
            createdBy = _createdBy;
        }
    }
}
