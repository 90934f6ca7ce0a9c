package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 练习创建
 *
 */
public class StsToCourseWareExerciseTask extends BaseTask<String> {

	public StsToCourseWareExerciseTask(Context context, BaseRequest request,
			OnTaskCompleteListener<String> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}
	
	public StsToCourseWareExerciseTask(Context context,
			BaseRequest params) {
		super(context, params);
	}
	
	@Override
	protected void init() {
		super.init();
		needRestart = true;
	}

	@Override
	protected String praseJson(JSONObject result) throws Throwable {
		
		JSONObject jsonObject = result.optJSONObject("items");
		if (null == jsonObject) {
			return "";
		}
		
		JSONObject object = jsonObject.optJSONObject("missionInfo");
		if (null == object) {
			return "";
		}
		
		String info = object.optString("info");
		return info;
	}

	@Override
	protected String getApiMethodName() {
		return "status/statusHandler/stsToCourseWareExercise";
	}

	/**
	 * java.lang.String targetType; java.lang.String targetId;
	 * java.lang.String playerId;
	 */
	public static class Request extends BaseRequest {
		public String targetType;
		public String targetId;
		public String playerId;
		public String sourceType;

		public Request(String playerId, String targetId, String targetType) {
			this.playerId = playerId;
			this.targetId = targetId;
			this.targetType = targetType;
		}

		public Request(String playerId, String targetId, String targetType, String sourceType) {
			this.playerId = playerId;
			this.targetId = targetId;
			this.targetType = targetType;
			this.sourceType = sourceType;
		}
	}
}
