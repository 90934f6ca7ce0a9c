/*
 * Loads the home page dynamic feed from an address built on Constants.zqUrl, using the
 * load-more/refresh base task. praseJson logs the raw response and maps the "items" string into a
 * HomepageDynamicModel with Gson. It hands the model's status to an optional OnLoadOtherInfo
 * listener and returns only the model's list of PersonDynamicModel entries.
 */
package com.calsavex.children.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.HomepageDynamicModel;
import com.calsavex.children.model.dynamic.PersonDynamicModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取首页动态
 */

public class GetHomepageDynamicTask extends LoadMoreRefreshTask<PersonDynamicModel> {
    private static final String TAG = "GetHomepageDynamicTask";

    @Override
    protected String getApiMethodName() {
        // Constants.zqUrl is read each time this runs, so a base address later replaced by
        // GetServerUrlTask is used from then on.
        return Constants.zqUrl + "chongedu/homepage/getHomepageDynamic";
    }

    @Override
    protected ArrayList<PersonDynamicModel> praseJson(JSONObject json) throws Throwable {
        Log.d(TAG, "praseJson: json=>" + json.toString());
        // getString throws JSONException when "items" is missing. The status is reported before
        // the list is returned, and a null list in the model is passed on as is.
        String item = json.getString("items");
        HomepageDynamicModel model = new Gson().fromJson(item, HomepageDynamicModel.class);
        if (onLoadOtherInfo != null) {
            onLoadOtherInfo.onLoadStatus(model.status);
        }
        return model.list;
    }

    OnLoadOtherInfo onLoadOtherInfo;

    public GetHomepageDynamicTask(Context context, LoadMoreRequest request,
                                  OnTaskCompleteListener<ArrayList<PersonDynamicModel>> listener) {
        super(context, request, listener);
    }


    public interface OnLoadOtherInfo {
        void onLoadStatus(int status);
    }

    public void setOnLoadOtherInfo(OnLoadOtherInfo onLoadOtherInfo) {
        this.onLoadOtherInfo = onLoadOtherInfo;
    }
}
