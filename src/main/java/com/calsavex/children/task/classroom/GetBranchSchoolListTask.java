/*
 * Retrieves the branch schools for a school id and maps them to SchoolModel objects through
 * ListTask. Parsing takes the list's JSON text and hands it to Gson instead of walking the array
 * by hand.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ListTask;
import com.calsavex.children.model.SchoolModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *获取分校列表
 */
public class GetBranchSchoolListTask extends ListTask<SchoolModel> {


    public GetBranchSchoolListTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<SchoolModel>> onCompleteListener) {
        super(context, request, onCompleteListener);
    }

    /**
     * optString on an array value returns its JSON text, which Gson maps to
     * ArrayList<SchoolModel>. If list is absent, optString gives "" and Gson returns null for
     * empty input, so this method can hand back null rather than an empty list.
     */
    @Override
    protected ArrayList<SchoolModel> praseJson(JSONObject json) throws Throwable {
        JSONObject jsonObject = json.optJSONObject("items");
        String listString = jsonObject.optString("list");
        Gson gson = new Gson();
        ArrayList<SchoolModel>  dataList = gson.fromJson(listString, new TypeToken<ArrayList<SchoolModel>>() {
        }.getType());
        return dataList;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getBranchSchoolList";
    }

    public static class GetBranchSchoolListRequest extends BaseRequest{
        public String schoolId;
        /**
         * schoolId is the only value this request adds.
         */
        public GetBranchSchoolListRequest(String schoolId) {
            this.schoolId = schoolId;
        }
    }
}
