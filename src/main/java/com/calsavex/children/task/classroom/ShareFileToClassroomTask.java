/*
 * Shares a file, with a cover and play duration, to a classroom and reports whether the reply's
 * status marks success. One of the two constructors omits the completion listener.
 * ShareFileToClassroomRequest holds every field as a string.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 分享文件到班级
 * 
 * @action ShareFileToClassroomTask
 */
public class ShareFileToClassroomTask extends BaseTask<Boolean> {
	
	public ShareFileToClassroomTask(Context context, BaseRequest request, OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}
	
	public ShareFileToClassroomTask(Context context, BaseRequest request) {
		super(context, request);
	}
	
	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		return json.optJSONObject("items").optString("status").equals("1") ? true : false;
	}
	
	@Override
	protected String getApiMethodName() {
		return "te/classroom/shareFileToClassroom";
	}
	
	
	/**
	 * @action ShareFileToClassroomRequest
	 */
	public static class ShareFileToClassroomRequest extends BaseRequest {
		public String playerId;
		public String classroomId;
		public String type;// 分享类型
		public String filePath;// 文件路径
		public String frontCover;// 封面
		public String playedTimes;// 播放时长
		
		public ShareFileToClassroomRequest(String playerId, String classroomId, String type, String filePath,  String frontCover, String playedTimes) {
			this.playerId = playerId;
			this.classroomId = classroomId;
			this.type = type;
			this.filePath = filePath;
			this.frontCover = frontCover;
			this.playedTimes = playedTimes;
		}
		
	}
	
}
