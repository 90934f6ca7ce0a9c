package com.calsavex.children.task;

import android.content.Context;
import android.util.Log;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.funmily.model.SplashInfoModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetSplashInfoTask extends BaseTask<SplashInfoModel> {

    private static final String TAG = "GetSplashInfoTask";

    public GetSplashInfoTask(Context context, BaseRequest request,
            OnTaskCompleteListener<SplashInfoModel> listener) {
        super(context, request, listener);
    }

    @Override
    protected SplashInfoModel praseJson(JSONObject json) throws Throwable {
        Log.d(TAG, "praseJson: " + json.toString());
        JSONObject itemsObj = json.optJSONObject("items");
        SplashInfoModel model = new SplashInfoModel(itemsObj);
        return model;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected String getApiMethodName() {
        return "splash/splashScreenHandler/getSplashScreenInfo";
    }

    public static class GetGuidePageInfoRequest extends BaseRequest {
        public int resolutionType;

        public GetGuidePageInfoRequest(int resolutionType) {
            this.resolutionType = resolutionType;
        }
    }
}
