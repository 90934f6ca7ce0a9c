/*
 * Defines a task that resets the phone number of an account through
 * login/socialHandler/resetPhoneNumber. It sends the same four fields as the bind task, namely
 * player id, account name, password and code, and treats any parsed response as success.
 */
package com.calsavex.children.task.socialHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class ResetPhoneNumberTask extends BaseTask<Boolean> {

	public ResetPhoneNumberTask(Context context, ResetPhoneNumberRequest request,
			OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		// The response is not inspected; reaching parsing yields true.
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "login/socialHandler/resetPhoneNumber";
	}

	public static class ResetPhoneNumberRequest extends BaseRequest{
		/**
		 * 账号(手机号或平台账号)
		 */
		public String accountName;
		/**
		 * 验证码
		 */
		public String code;
		/**
		 * 平台自定义的id
		 */
		public String playerId;
		/**
		 * 密码
		 */
		public String password;
		
		/**
		 * Argument order is playerId, accountName, password, code, which is not the field
		 * declaration order; swapping two string arguments would still compile and would send the
		 * wrong values.
		 */
		public ResetPhoneNumberRequest(String playerId,String accountName,String password,String code){
			this.playerId=playerId;
			this.accountName=accountName;
			this.password=password;
			this.code=code;		
		}
	}
}
