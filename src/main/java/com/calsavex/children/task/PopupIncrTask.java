package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;

import org.json.JSONObject;

/**
 * 弹窗计数统计
 */
public class PopupIncrTask extends BaseTask<Boolean> {

    public PopupIncrTask(Context context, BaseRequest request) {
        super(context, request);
    }

    @Override
    protected String getApiMethodName() {
        return Constants.zqUrl + "chongedu/popup/incr";
    }

    @Override
    protected Boolean praseJson(JSONObject result) throws Throwable {
        return true;
    }
}
