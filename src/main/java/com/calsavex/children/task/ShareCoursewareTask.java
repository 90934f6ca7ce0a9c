package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 社交分享 Task
 *
 */
public class ShareCoursewareTask extends BaseTask<Boolean> {

	public ShareCoursewareTask(Context context, BaseRequest params,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, params, onTaskCompleteListener);
	}

	@Override
	protected Boolean praseJson(JSONObject result) throws Throwable {
		return true;
	}
	
	@Override
	protected void init() {
		super.init();
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "courseWare/courseWareHandler/shareCourseware";
	}

	public static class ShareCoursewareRequest extends BaseRequest {
		public String toMagicId; // 分享玩家ID
		public String coursewareId; // 课件ID

		public ShareCoursewareRequest(String toMagicId, String coursewareId) {
			this.toMagicId = toMagicId;
			this.coursewareId = coursewareId;
		}
	}
}
