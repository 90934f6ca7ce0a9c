/*
 * Sends the profile details a user fills in after registering. Avatar path, nickname, invite code,
 * gender, role and birth date travel in the nested request, and praseJson returns true for any
 * parsed response. Unlike several sibling tasks, the constructor accepts only a
 * CompleteInfoRequest, so passing another request type fails at compile time.
 */
package com.calsavex.children.task.login;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 注册完成之后，完善个人信息
 */
public class CompleteInfoTask extends BaseTask<Boolean>
{

    public CompleteInfoTask(Context context, CompleteInfoRequest request, OnTaskCompleteListener<Boolean> onTaskCompleteListener) 
    {
        super(context, request, onTaskCompleteListener);
    }

    @Override
    protected Boolean praseJson(JSONObject json) throws Throwable
    {
        return true;
    }
    
    @Override
    protected void init()
    {
        super.init();
        // Set after super.init(), so the base init cannot replace this value.
        this.needToast = true;
    }
    
    @Override
    protected String getApiMethodName()
    {
        return "pe/preSchoolHandler/completeInfo";
    }
    
    public static final class CompleteInfoRequest extends BaseRequest
    {
        /**
         * 头像地址
         */
        public String peHeadImgPath; 
        /**
         * 昵称
         */
        public String peNickName;
        /**
         * 邀请码
         */
        public String peInviteCode;
        /**
         * 性别
         */
        public int peGender;
        /**
         * 角色
         */
        public int peRole;
        /**
         * 生日
         */
        public long peBornDate;
        
        /**
         * Copies each argument into the matching public field without any checks. Gender and role
         * are plain ints whose codes come from the caller, and the birth date is a long.
         */
        public CompleteInfoRequest(String peHeadImgPath, String peNickName, String peInviteCode, int peGender, int peRole, long peBornDate)
        {
            this.peHeadImgPath = peHeadImgPath;
            this.peNickName = peNickName;
            this.peInviteCode = peInviteCode;
            this.peGender = peGender;
            this.peRole = peRole;
            this.peBornDate = peBornDate;
        }
    }

}
