/*
 * Fetches a JSON document with an HTTP GET from a fixed absolute address and hands its full text
 * to the listener as a String. getApiMethodName returns the whole address, and getRequesturl
 * returns null. The constructor sets progressDialogType to 1 after the base constructor runs.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.obtazo.library.abs.AbsRequest;
import com.obtazo.library.abs.AbsTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.HttpManger;

import org.json.JSONObject;

public class GetDnsTask extends AbsTask<String> {

    public GetDnsTask(Context context_,
                      AbsRequest webServerApiRequest_,
                      OnTaskCompleteListener<String> onTaskCompleteListener_) {
        super(context_, webServerApiRequest_, onTaskCompleteListener_);
        this.progressDialogType=1;
    }

    @Override
    protected void init() {
        super.init();
        // Switches this task to GET after the base init has run.
        this.method_type=HttpManger.MethodType.get;
    }

    @Override
    protected String praseJson(JSONObject json_) throws Throwable {
        // Returns the whole reply object as text without picking out any field.
        return json_.toString();
    }

    @Override
    protected String getApiMethodName() {
        return "http://who.wangsu.com/";
    }

    @Override
    protected String getRequesturl() {
        return null;
    }

    public static class GetDnsRequest extends AbsRequest{
        /**
         * 域名的空间名字
         */
        public String key = "wstong";
        public String form = "json";
    }
}
