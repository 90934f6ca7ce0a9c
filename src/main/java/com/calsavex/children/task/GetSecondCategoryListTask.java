/*
 * Fetches courseware second-level categories by deserializing the "items.list" string into
 * CoursewareCategory2Model objects with Gson. As a refreshable list task it can be built from a
 * Context and a listener, or from a Refreshable. init turns on needLast after the base setup.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ReFreshListTask;
import com.calsavex.children.model.CoursewareCategory2Model;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取课件二级分类列表
 */

public class GetSecondCategoryListTask extends ReFreshListTask<CoursewareCategory2Model> {

    @Override
    protected ArrayList<CoursewareCategory2Model> praseJson(JSONObject json) throws Throwable {
        // getString throws JSONException if "list" is missing, and a missing "items" throws
        // NullPointerException. Both end the parse with an exception rather than an empty list.
        String data = json.optJSONObject("items").getString("list");
        return (ArrayList<CoursewareCategory2Model>) new Gson().fromJson(data, new TypeToken<ArrayList<CoursewareCategory2Model>>() {
        }.getType());
    }

    @Override
    protected String getApiMethodName() {
        return "courseWare/courseWareCategoryHandler/getSecondCategoryList";
    }

    public GetSecondCategoryListTask(Context context, BaseRequest baseRequest, OnTaskCompleteListener<ArrayList<CoursewareCategory2Model>> listener) {
        super(context, baseRequest, listener);
    }

    public GetSecondCategoryListTask(Refreshable refreshable, BaseRequest baseRequest) {
        super(refreshable, baseRequest);
    }

    @Override
    protected void init() {
        super.init();
        // Set after super.init() so the base setup cannot overwrite it.
        this.needLast=true;
    }
}
