/*
 * Loads the top-level categories, each with its exercises, from
 * te/found/getFirstCategoryAndExercises as a refreshable list. It builds a Category1Model from
 * each element of items.list and keeps only the categories whose own list has at least one entry.
 * needLast is set after the base initialisation.
 */
package com.calsavex.children.task.te;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ReFreshListTask;
import com.calsavex.children.model.courseware.Category1Model;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFirstCategoryAndExercisesTask extends ReFreshListTask<Category1Model> {

    @Override
    protected void init() {
        super.init();
        // Assigned after super.init(), so the base setup cannot overwrite this value.
        needLast = true;
    }

    public GetFirstCategoryAndExercisesTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<Category1Model>> listener) {
        super(context, request, listener);
    }

    public GetFirstCategoryAndExercisesTask(Refreshable refreshable, BaseRequest request, OnTaskCompleteListener<ArrayList<Category1Model>> listener) {
        super(refreshable, request, listener);
    }

    @Override
    protected ArrayList<Category1Model> praseJson(JSONObject json) {
        //只保留含有子项的分类
        ArrayList<Category1Model> category1s = new ArrayList<>();
        json = json.optJSONObject("items");
        // optJSONArray returns null when list is missing, which the check below turns into an
        // empty result.
        final JSONArray list = json.optJSONArray("list");
        if (list != null && list.length() > 0) {
            for (int index = 0; index < list.length(); index++) {
                JSONObject listJson = list.optJSONObject(index);
                Category1Model category1 = new Category1Model(listJson);
                // Filters out empty categories. For example, three categories holding 2, 0 and 1
                // items produce a result of two, the first and the third, in that order. A
                // category whose list is null is dropped as well.
                if (category1.list != null && category1.list.size() > 0) {
                    category1s.add(category1);
                }
            }
        }
        return category1s;
    }

    @Override
    protected String getApiMethodName() {
        return "te/found/getFirstCategoryAndExercises";
    }
}
