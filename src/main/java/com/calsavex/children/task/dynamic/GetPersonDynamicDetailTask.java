/*
 * Fetches the detail of one dynamic, named by target id and target type, and maps the items.domain
 * object onto PersonDynamicDetailModel with Gson.
 */
package com.calsavex.children.task.dynamic;

import android.content.Context;

import com.google.gson.Gson;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.dynamic.PersonDynamicDetailModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * @全路径名 : com.calsavex.children.task.dynamic.GetPersonDynamicDetailTask
 * @描述 : 获取他人动态详情
 */

public class GetPersonDynamicDetailTask extends BaseTask<PersonDynamicDetailModel> {



    public GetPersonDynamicDetailTask(Context context, BaseRequest baseRequest,
            OnTaskCompleteListener<PersonDynamicDetailModel> listener) {
        super(context, baseRequest, listener);
    }

    @Override
    protected void init() {
        super.init();
        needToast = true;
    }

    /**
     * Unlike the other parsers here it declares no checked exceptions, because it uses only opt
     * lookups and Gson.
     */
    @Override
    protected PersonDynamicDetailModel praseJson(JSONObject json) {

        JSONObject jsonObject = json.optJSONObject("items");
        // optString reads domain as JSON text, and Gson maps its fields onto
        // PersonDynamicDetailModel by name.
        return new Gson().fromJson(jsonObject.optString("domain"), PersonDynamicDetailModel.class);
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/getClassworkAndCoursewareDetail";
    }

    /**
     * Extends LoadMoreRequest, so whatever fields that type declares are sent along with the
     * target id and type.
     */
    public static class GetPersonDynamicDetailRequest extends LoadMoreRequest{

        public String targetId;
        public String targetType;

        public GetPersonDynamicDetailRequest(String targetId, String targetType) {
            this.targetId = targetId;
            this.targetType = targetType;
        }
    }
}
