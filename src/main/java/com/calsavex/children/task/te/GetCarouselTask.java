/*
 * Fetches the home carousel from te/found/getCarousel and turns items.list into a list of
 * ChildrenHomeBannerModel with Gson. It logs the full response before parsing.
 */
package com.calsavex.children.task.te;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.ChildrenHomeBannerModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetCarouselTask extends BaseTask<ArrayList<ChildrenHomeBannerModel>> {
    private static final String TAG = "GetCarouselTask";

    public GetCarouselTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<ChildrenHomeBannerModel>> listener) {
        super(context, request, listener);
    }

    @Override
    protected ArrayList<ChildrenHomeBannerModel> praseJson(JSONObject json) throws Throwable {
        // Writes the whole response body to the debug log on every successful call.
        Log.d(TAG, "praseJson: json=>"+json.toString());
        // From here on, json refers to the items object, not to the full response.
        json = json.optJSONObject("items");
        // getString throws a JSONException if list is absent. The TypeToken keeps the element type
        // so that Gson builds ChildrenHomeBannerModel objects.
        return new Gson().fromJson(json.getString("list"),new TypeToken<ArrayList<ChildrenHomeBannerModel>>(){}.getType());
    }

    @Override
    protected String getApiMethodName() {
        return "te/found/getCarousel";
    }
}
