/*
 * Searches schools by name. GetSchoolListRequest carries the schoolName, and praseJson converts
 * the "items.list" string into SchoolModel objects with Gson. The four constructors only pass
 * their arguments to ListTask. Callers can bind the task to a Context or an AdapterViewInterface,
 * with or without a completion listener.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ListTask;
import com.calsavex.children.model.SchoolModel;
import com.obtazo.library.interfaces.AdapterViewInterface;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取学校列表
 */

public class GetSchoolListTask extends ListTask<SchoolModel> {


    @Override
    protected ArrayList<SchoolModel> praseJson(JSONObject json) throws Throwable {
        // optString returns "" when "list" is missing, and Gson maps empty input to null, so this
        // can return null. A missing "items" throws NullPointerException instead.
        String items = json.optJSONObject("items").optString("list");
        return (ArrayList<SchoolModel>) new Gson().fromJson(items, new TypeToken<ArrayList<SchoolModel>>() {
        }.getType());
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getSchoolAS";
    }

    public GetSchoolListTask(Context context, BaseRequest baseRequest) {
        super(context, baseRequest);
    }

    public GetSchoolListTask(Context context, BaseRequest baseRequest, OnTaskCompleteListener<ArrayList<SchoolModel>> listener) {
        super(context, baseRequest, listener);
    }

    public GetSchoolListTask(AdapterViewInterface adapterView, BaseRequest baseRequest) {
        super(adapterView, baseRequest);
    }

    public GetSchoolListTask(AdapterViewInterface adapterView, BaseRequest baseRequest, OnTaskCompleteListener<ArrayList<SchoolModel>> listener) {
        super(adapterView, baseRequest, listener);
    }


    public static final class GetSchoolListRequest extends BaseRequest {
        /**
         * 学校名称
         */
        public String schoolName;

        public GetSchoolListRequest(String schoolName) {
            this.schoolName = schoolName;
        }
    }
}
