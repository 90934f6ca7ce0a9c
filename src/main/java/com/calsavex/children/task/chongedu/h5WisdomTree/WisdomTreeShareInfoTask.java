/*
 * Reports a share event with its share type and yields true once the response is parsed. One
 * constructor accepts a completion listener and the other omits it.
 */
package com.calsavex.children.task.chongedu.h5WisdomTree;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 上报分享
 *  返回 boolean
 */
public class WisdomTreeShareInfoTask extends BaseTask<Boolean> {

    public WisdomTreeShareInfoTask(Context context, BaseRequest request) {
        super(context, request);
    }

    public WisdomTreeShareInfoTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
    }

    /**
     * The body is not read, so the result is true whenever parsing is reached.
     */
    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    @Override
    protected String getApiMethodName() {
        return "chongedu/h5WisdomTree/shareInfo";
    }

    /**
     * shareType is the only value this request adds to BaseRequest.
     */
    public static class WisdomTreeShareInfoRequest extends BaseRequest {

        //分享类型
        public int shareType;

        public WisdomTreeShareInfoRequest(int shareType) {
            this.shareType = shareType;
        }
    }
}
