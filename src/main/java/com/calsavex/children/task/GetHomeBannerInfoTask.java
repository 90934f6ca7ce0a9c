/*
 * Fetches the home page banner list from the banners endpoint under Constants.zqUrl and parses
 * items.list into ChildrenHomeBannerModel objects with Gson. The request carries the player id and
 * the appServerType flag, which defaults to "1".
 */
package com.calsavex.children.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ChildrenHomeBannerModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取首页轮询图
 */
public class GetHomeBannerInfoTask extends BaseTask<ArrayList<ChildrenHomeBannerModel>> {


    private static final String TAG = "GetHomeBannerInfoTask";

    public GetHomeBannerInfoTask(Context context_,
                                 BaseRequest webServerApiRequest_,
                                 OnTaskCompleteListener<ArrayList<ChildrenHomeBannerModel>> onTaskCompleteListener_) {
        super(context_, webServerApiRequest_, onTaskCompleteListener_);
    }

    @Override
    protected String getApiMethodName() {
        return Constants.zqUrl + "chongedu/homepage/banners";
    }

    /**
     * Logs the full reply first, then throws if items or list is missing, so a failed parse still
     * leaves the raw reply in the log.
     */
    @Override
    protected ArrayList<ChildrenHomeBannerModel> praseJson(JSONObject json_) throws Throwable {
        Log.d(TAG, "praseJson: "+"json=>"+json_.toString());
        JSONObject items = json_.optJSONObject("items");
        String string = items.getString("list");
        Gson gson=new Gson();
        ArrayList<ChildrenHomeBannerModel> list=gson.fromJson(string, new TypeToken<ArrayList<ChildrenHomeBannerModel>>(){}.getType());
        return list;
    }

    public static class GetHomeBannerInfoRequest extends BaseRequest {

        /**
         * Left null unless the caller assigns it, since the request has no constructor that sets
         * it.
         */
        public String playerId;
        // 1表示网关请求 2表示直接请求应用服务器
        public String appServerType = "1";
    }
}
