/*
 * Queries a user status and reduces it to one boolean: whether any unpicked items or unfinished
 * missions exist. The class is marked deprecated, and its endpoint path has no Constants prefix.
 */
package com.calsavex.children.task.chongedu.h5WisdomTree;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 *  查询用户状态
 *  返回：boolean
 * 存在未摘取或未完成的任务时为 true，否则为 false
 */
@Deprecated
public class WisdomStatusTask extends BaseTask<Boolean> {

    public WisdomStatusTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
    }

    /**
     * Either count above zero gives true; for example, unpickNum 0 and unfxiMissionNum 2 give
     * true. Both at 0, missing keys, or a missing items object give false, and negative counts
     * also give false.
     */
    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        JSONObject jsonObject = json.optJSONObject("items");
        if (null != jsonObject) {
            int unpickNum = jsonObject.optInt("unpickNum");
            int unfxiMissionNum = jsonObject.optInt("unfxiMissionNum");
            if (unpickNum > 0 || unfxiMissionNum > 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    protected String getApiMethodName() {
        return "chongedu/wisdom/status";
    }
}
