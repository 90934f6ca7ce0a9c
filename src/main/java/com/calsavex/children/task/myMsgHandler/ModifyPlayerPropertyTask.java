/*
 * Updates one profile property per call. The request holds a numeric key chosen through
 * SendKeyType, the new value as a string, and the playerId. praseJson returns true for any parsed
 * response, and init turns on needToast after the base init.
 */
package com.calsavex.children.task.myMsgHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 更新个人信息.
 */
public class ModifyPlayerPropertyTask extends BaseTask<Boolean> {

	public ModifyPlayerPropertyTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		return true;
	}

	public static enum SendKeyType {
		nickName, head, gender, bornDate, brief, city;
		/**
		 * Maps each constant to the code the request sends. The codes do not follow declaration
		 * order: city is declared after brief but maps to 4, and brief maps to 5, so ordinal()
		 * cannot replace this method. A null argument throws NullPointerException from the switch.
		 */
		public static int getValue(SendKeyType keyType) {
			int temp;
			switch (keyType) {
			case nickName:
				temp = 0;
				break;

			case head:
				temp = 1;
				break;

			case gender:
				temp = 2;
				break;

			case bornDate:
				temp = 3;
				break;

			case city:
				temp = 4;
				break;

			case brief:
				temp = 5;
				break;

			default:
				temp = 0;
				break;
			}
			return temp;
		}
	};

	@Override
	protected void init() {
		super.init();
		this.needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "login/userHandler/modifyPlayerProperty";
	}

	public static final class ModifyPlayerPropertyRequest extends BaseRequest {
		public int key;
		public String value;
		public String playerId;

		public ModifyPlayerPropertyRequest(SendKeyType keyType, String value, String playerId) {
			this.key = SendKeyType.getValue(keyType);
			this.value = value;
			this.playerId = playerId;
		}

		/**
		 * Lets one request object be reused for another property while keeping the same playerId.
		 */
		public void setKey(SendKeyType keyType, String value) {
			this.key = SendKeyType.getValue(keyType);
			this.value = value;
		}
	}

}
