/*
 * Sends an add-to-collection call to a path built on Constants.zqUrl. The call carries the collect
 * type, target type and target id from AddWorkRequest. Parsing ignores the body and reports true.
 */
package com.calsavex.children.task.chongedu;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 收藏
 */
public class AddWorkTask extends BaseTask<Boolean> {

    public AddWorkTask(Context context, AddWorkRequest request, OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
    }

    @Override
    protected String getApiMethodName() {
        return Constants.zqUrl + "chongedu/collect/add_work";
    }

    /**
     * Any response that reaches parsing yields true, because the JSON content is never inspected.
     */
    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    /**
     * The initial value 2 for type is always overwritten, since the only constructor assigns the
     * caller's value.
     */
    public static final class AddWorkRequest extends BaseRequest {
        //收藏的类型
        public int type = 2;
        //课程类型
        public String targetType;
        //课程id
        public String targetId;

        public AddWorkRequest(int type, String targetType, String targetId) {
            this.type = type;
            this.targetId = targetId;
            this.targetType = targetType;
        }
    }
}
