/*
 * Removes one collected item, a courseware, course or picture book chosen by type, through a path
 * under Constants.zqUrl. It reports true for any response that reaches parsing.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class DeleteChosenContentTask extends BaseTask<Boolean> {
    
    /**
     * Has no constructor: callers set uid and type directly. An unset type stays 0, which is
     * outside the listed 1 to 3.
     */
    public static class DeleteChosenContentRequest extends BaseRequest {
        // 课程/课件/绘本Id
        public String uid;
        // 1 课件 2 课程 3 绘本
        public int type;
    }

    public DeleteChosenContentTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> listener) {
        super(context, request, listener);
    }
    public DeleteChosenContentTask(Context context, BaseRequest request) {
        super(context, request);
    }
    
    @Override
    protected Boolean praseJson( JSONObject json ) throws Throwable
    {
        return true;
    }
    
    @Override
    protected String getApiMethodName() {
        // Prefixed with Constants.zqUrl, unlike the tasks here that return only a handler path.
        return Constants.zqUrl + "chongedu/collect/delete";
    }
    
}
