/*
 * Loads slide-show banners from "login/commonHandler/getSlideShow" with no request parameters,
 * passing null as the request. Each element of the reply's "items" array becomes a
 * LivingRoomBanner. init sets needLast.
 */
package com.calsavex.children.task.userHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseTask;
import com.calsavex.funmily.model.LivingRoomBanner;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBannersConfTask extends BaseTask<ArrayList<LivingRoomBanner>> {
    public GetBannersConfTask(Context mContext, OnTaskCompleteListener<ArrayList<LivingRoomBanner>> listener) {
        super(mContext, null, listener);
    }

    public GetBannersConfTask(Context mContext) {
        super(mContext, null);
    }

    @Override
    protected void init() {
        needLast = true;
    }

    @Override
    protected ArrayList<LivingRoomBanner> praseJson(JSONObject json) throws Throwable {
        JSONArray jsonArray = json.optJSONArray("items");
        ArrayList<LivingRoomBanner> data = new ArrayList<>();
        // A missing or empty "items" array gives an empty list, never null. getJSONObject throws
        // if an element is not an object, which fails the whole parse.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LivingRoomBanner livingRoomBanner = new LivingRoomBanner(jsonObject);
                data.add(livingRoomBanner);
            }
        }
        return data;
    }

    @Override
    protected String getApiMethodName() {
        return "login/commonHandler/getSlideShow";
    }
}
