/*
 * Defines a paged fetch of the exercises in one category through te/found/getExercisesByCategory.
 * It walks items.list by hand, wraps each element in a CompositionModel and returns them in server
 * order. The request adds a category id and an int type to the paging fields of LoadMoreRequest.
 * It can be built from a Context or from a LoadMoreRefreshable.
 */
package com.calsavex.children.task.te;

import android.content.Context;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.CompositionModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetExercisesByCategoryTask extends LoadMoreRefreshTask<CompositionModel> {

    public GetExercisesByCategoryTask(Context context, GetExercisesByCategoryRequest request, OnTaskCompleteListener<ArrayList<CompositionModel>> listener) {
        super(context, request, listener);
    }

    public GetExercisesByCategoryTask(LoadMoreRefreshable refreshable, GetExercisesByCategoryRequest request, OnTaskCompleteListener<ArrayList<CompositionModel>> listener) {
        super(refreshable, request, listener);
    }

    @Override
    protected ArrayList<CompositionModel> praseJson(JSONObject json) {
        ArrayList<CompositionModel> category1s = new ArrayList<>();
        // Replaces json with the items object, so the following lookup reads items.list.
        json = json.optJSONObject("items");
        final JSONArray list = json.optJSONArray("list");
        // A missing or empty list gives an empty ArrayList, not null, so callers can iterate
        // without a null check.
        if (list != null && list.length() > 0) {
            for (int index = 0; index < list.length(); index++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // goes straight to the CompositionModel constructor.
                JSONObject listJson = list.optJSONObject(index);
                CompositionModel category1 = new CompositionModel(listJson);
                // No filtering is done here: a list of 3 objects produces 3 models in the same
                // order.
                category1s.add(category1);
            }
        }
        return category1s;
    }

    @Override
    protected String getApiMethodName() {
        return "te/found/getExercisesByCategory";
    }

    /**
     * categoryId is sent as a string and type as an int, next to the paging fields inherited from
     * LoadMoreRequest.
     */
    public static final class GetExercisesByCategoryRequest extends LoadMoreRequest {
        public String categoryId;
        public int type;

        public GetExercisesByCategoryRequest(String categoryId, int type) {
            super();
            this.categoryId = categoryId;
            this.type = type;
        }
    }
}
