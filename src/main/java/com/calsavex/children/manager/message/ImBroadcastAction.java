/*
 * Holds the action strings for the chat broadcasts and builds intent filters for the screens that
 * receive them. The chat filter covers logout, send, send-result and new-message actions; the
 * chat-list filter covers only new messages; the exercise filter covers only the exercise-count
 * action.
 */
package com.calsavex.children.manager.message;

import android.content.IntentFilter;

public class ImBroadcastAction {
	public static final String ACTION_USER_LOGOUT = "action_user_logout";
	public static final String ACTION_RONGYUN_CONNECT_SUCCESS = "aciton_rongyun_connect_success";
	/**
	 * 接收新消息
	 */
	public static final String ACTION_RECEIVER_NEW_MESSAGE = "action_receiver_new_message";

	public static final String ACTION_SEND_MESSAGE = "action_send_message";
	public static final String ACTION_SEND_MESSAGE_RESULT = "action_send_message_result";
	/**
	 * 增加做题次数
	 */
	public static final String ACTION_INCREASE_EXERCISE_COUNT = "action_increase_exercise_count";
	
	public static IntentFilter getImChatListFilter() {
		IntentFilter chatListFilter = new IntentFilter();
		chatListFilter.addAction(ACTION_RECEIVER_NEW_MESSAGE);
		return chatListFilter;
	}
	
	/**
	 * The connect-success action is in none of these filters.
	 */
	public static IntentFilter getImChatFilter() {
		IntentFilter chatFilter = new IntentFilter();
		chatFilter.addAction(ACTION_USER_LOGOUT);
		chatFilter.addAction(ACTION_SEND_MESSAGE);
		chatFilter.addAction(ACTION_SEND_MESSAGE_RESULT);
		chatFilter.addAction(ACTION_RECEIVER_NEW_MESSAGE);
		return chatFilter;
	}
	
	public static IntentFilter getIncreseExerciseCountFilter() {
		IntentFilter increaseExerciseCountFilter = new IntentFilter();
		increaseExerciseCountFilter.addAction(ACTION_INCREASE_EXERCISE_COUNT);
		return increaseExerciseCountFilter;
	}
}
