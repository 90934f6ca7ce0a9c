/*
 * Deletes one comment by calling "comment/delete" with the uid carried by DeleteCommentRequest. It
 * reports true whenever BaseTask hands it a response to parse, and leaves needToast at its base
 * value.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class DeleteCommentTask extends BaseTask<Boolean> {

	public DeleteCommentTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject response) throws Throwable {
		// The body is ignored; success is assumed once parsing is reached.
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "comment/delete";
	}
	
	public static class DeleteCommentRequest extends BaseRequest{
		public String uid;
		
		public DeleteCommentRequest(String uid) {
			this.uid = uid;
		}
	}
}
