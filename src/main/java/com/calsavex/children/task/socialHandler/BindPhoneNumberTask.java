/*
 * Defines a task that binds a phone number to an account through
 * login/socialHandler/bindPhoneNumber. It sends the player id, account name, password and
 * verification code, and reports true for any parsed response.
 */
package com.calsavex.children.task.socialHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class BindPhoneNumberTask extends BaseTask<Boolean> {

	public BindPhoneNumberTask(Context context, BindPhoneNumberRequest request,
			OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		// Nothing in the response is checked, so reaching this method always means true.
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "login/socialHandler/bindPhoneNumber";
	}

	public static class BindPhoneNumberRequest extends BaseRequest{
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
		 * Arguments come in the order playerId, accountName, password, code, which differs from
		 * the field order above, so callers must match this signature and not the declarations.
		 */
		public BindPhoneNumberRequest(String playerId,String accountName,String password,String code){
			this.playerId=playerId;
			this.accountName=accountName;
			this.password=password;
			this.code=code;		
		}
	}
}
