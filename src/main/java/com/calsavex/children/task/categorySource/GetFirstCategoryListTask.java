/*
 * Fetches the first-level category list and maps it to ClassicModel objects through the ListTask
 * flow. The request's type string is sent with the call and is also added to the last-tag key, so
 * each type value gets its own tag. Parsing reads items.list with Gson and falls back to an empty
 * list.
 */
package com.calsavex.children.task.categorySource;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ListTask;
import com.calsavex.children.model.ClassicModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取一级分类列表
 * @see GetFirstCategoryListTask#GetFirstCategoryListTask(Context, com.calsavex.children.task.categorySource.GetFirstCategoryListTask.GetFirstCategoryListRequest, com.obtazo.library.listener.OnTaskCompleteListener)
 */
public class GetFirstCategoryListTask extends ListTask<ClassicModel> {
    public GetFirstCategoryListTask(Context context, GetFirstCategoryListRequest request, OnTaskCompleteListener<ArrayList<ClassicModel>> onCompleteListener) {
        super(context, request, onCompleteListener);
    }

    /**
     * Returns the Gson-mapped contents of items.list. When items is absent, or the list is missing
     * or has zero entries, the result is a new empty list rather than null.
     */
    @Override
    protected ArrayList<ClassicModel> praseJson(JSONObject json) {
        if (json.has("items")){
            JSONArray jsonArray = json.optJSONObject("items").optJSONArray("list");
            if (null != jsonArray && jsonArray.length() > 0) {
                Gson gson = new Gson();
                return gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<ClassicModel>>() {}.getType());
            }
        }
        return new ArrayList<>();
    }

    @Override
    protected void init() {
        // Both flags are set to true here. This override does not call super.init().
        needToast = true;
        needLast = true;
    }

    /**
     * Adding the request's type keeps the tags distinct: type "3" yields the parent's tag followed
     * by "3". The cast holds because the only constructor takes a GetFirstCategoryListRequest.
     */
    @Override
    protected String getLastTag() {
        return super.getLastTag() + ((GetFirstCategoryListRequest) request).type;
    }


    @Override
    protected String getApiMethodName() {
        return "categorySource/categorySourceHandler/getFirstCategoryList";
    }

    public static final class GetFirstCategoryListRequest extends BaseRequest {
        public String type;

        public GetFirstCategoryListRequest(String type) {
            this.type = type;
        }
    }
}
