/*
 * Lists a school's branch campuses by using Gson to turn items.list into BranchModel objects.
 * Through ListTask it can be tied to a plain context or to an AdapterViewInterface, each with or
 * without a listener.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ListTask;
import com.calsavex.children.model.BranchModel;
import com.obtazo.library.interfaces.AdapterViewInterface;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetBranchSchoolListTask extends ListTask<BranchModel> {

    public GetBranchSchoolListTask(Context context, BaseRequest request) {
        super(context, request);
    }

    public GetBranchSchoolListTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<BranchModel>> listener) {
        super(context, request, listener);
    }

    public GetBranchSchoolListTask(AdapterViewInterface oview, BaseRequest request) {
        super(oview, request);
    }

    public GetBranchSchoolListTask(AdapterViewInterface oview, BaseRequest request, OnTaskCompleteListener<ArrayList<BranchModel>> listener) {
        super(oview, request, listener);
    }

    @Override
    protected ArrayList<BranchModel> praseJson(JSONObject json) throws Throwable {
        // Assumes items is present. A missing list gives "", for which Gson returns null rather
        // than an empty list.
        JSONObject items = json.optJSONObject("items");
        String listJson = items.optString("list");
        return new Gson().fromJson(listJson, new TypeToken<List<BranchModel>>(){}.getType());
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getBranchSchoolList";
    }


    public static class GetBranchSchoolListRequest extends BaseRequest {
        /**
         * schoolId is optional, so a null value is stored as is.
         */
        public GetBranchSchoolListRequest(String schoolId) {
            this.schoolId = schoolId;
        }

        // schoolId 否 String 学校id
        public String schoolId;
    }
}
