/*
 * Deletes one courseware by id through the deleteCourseware endpoint and reports a Boolean,
 * keeping the inherited init unchanged.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

//删除课件请求
public class DeleteCoursewareTask extends BaseTask<Boolean> {
	
	public static class DeleteCoursewareRequest extends BaseRequest{
		public String coursewareId;
		
		/**
		 * The id is stored as passed, null included.
		 */
		public DeleteCoursewareRequest(String coursewareId) {
			this.coursewareId = coursewareId;
		}
	}

	public DeleteCoursewareTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		// The response is not read, and reaching the parser yields true.
		return true;
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/deleteCourseware";
	}

}
