/*
 * Fetches a list of composition interest options for one user and parses items.list into
 * InterestCompositionModel objects. The nested request sends start 0 and count 10 unless the
 * caller changes those public fields after construction. It is an ordinary BaseTask, not a
 * load-more task.
 */
package com.calsavex.children.task.dynamic;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.dynamic.InterestCompositionModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @全路径名 : com.calsavex.children.task.dynamic.GetInterestedCompositionListTask
 * @描述 : 作文兴趣点选择
 */

public class GetInterestedCompositionListTask extends BaseTask<ArrayList<InterestCompositionModel>> {

    public static class GetInterestedCompositionListRequest extends BaseRequest{

        /**
         * Defaults sent with every request; the constructor sets only uid.
         */
        public int start = 0;
        public int count = 10;
        public String uid;

        public GetInterestedCompositionListRequest(String uid) {
            this.uid = uid;
        }
    }


    public GetInterestedCompositionListTask(Context context, BaseRequest baseRequest,
            OnTaskCompleteListener<ArrayList<InterestCompositionModel>> listener) {
        super(context, baseRequest, listener);
    }

    @Override
    protected ArrayList<InterestCompositionModel> praseJson(JSONObject json) throws Throwable {
        JSONObject jsonObject = json.optJSONObject("items");
        // optString turns a missing list into a string instead of throwing, and Gson then parses
        // whatever string results.
        String list = jsonObject.optString("list");
        Gson gson = new Gson();
        // The TypeToken declares a List, but the value is returned as an ArrayList.
        return gson.fromJson(list,
                new TypeToken<List<InterestCompositionModel>>(){}.getType());
    }

    @Override
    protected void init() {
        super.init();
        // Set after super.init(), so the base initialisation cannot overwrite it.
        needLast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "courseWare/courseWareHandler/getInterestedCompositionList";
    }
}
