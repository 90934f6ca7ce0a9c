/*
 * Fetches the popup configuration from the Constants.zqUrl service and turns it into a
 * ChildBannerModel. praseJson walks items, then item, then cfg, builds the banner from "cfg" and
 * copies the item's "deletedFlag" onto it.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ChildBannerModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 获取弹窗
 */

public class GetPopupTask extends BaseTask<ChildBannerModel> {
    @Override
    protected String getApiMethodName() {
        return Constants.zqUrl + "chongedu/popup/getPopup";
    }

    @Override
    protected ChildBannerModel praseJson(JSONObject json) throws Throwable {
        JSONObject item = json.optJSONObject("items");
        // Each level is null-checked, so any missing object falls through to an empty
        // ChildBannerModel instead of null, and the result is never null.
        if (item != null) {
            JSONObject itemJson = item.optJSONObject("item");
            if (itemJson != null) {
                // deletedFlag defaults to 0 when absent. For example, an item holding only "cfg"
                // yields a banner with deletedFlag 0.
                int deletedFlag = itemJson.optInt("deletedFlag", 0);
                JSONObject cfgJson = itemJson.optJSONObject("cfg");
                if (cfgJson != null) {
                    ChildBannerModel childBanner = new ChildBannerModel(cfgJson);
                    childBanner.deletedFlag = deletedFlag;
                    return childBanner;
                }
            }
        }
        return new ChildBannerModel();
    }

    public GetPopupTask(Context context, BaseRequest baseRequest, OnTaskCompleteListener<ChildBannerModel> listener) {
        super(context, baseRequest, listener);
    }
}
