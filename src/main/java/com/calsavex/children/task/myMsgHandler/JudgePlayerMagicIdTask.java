/*
 * Asks the server which kind of user a typed magic ID belongs to, sending that ID together with
 * the current playerId. praseJson ignores the body and returns true, so the Boolean result carries
 * no answer taken from the response.
 */
package com.calsavex.children.task.myMsgHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 判断当前输入的魔力ID是什么用户的ID
 */
public class JudgePlayerMagicIdTask extends BaseTask<Boolean> {

	public JudgePlayerMagicIdTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "family/myMsg/judgePlayerMagicId";
	}

	public static class JudePlayerMagicIdRequest extends BaseRequest {
		/**
		 * 魔力ID
		 */
		public String magicId;
		/**
		 * 当前用户的playerId
		 */
		public String playerId;

		public JudePlayerMagicIdRequest(String magicId, String playerId) {
			this.magicId = magicId;
			this.playerId = playerId;
		}
	}

}
