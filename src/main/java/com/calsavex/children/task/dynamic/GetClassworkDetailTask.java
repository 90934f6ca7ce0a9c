/*
 * Fetches the detail of one classwork, named by the id in the nested request, from the classwork
 * handler. It builds a HomeworkDetailModel from the items.classwork object in the response.
 */
package com.calsavex.children.task.dynamic;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.dynamic.HomeworkDetailModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * @全路径名 : com.calsavex.children.task.dynamic.GetClassworkDetailTask
 * @描述 : 获取发布后作业详情
 */

public class GetClassworkDetailTask extends BaseTask<HomeworkDetailModel> {


    public GetClassworkDetailTask(Context context, BaseRequest baseRequest,
            OnTaskCompleteListener<HomeworkDetailModel> listener) {
        super(context, baseRequest, listener);
    }

    @Override
    protected HomeworkDetailModel praseJson(JSONObject json) throws Throwable {
        // Uses opt lookups, so a response with no items or no classwork object gives the listener
        // null instead of throwing.
        JSONObject items = json.optJSONObject("items");
        if (items != null) {
            JSONObject classword = items.optJSONObject("classwork");
            if (classword != null){
                return new HomeworkDetailModel(classword);
            }
        }
        return null;
    }

    @Override
    protected String getApiMethodName() {
        return  "classwork/classworkHandler/getClassworkDetailByStudent";
    }

    /**
     * Request that carries only the id of the classwork to look up.
     */
    public static class GetClassworkDetailRequest extends BaseRequest{

        public String classworkId;

        public GetClassworkDetailRequest(String classworkId) {
            this.classworkId = classworkId;
        }
    }
}
