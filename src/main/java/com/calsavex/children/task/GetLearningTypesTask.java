/*
 * Fetches learning types and builds one LearningTypeModel per element of "items.list", each from
 * its own JSONObject, in response order. getLastTag supplies Constants.v as text. The
 * getRequesturl and init overrides only defer to the base task.
 */
package com.calsavex.children.task;

import android.content.Context;
import android.util.Log;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.LearningTypeModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取学习类型
 */

public class GetLearningTypesTask extends BaseTask<ArrayList<LearningTypeModel>> {
    private static final String TAG = "GetClassicInfoTask";

    @Override
    protected String getRequesturl() {
        return super.getRequesturl();
    }

    @Override
    protected ArrayList<LearningTypeModel> praseJson(JSONObject json) throws Throwable {
        Log.d(TAG, "praseJson: json=>" + json.toString());
        // A missing "items" object throws NullPointerException here, while a missing "list" array
        // only leaves the result empty.
        JSONArray items = json.optJSONObject("items").optJSONArray("list");
        ArrayList<LearningTypeModel> list = new ArrayList<>();
        // An empty or absent array returns an empty list, never null.
        if (items != null && items.length() > 0) {
            // getJSONObject throws JSONException if an element is not an object, which fails the
            // whole parse.
            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.getJSONObject(i);
                LearningTypeModel model = new LearningTypeModel(object);
                list.add(model);
            }
        }
        return list;
    }

    @Override
    protected String getLastTag() {
        // Concatenating with the empty string turns Constants.v into its string form, whatever its
        // type.
        return "" + Constants.v;
    }

    @Override
    protected String getApiMethodName() {
        return "courseWare/courseWareCategoryHandler/getLearningTypes";
    }

    public GetLearningTypesTask(Context context, BaseRequest baseRequest, OnTaskCompleteListener<ArrayList<LearningTypeModel>> listener) {
        super(context, baseRequest, listener);
    }

    @Override
    protected void init() {
        super.init();
    }
}
