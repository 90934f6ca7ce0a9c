/*
 * Asks the duiba/getNotLoginUrl endpoint for a URL and hands the listener the string found at
 * items.url in the response.
 */
package com.calsavex.children.task.duiba;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * @全路径名 : com.calsavex.children.task.duiba.GetNotLoginUrlTask
 * @描述 : 获取兑吧无登录的url
 */

public class GetNotLoginUrlTask extends BaseTask<String> {


    public GetNotLoginUrlTask(Context context, BaseRequest baseRequest,
            OnTaskCompleteListener<String> listener) {
        super(context, baseRequest, listener);
    }

    @Override
    protected String praseJson(JSONObject json) throws Throwable {
        // getJSONObject and getString throw JSONException when items or url is missing, so parsing
        // fails rather than yielding a null URL.
        JSONObject jsonObject = json.getJSONObject("items");
        return jsonObject.getString("url");
    }

    @Override
    protected void init() {
        super.init();
        // Both flags are set after super.init(), so the base initialisation cannot overwrite them.
        needRestart = true;
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return  "duiba/getNotLoginUrl";
    }
}
