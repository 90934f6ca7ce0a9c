/*
 * Sends a message into a classroom through te/classroom/sendMessage, with the classroom id, the
 * content, a type and the width and height. It reports whether the server accepted it. Success is
 * read from items.status, and needToast is set after the base initialisation.
 */
package com.calsavex.children.task.te;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class SendMessageTask extends BaseTask<Boolean> {

    @Override
    protected void init() {
        super.init();
        needToast = true;
    }

    public SendMessageTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> listener) {
        super(context, request, listener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        json = json.optJSONObject("items");
        if(json != null){
            // Only items.status equal to 1 yields true. A missing status reads as 0 through
            // optInt, and that, any other value or a missing items object all yield false.
            int status = json.optInt("status");
            if(status == 1){
                return true;
            }
        } else{
            return false;
        }
      return false;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/sendMessage";
    }

    public static class SendMessageRequest extends BaseRequest{
        public String classroomId; // 课堂id
        /**
         * This string field is unrelated to the Android Context passed to the task constructor.
         */
        public String context; // 课堂内容
        public String type; // 消息类型
        public int width;
        public int height;

        /**
         * width and height are sent as given, and no range is checked here.
         */
        public SendMessageRequest(String classroomId, String context, String type, int width, int height) {
            this.classroomId = classroomId;
            this.context = context;
            this.type = type;
            this.width = width;
            this.height = height;
        }
    }
}
