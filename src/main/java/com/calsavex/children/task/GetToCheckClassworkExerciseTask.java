package com.calsavex.children.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.classwork.NoCorrectionClassworkModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取学生作业
 *
 */

public class GetToCheckClassworkExerciseTask extends LoadMoreRefreshTask<NoCorrectionClassworkModel> {

    private static final String TAG = "GetToCheckClassworkExercise";
    OnLoadOtherInfo onLoadOtherInfo;


    public GetToCheckClassworkExerciseTask(Context context,
                                           LoadMoreRequest request, OnTaskCompleteListener<ArrayList<NoCorrectionClassworkModel>> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);

    }

    @Override
    protected ArrayList<NoCorrectionClassworkModel> praseJson(JSONObject result) throws Throwable {
        Log.d(TAG, "praseJson: json=>" + result.toString());
        JSONObject itemJson = result.optJSONObject("items");
        int totalCount = itemJson.getInt("totalCount");

        if (onLoadOtherInfo != null) {
            onLoadOtherInfo.onLoadTotalCount(totalCount);
        }

        String list = itemJson.getString("list");
        ArrayList<NoCorrectionClassworkModel> resultArray = new Gson().fromJson(list,
                new TypeToken<ArrayList<NoCorrectionClassworkModel>>() {
                }.getType());
        return resultArray;
    }

    public interface OnLoadOtherInfo {
        void onLoadTotalCount(int totalCount);
    }

    public void setOnLoadOtherInfo(OnLoadOtherInfo onLoadOtherInfo) {
        this.onLoadOtherInfo = onLoadOtherInfo;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/getToCheckClassworkExercise";
    }

}
