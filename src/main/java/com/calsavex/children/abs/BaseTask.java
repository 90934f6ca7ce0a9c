package com.calsavex.children.abs;

import android.content.Context;

import com.calsavex.children.common.Constants;
import com.calsavex.children.model.User;
import com.obtazo.library.abs.AbsTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.Map;

/**
 * 应用的网络任务基类：请求 Constants.requesturl 下的接口，请求头带上登录用户的 playerId 和 token
 */
public abstract class BaseTask<T> extends AbsTask<T> {

	public BaseTask(Context context, BaseRequest request) {
		super(context, request);
	}

	public BaseTask(Context context, BaseRequest request, OnTaskCompleteListener<T> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected String getRequesturl() {
		return Constants.requesturl;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		User user = Constants.getUser();
		if (user != null) {
			if (user.playerId != null) {
				headers.put("playerId", user.playerId);
			}
			if (user.token != null) {
				headers.put("token", user.token);
			}
		}
		return headers;
	}
}
