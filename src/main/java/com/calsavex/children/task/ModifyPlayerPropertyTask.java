package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 修改玩家属性 Task
 *
 */
public class ModifyPlayerPropertyTask extends BaseTask<Boolean> {

    public ModifyPlayerPropertyTask(Context context, BaseRequest request,
                                    OnTaskCompleteListener<Boolean> OnTaskCompleteListener) {
        super(context, request, OnTaskCompleteListener);
    }

    /**
     * 保存key的类型
     */
    public enum SendKeyType {
        HEAD(1),//头像
        NICK_NAME(2),//昵称
        BIRTHDAY(3),//出生日期
        GENDER(4),//性别
        ROLE(5),//身份
        PUBLIC(6),//公开度
        SIGN(7),//个性签名
        CITY(8);//城市
        int value;

        SendKeyType(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    protected Boolean praseJson(JSONObject result) throws Throwable {
        return true;
    }

    @Override
    protected void init() {
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "pe/preSchoolHandler/updateByPlayerId";
    }

    public static final class ModifyPlayerPropertyRequest extends BaseRequest {
        public int key;
        public String value;
        public String playerId;

        public ModifyPlayerPropertyRequest(SendKeyType key, String value, String playerId) {
            this.key = key.getValue();
            this.value = value;
            this.playerId = playerId;
        }

        public void setKey(SendKeyType key, String value) {
            this.key = key.getValue();
            this.value = value;
        }
    }
}
