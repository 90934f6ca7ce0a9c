package com.calsavex.children.task.courseware;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.courseware.CompletedCWModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我已完成的练习视频(按来源类型)
 */
public class GetCompletedExerciseListTask extends LoadMoreRefreshTask<CompletedCWModel> {

    public static class GetCompletedRequest extends LoadMoreRequest {

        public String playerId;

        // 来源类型 1002学习课 1003亲子课...
        public int sourceType;

        public GetCompletedRequest(int sourceType) {
            this.sourceType = sourceType;
            if (Constants.getUser() != null) {
                this.playerId = Constants.getUser().playerId;
            }
        }
    }

    public GetCompletedExerciseListTask(LoadMoreRefreshable refreshableView, LoadMoreRequest request,
                                        OnTaskCompleteListener<ArrayList<CompletedCWModel>> listener) {
        super(refreshableView, request, listener);
    }

    @Override
    protected ArrayList<CompletedCWModel> praseJson(JSONObject result) throws Throwable {
        JSONObject items = result.optJSONObject("items");
        ArrayList<CompletedCWModel> models = new ArrayList<CompletedCWModel>();
        if (items != null) {
            JSONArray jsonArray = items.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        models.add(new CompletedCWModel(jsonObject));
                    }
                }
            }
        }
        return models;
    }

    @Override
    protected String getApiMethodName() {
        return "courseWare/courseWareHandler/getCompletedExerciseList";
    }
}
