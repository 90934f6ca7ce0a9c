/*
 * Calls the getHomePage endpoint under Constants.zhsUrl and returns only the url string from the
 * reply's items object.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetHomePageTask extends BaseTask<String>{

    public GetHomePageTask(Context context, BaseRequest webServerApiRequest, OnTaskCompleteListener<String> onTaskCompleteListener) {
        super(context, webServerApiRequest, onTaskCompleteListener);
    }

    @Override
    protected String getApiMethodName() {
        return Constants.zhsUrl+"h5WisdomTree/getHomePage";
    }

    /**
     * optString gives an empty string when url is missing, while a reply without items throws here
     * instead.
     */
    @Override
    protected String praseJson(JSONObject jsonobj) throws Throwable {
        JSONObject items = jsonobj.optJSONObject("items");
        String url = items.optString("url");
        return url;
    }
}
