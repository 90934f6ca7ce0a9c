/*
 * Fetches the second-level categories from te/found/getSecondCategory. Each element of items.list
 * is wrapped in a Category2Model without filtering. needLast is set after the base initialisation.
 */
package com.calsavex.children.task.te;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.courseware.Category2Model;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSecondCategoryTask extends BaseTask<ArrayList<Category2Model>> {

    @Override
    protected void init() {
        super.init();
        // Assigned after super.init(), so it holds regardless of what the base sets.
        needLast = true;
    }

    public GetSecondCategoryTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<Category2Model>> listener) {
        super(context, request, listener);
    }

    @Override
    protected ArrayList<Category2Model> praseJson(JSONObject json) {
        json = json.optJSONObject("items");
        // optJSONArray gives null when list is absent; the check below then returns an empty list.
        final JSONArray list = json.optJSONArray("list");
        ArrayList<Category2Model> category2s = new ArrayList<>();
        if (list != null && list.length() > 0) {
            for (int index = 0; index < list.length(); index++) {
                JSONObject listJson = list.optJSONObject(index);
                // Every element is kept, so the result has the same length and order as
                // items.list; a non-object element reaches the constructor as null.
                category2s.add(new Category2Model(listJson));
            }
        }
        return category2s;
    }

    @Override
    protected String getApiMethodName() {
        return "te/found/getSecondCategory";
    }
}
