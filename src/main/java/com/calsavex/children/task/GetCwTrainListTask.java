/*
 * Loads the courseware training list a page at a time for one creator from
 * courseWare/courseWareHandler/selectCoursewareExerciseByParam, parsing items.list into MyCwModel
 * objects. An optional OnLoadTotalCountCallback, set through setTotalCountCallback, receives the
 * total count from each parsed reply. That callback interface is its own nested type with only the
 * total count method.
 */
package com.calsavex.children.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.my.MyCwModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 作业中心获取课件培训列表
 */
public class GetCwTrainListTask extends LoadMoreRefreshTask<MyCwModel> {

    public GetCwTrainListTask(LoadMoreRefreshable refreshable, LoadMoreRequest webServerApiRequest, OnTaskCompleteListener<ArrayList<MyCwModel>> onTaskCompleteListener) {
        super(refreshable, webServerApiRequest, onTaskCompleteListener);
    }

    public GetCwTrainListTask(LoadMoreRefreshable refreshable, LoadMoreRequest webServerApiRequest) {
        super(refreshable, webServerApiRequest);
    }

    @Override
    protected ArrayList<MyCwModel> praseJson(JSONObject jsonobj) throws Throwable {
        JSONObject json = jsonobj.optJSONObject("items");
        // The total is reported before the list is parsed, and a missing totalCount reports 0. A
        // reply without items throws on this read when a callback is set, and on the list read
        // otherwise.
        if(callback!=null){
            int totalCount = json.optInt("totalCount");
            callback.onLoadTotalCount(totalCount);
        }
        String string = json.getString("list");
        Gson gson=new Gson();
        ArrayList<MyCwModel> list=gson.fromJson(string, new TypeToken<ArrayList<MyCwModel>>(){}.getType());
        return list;
    }

    /**
     * Set it before the task parses a reply; a later call only affects replies parsed after it.
     */
    public void setTotalCountCallback(OnLoadTotalCountCallback callback_){
        this.callback = callback_;
    }

    /**
     * Null unless setTotalCountCallback was called, in which case parsing skips the report.
     */
    private OnLoadTotalCountCallback callback;

    public static interface OnLoadTotalCountCallback{
        public void onLoadTotalCount(int totalCount_);
    }

    @Override
    protected String getApiMethodName() {
        return "courseWare/courseWareHandler/selectCoursewareExerciseByParam";
    }

    public static class GetCwTrainListRequest extends LoadMoreRequest{
        public String createdBy;

        public GetCwTrainListRequest(String _createdBy){
            createdBy = _createdBy;
        }
    }
}
