/*
 * Pages through the user's collected items of one type (courseware, course or picture book) using
 * the LoadMoreRefreshTask base. Gson turns items.list into ChosenContentModel objects.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ChosenContentModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetChosenContentTask extends LoadMoreRefreshTask<ChosenContentModel>{

    public static class GetChosenContentRequest extends LoadMoreRequest{
        // 1 课件 2 课程 3 绘本
        public int type;
        /**
         * Declares a separate count of 30. This field hides the count inherited from
         * LoadMoreRequest rather than setting it.
         */
        public int count = 30;
    }
    
    public GetChosenContentTask(Context context, LoadMoreRequest request, OnTaskCompleteListener<ArrayList<ChosenContentModel>> listener) {
        super(context, request, listener);
    }

    public GetChosenContentTask(LoadMoreRefreshable oview, LoadMoreRequest request, OnTaskCompleteListener<ArrayList<ChosenContentModel>> listener) {
        super(oview, request, listener);
    }

    @Override
    protected ArrayList<ChosenContentModel> praseJson( JSONObject json ) throws Throwable {
        JSONObject items = json.optJSONObject("items");
        String listJson = "";
        // When items is absent, listJson stays "", for which Gson returns null, so the result can
        // be null instead of an empty list.
        if( items != null ) listJson = items.optString("list");
        return new Gson().fromJson(listJson, new TypeToken<ArrayList<ChosenContentModel>>(){
        }.getType());
    }
        @Override
    protected String getApiMethodName() {
        return Constants.zqUrl + "chongedu/collect/list";
    }
    
    @Override
    protected void init() {
        // Adds nothing to the base initialisation.
        super.init();

    }
        
}
