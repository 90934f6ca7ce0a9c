/*
 * Asks for the number of players in the same school and returns it as an Integer, using whatever
 * BaseRequest the caller builds.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class CountPlayerInSameSchoolTask extends BaseTask<Integer> {


    public CountPlayerInSameSchoolTask(Context context, BaseRequest request, OnTaskCompleteListener<Integer> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
    }

    /**
     * Returns items.count, or 0 when items or count is missing. A zero therefore cannot tell an
     * empty result from an incomplete response.
     */
    @Override
    protected Integer praseJson(JSONObject json) throws Throwable {
        JSONObject jsonObject = json.optJSONObject("items");
        if (null != jsonObject) {
            return jsonObject.optInt("count");
        }

        return 0;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/countPlayerInSameSchool";
    }
}
