package com.calsavex.children.utils;

import android.text.TextUtils;

import com.calsavex.children.model.User;
import com.chong.lib.storage.ChongMessageStorageAndroid;
import com.obtazo.library.abs.AbsApplication;

/**
 * 聊天消息工具
 */
public class MessageUtils {

	/** 用户的聊天消息库（与消息服务同一个库 "Messages"+playerId），没有用户时为 null */
	public static ChongMessageStorageAndroid getChatMessageStorage(User user) {
		if (user == null || TextUtils.isEmpty(user.playerId)) {
			return null;
		}
		return new ChongMessageStorageAndroid(AbsApplication.getInstance(), "Messages" + user.playerId);
	}
}
