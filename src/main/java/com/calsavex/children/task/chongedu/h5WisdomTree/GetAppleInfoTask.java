/*
 * Fetches the number of unpicked apples from an address built on Constants.NewWisdomTreeH5Addr and
 * returns it as an Integer. Any BaseRequest may be passed; no request type is declared here.
 */
package com.calsavex.children.task.chongedu.h5WisdomTree;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 *  获取未摘取的苹果个数
 *
 */
public class GetAppleInfoTask extends BaseTask<Integer> {

    public GetAppleInfoTask(Context context, BaseRequest request, OnTaskCompleteListener<Integer> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
    }

    @Override
    protected String getApiMethodName() {
        return Constants.NewWisdomTreeH5Addr + "chongedu/h5WisdomTree/getAppleInfo";
    }

    /**
     * Returns items.userInfo.appleUnpickNum. A missing items object, a missing userInfo object or
     * a missing number each give 0.
     */
    @Override
    protected Integer praseJson(JSONObject json) throws Throwable {
        JSONObject jsonObject = json.optJSONObject("items");
        if (null != jsonObject) {
            JSONObject jsonObject1 = jsonObject.optJSONObject("userInfo");
            if (null != jsonObject1) {
                return jsonObject1.optInt("appleUnpickNum");
            }
        }

        return 0;
    }
}
