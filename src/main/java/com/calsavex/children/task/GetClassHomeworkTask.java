/*
 * Loads homepage works from a path under Constants.zqUrl and uses Gson to map the items value onto
 * a single ClassicWorkModel.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.activity.ClassicWorkModel;
import com.calsavex.children.common.Constants;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetClassHomeworkTask extends BaseTask<ClassicWorkModel> {

    public static class GetClassHomeworkRequest extends BaseRequest{
        public int start;
        public int count;
        /**
         * Defaults to the first 20 entries: start 0, count 20.
         */
        public GetClassHomeworkRequest(){
            start = 0;
            count = 20;
        }
    }

    public GetClassHomeworkTask(Context context, BaseRequest request, OnTaskCompleteListener<ClassicWorkModel> listener) {
        super(context, request, listener);
    }


    @Override
    protected String getApiMethodName() {
        return Constants.zqUrl + "chongedu/homepage/getHomepageWorks";
    }

    @Override
    protected ClassicWorkModel praseJson(JSONObject json) throws Throwable {
        // getString throws when items is missing, so parsing fails instead of returning an empty
        // model.
        String listJson = json.getString("items");
        return new Gson().fromJson(listJson, ClassicWorkModel.class);
    }

}
