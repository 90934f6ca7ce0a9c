/*
 * Changes the current player's magic ID on the server. The request carries the new ID and the
 * playerId, praseJson returns true for any parsed response, and init turns on the inherited
 * needToast flag after the base init.
 */
package com.calsavex.children.task.myMsgHandler;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class ModifyPlayerMagicIdTask extends BaseTask<Boolean> {

	public ModifyPlayerMagicIdTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		return true;
	}

	@Override
	protected void init() {
		super.init();
		this.needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "family/myMsg/modifyPlayerMagicId";
	}

	public static class ModifyPlayerMagicRequest extends BaseRequest {
		/**
		 * 魔力ID
		 */
		public String magicId;
		/**
		 * 当前用户的playerId
		 */
		public String playerId;

		public ModifyPlayerMagicRequest(String magicId, String playerId) {
			this.magicId = magicId;
			this.playerId = playerId;
		}
	}

}
