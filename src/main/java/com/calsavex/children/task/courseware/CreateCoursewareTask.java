/*
 * Creates a courseware entry from its category ids, name, video, cover and duration by posting
 * them to the createCourseware endpoint, and reports a Boolean. init sets needToast after the base
 * setup.
 */
package com.calsavex.children.task.courseware;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

//创建课程请求
public class CreateCoursewareTask extends BaseTask<Boolean> {
	
	public static class CreateCoursewareRequest extends BaseRequest{
		public String parentCategoryId, categoryId, name, cwVideo, cwCover;
		public int duration;
		/**
		 * source is fixed at "2" for every request built here, since the constructor takes no
		 * value for it.
		 */
		public String source = "2";
		
		public CreateCoursewareRequest(String parentCategoryId,
				String categoryId, String name, String cwVideo, String cwCover,
				int duration) {
			this.parentCategoryId = parentCategoryId;
			this.categoryId = categoryId;
			this.name = name;
			this.cwVideo = cwVideo;
			this.cwCover = cwCover;
			// duration is stored as given, with no check on zero or negative values.
			this.duration = duration;
		}
	}
	
	public CreateCoursewareTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		// Any reply that reaches the parser is treated as success.
		return true;
	}

	@Override
	protected void init() {
		super.init();
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/createCourseware";
	}

}
