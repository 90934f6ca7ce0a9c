/*
 * Sends a new comment to the "comment/create" API through BaseTask, with the fields carried by the
 * nested CreateCommentRequest. Parsing reports true for any response it is given. init sets the
 * inherited needToast flag after the base initialisation.
 */
package com.calsavex.children.task.curriculum;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class CreateCommentTask extends BaseTask<Boolean> {

	public CreateCommentTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject response) throws Throwable {
		// The body is not inspected; reaching this method counts as success.
		return true;
	}

	protected void init(){
		super.init();
		// Set after super.init() so this value is the one left in place, whatever the base init
		// assigns.
		needToast = true;
	}
	
	@Override
	protected String getApiMethodName() {
		return "comment/create";
	}
	
	public static class CreateCommentRequest extends BaseRequest{
		public String comment;
		/**
		 * sourceType defaults to "1" and the constructor does not touch it, so callers change it
		 * by assigning the public field.
		 */
		public String sourceType = "1";
		public String commentRefId;
		public String commentType;
		public String replyPlayerId;
		public String replyCommentId;
		
		public CreateCommentRequest(String comment, String commentRefId,
				String commentType, String replyPlayerId, String replyCommentId) {
			this.comment = comment;
			this.commentRefId = commentRefId;
			this.commentType = commentType;
			this.replyPlayerId = replyPlayerId;
			this.replyCommentId = replyCommentId;
		}
	}
}
