/*
 * Fetches activities, optionally only recommended ones, through the paging request base. It builds
 * an ActivityModel from each entry of items.list. A missing items object, a missing list or an
 * empty list all give an empty ArrayList rather than null.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.activity.ActivityModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetActivityListTask extends BaseTask<ArrayList<ActivityModel>> {
    public GetActivityListTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<ActivityModel>> listener) {
        super(context, request, listener);
    }

    @Override
    protected ArrayList<ActivityModel> praseJson(JSONObject json) throws Throwable {
        JSONObject items = json.optJSONObject("items");
        ArrayList<ActivityModel> modelArrayList = new ArrayList<>();
        if (items != null) {
            JSONArray jsonArray = items.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Each element is read with optJSONObject, so a non-object entry reaches the
                // ActivityModel constructor as null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    ActivityModel activityModel = new ActivityModel(object);
                    modelArrayList.add(activityModel);
                }
            }
        }
        return modelArrayList;
    }

    @Override
    protected String getApiMethodName() {
        return "activity/activityInfoHandler/getList";
    }

    public static class GetActivityListRequest extends LoadMoreRequest {
        //	true	表示是否筛选推荐活动
        public String isRecommended;

        public GetActivityListRequest(String isRecommended) {
            // Overwrites the count inherited from LoadMoreRequest with 2, so each page asks for
            // two activities. isRecommended is sent as whatever string the caller passes.
            count = 2;
            this.isRecommended = isRecommended;
        }
    }

}
