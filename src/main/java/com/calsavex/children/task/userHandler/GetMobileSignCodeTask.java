/*
 * Requests a verification code from "login/userHandler/getMobileSignCodeV2". The request's numeric
 * messageType is chosen from the RegisterType purpose given to it. The reply body is ignored and
 * success is reported as true.
 */
package com.calsavex.children.task.userHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class GetMobileSignCodeTask extends BaseTask<Boolean> {
    public GetMobileSignCodeTask(Context mContext, GetMobileSignCodeRequest request, OnTaskCompleteListener<Boolean> listener) {
        super(mContext, request, listener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable {
        return true;
    }

    @Override
    protected String getApiMethodName() {
        return "login/userHandler/getMobileSignCodeV2";
    }

    public static enum RegisterType {
        register, // 注册
        resetPassword, // 忘记密码/重置密码
        bindMobile, // 绑定手机号
        updatePassword, // 修改密码
        bindMobileInSetting, // 设置页面,第一次绑定手机
        reBindMobile // 重新绑定手机号
    }

    public static final class GetMobileSignCodeRequest extends BaseRequest {
        public String accountName;
        public int messageType;

        public GetMobileSignCodeRequest(String accountName, RegisterType type) {
            super();
            this.accountName = accountName;
            // The two password purposes map to 2 and the three binding purposes map to 4. register
            // matches no case, so messageType keeps its default 0. For example, reBindMobile gives
            // 4 and updatePassword gives 2. A null type throws NullPointerException at the switch.
            switch (type) {
                case resetPassword:
                case updatePassword:
                    this.messageType = 2;
                    break;
                case bindMobile:
                case bindMobileInSetting:
                case reBindMobile:
                    this.messageType = 4;
                    break;
            }
        }
    }
}
