/*
 * Fetches the home page's list of courseware being exercised. praseJson reads the "items" object
 * and reports its "total" to an optional OnOtherInfoListener before it builds the list. It then
 * deserializes the "items.list" string into TrainingModel objects with Gson. The listener has to
 * be set with setOnOtherInfoListener before the response is parsed, or the total is dropped.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.TrainingModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取首页训练任务
 */
public class GetHomePageTrainingTask extends BaseTask<ArrayList<TrainingModel>> {
    @Override
    protected ArrayList<TrainingModel> praseJson(JSONObject json) throws Throwable {
        // optJSONObject returns null when "items" is missing, so the optInt call below then throws
        // NullPointerException out of praseJson.
        JSONObject itemsJson = json.optJSONObject("items");
        int totalClassCount = itemsJson.optInt("total");
        if (onOtherInfoListener != null) {
            onOtherInfoListener.onTotalCount(totalClassCount);
        }
        // getString throws JSONException if "list" is absent. The list is read as raw text and
        // parsed a second time by Gson with a TypeToken, so the generic element type is kept.
        String trainingList = itemsJson.getString("list");
        ArrayList<TrainingModel> list = (ArrayList<TrainingModel>) new Gson().fromJson(trainingList, new TypeToken<ArrayList<TrainingModel>>() {
        }.getType());
        return list;
    }

    @Override
    protected String getApiMethodName() {
        return "courseWare/courseWareHandler/getCoursewareExercisingList";
    }

    public GetHomePageTrainingTask(Context context, BaseRequest baseRequest, OnTaskCompleteListener<ArrayList<TrainingModel>> listener) {
        super(context, baseRequest, listener);
    }

    /**
     * Paging defaults: start offset 0 and a count of 2 records.
     */
    public static class GetHomePageTrainingRequest extends BaseRequest {
        public int start = 0;
        public int count = 2;
    }

    public void setOnOtherInfoListener(OnOtherInfoListener listener) {
        this.onOtherInfoListener = listener;
    }

    private OnOtherInfoListener onOtherInfoListener;

    public interface OnOtherInfoListener {

        void onTotalCount(int count);
    }
}
