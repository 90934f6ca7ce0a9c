/*
 * Sends profile edits (head image path, nickname and gender) to "login/userHandler/editPlayer".
 * Parsing ignores the reply body and returns true, and init adds needToast to the base setup.
 */
package com.calsavex.children.task.userHandler;

import android.content.Context;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class EditPlayerTask extends BaseTask<Boolean> {
    public EditPlayerTask(Context mContext, EditPlayerRequest request, OnTaskCompleteListener<Boolean> listener) {
        super(mContext, request, listener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "login/userHandler/editPlayer";
    }

    public static class EditPlayerRequest extends BaseRequest {
        public String headImgPath;
        public String nickName;
        public int gender;

        public EditPlayerRequest(String headImgPath, String nickName, String gender) {
            super();
            this.headImgPath = headImgPath;
            this.nickName = nickName;
            // Gender is stored as a number. Text equal to the R.string.boy resource becomes 1 and
            // any other text becomes 2. A null gender throws NullPointerException here.
            this.gender = gender.equals(Util.getString(R.string.boy)) ? 1: 2;
        }
    }
}
