/*
 * Requests an upload-related count for a given file type from a path built on Constants.zqUrl and
 * returns it as an Integer. A second constructor leaves out the completion listener. The raw
 * response is logged at info level before the count is read.
 */
package com.calsavex.children.task.chongedu.collect;

import android.content.Context;
import android.util.Log;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public final class GetStsBoxUploadTask extends BaseTask<Integer> {

    public GetStsBoxUploadTask(Context context, GetStsBoxUploadRequest request, OnTaskCompleteListener<Integer> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
    }

    public GetStsBoxUploadTask(Context context, GetStsBoxUploadRequest request) {
        super(context, request);
    }

    @Override
    protected String getApiMethodName() {
        return Constants.zqUrl + "chongedu/collect/getStsBoxUpload";
    }

    /**
     * Reads items.count. optInt gives 0 when count is absent or not numeric, so a 0 result cannot
     * tell "none" from "missing".
     */
    @Override
    protected Integer praseJson(JSONObject json) throws Throwable {
        Log.i("nero","GetStsBoxUploadTask : " + json.toString());
        return json.optJSONObject("items").optInt("count");
    }


    /**
     * type is the only value this request adds, and it is set once by the constructor.
     */
    public static final class GetStsBoxUploadRequest extends BaseRequest {
        //上传文件的类型
        public int type;
        public GetStsBoxUploadRequest(int type) {
            this.type = type;
        }

    }
}
