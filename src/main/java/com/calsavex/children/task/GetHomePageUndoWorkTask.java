/*
 * Fetches the home page's uncompleted classwork. praseJson pulls "items", passes its "total" to an
 * optional OnOtherInfoListener, then turns the "items.list" string into UndoHomeworkModel objects
 * with Gson. The total is reported before the list is parsed, so the listener still receives the
 * count if list parsing then fails with an exception.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.UndoHomeworkModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取首页未完成作业任务
 */
public class GetHomePageUndoWorkTask extends BaseTask<ArrayList<UndoHomeworkModel>> {
    @Override
    protected ArrayList<UndoHomeworkModel> praseJson(JSONObject json) throws Throwable {
        // If "items" is absent this is null and the next line throws NullPointerException. optInt
        // gives 0 when only "total" is missing.
        JSONObject itemsJson = json.optJSONObject("items");
        int totalClassCount = itemsJson.optInt("total");
        if (onOtherInfoListener != null) {
            onOtherInfoListener.onTotalCount(totalClassCount);
        }
        String undoHomePageList = itemsJson.getString("list");
        ArrayList<UndoHomeworkModel> list = (ArrayList<UndoHomeworkModel>) new Gson().fromJson(undoHomePageList, new TypeToken<ArrayList<UndoHomeworkModel>>() {
        }.getType());
        return list;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/getUncompletedClasswork";
    }

    public GetHomePageUndoWorkTask(Context context, BaseRequest baseRequest, OnTaskCompleteListener<ArrayList<UndoHomeworkModel>> listener) {
        super(context, baseRequest, listener);
    }

    /**
     * Paging defaults of offset 0 and 20 records. The fields are private, so callers can only use
     * these defaults.
     */
    public static class GetHomePageUndoWorkRequest extends BaseRequest {
        private int start = 0;
        private int count = 20;
    }

    public void setOnOtherInfoListener(OnOtherInfoListener listener) {
        this.onOtherInfoListener = listener;
    }

    private OnOtherInfoListener onOtherInfoListener;

    public interface OnOtherInfoListener {

        void onTotalCount(int count);
    }
}
