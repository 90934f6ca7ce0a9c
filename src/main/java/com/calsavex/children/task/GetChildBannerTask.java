/*
 * Fetches banner data for one app module from a path under Constants.zqUrl and wraps items in a
 * ChildBannerInfoModel. When items is absent it returns an empty model from the no-argument
 * constructor instead of null.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ChildBannerInfoModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetChildBannerTask extends BaseTask<ChildBannerInfoModel> {
    public GetChildBannerTask(Context context, BaseRequest request, OnTaskCompleteListener<ChildBannerInfoModel> listener) {
        super(context, request, listener);
    }

    @Override
    protected String getApiMethodName() {
        return Constants.zqUrl + "chongedu/banners";
    }

    @Override
    protected ChildBannerInfoModel praseJson(JSONObject json) throws Throwable {
        JSONObject items = json.optJSONObject("items");
        if (items != null) {
            ChildBannerInfoModel childBannerInfoModel = new ChildBannerInfoModel(items);
            return childBannerInfoModel;
        }
        return new ChildBannerInfoModel();
    }

    @Override
    protected String getLastTag() {
        // Appends moduleType to the URL so each module gets its own tag. For example, moduleType 1
        // gives the getUrl() result followed by "1".
        return getUrl() + ((GetChildBannerRequest) request).moduleType;
    }

    public static class GetChildBannerRequest extends BaseRequest {
        //  int appServerType; // 固定:1
        public int appServerType = 1;
        //  int moduleType	; //  (0:视频电台模块 1:儿童模块)
        public int moduleType;

        /**
         * appServerType keeps its initial value of 1, and only moduleType comes from the caller.
         */
        public GetChildBannerRequest(int moduleType) {
            this.moduleType = moduleType;
        }
    }
}
