/*
 * Singleton that links the chat library to the app. It connects with the logged-in user's stored
 * token and sends messages. It turns the library's callbacks (connection, send result, incoming
 * message) into broadcasts. serviceState is written by the callbacks and by connectToServer, and
 * is read by connectToServer and onKicked; requestRunning decides whether disconnectFromServer
 * does anything. An incoming message may raise a throttled notification, and unless it came from
 * the logged-in user it is stored on a pool thread and rebroadcast. updateMessageStatus fills in
 * participantId, direction and status on messages before they are broadcast.
 */
package com.calsavex.children.manager.message;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.text.TextUtils;
import android.util.Log;

import com.chong.lib.storage.ChildChatApI;
import com.chong.lib.storage.ChongMessageStorageAndroid;
import com.chong.lib.storage.IChatChongMessageBase;
import com.chong.message.BaseBody;
import com.chong.message.ChongBaseMessage;
import com.chong.message.ChongChatMessage;
import com.chong.message.IChongMessageReceiverListener;
import com.chong.message.ImgMessage;
import com.chong.message.ImgTextMessage;
import com.chong.message.ImgTextMessage.ImgTextBody;
import com.chong.message.LBSMessage;
import com.chong.message.TxtMessage;
import com.chong.message.VideoMessage;
import com.chong.message.VoiceMessage;
import com.fenteria.lib.chat.connection.IChatConnectionListener;
import com.fenteria.lib.chat.exception.ChatLibException;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.chat.ImChatListActivity;
import com.calsavex.children.application.ActivityMgr;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.User;
import com.obtazo.library.manager.MyNotificationManager;
import com.obtazo.library.manager.ThreadPoolManager;
import com.obtazo.library.util.ToastUtil;

import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message.MessageDirection;
import io.rong.imlib.model.Message.SentStatus;

public final class ChildRongMessageManager implements IChongMessageReceiverListener, IChatConnectionListener, IChatChongMessageBase {
	private static final String TAG = "ChildRongMessageManager";
	public Context context;
	/**
	 * Null until connectToServer assigns it, and null again after a disconnect whose logout
	 * succeeds; several methods treat null as no session.
	 */
	private ChildChatApI chatApi = null;			// 消息接口类
	private User user;
	public static final String HALL_ROOM_NAME = "public"; // 聊天大厅
	private static volatile ChildRongMessageManager instance;
	/**
	 * Written only through sendStateChange, including from the worker thread started in onLogin.
	 */
	private SERVICE_STATE serviceState = SERVICE_STATE.STOPPED;
	private boolean isJoinHall;
	/**
	 * Wall-clock millis of the latest connection attempt.
	 */
	private long  startTimestamp = 0;
	/**
	 * True from the start of a connection attempt until init fails, an exception occurs or
	 * disconnectFromServer runs; disconnectFromServer does nothing while it is false.
	 */
	private boolean requestRunning;

	public static enum SERVICE_STATE {
		/**
		 * 初始化
		 */
		STOPPED,

		/**
		 * 正启动
		 */
		STARTING,

		/**
		 * 已启动
		 */
		STARTED,

		/**
		 * 关闭中
		 */
		STOPPING,

		/**
		 * 连接成功
		 */
		CONNECTED,

		/**
		 * 连接中
		 */
		CONNECTING,

		/**
		 * 连接已断开
		 */
		DISCONNECTED,
		DISCONNECTING,
	}

	/**
	 * Every level ends up in Log.e in sendLogText.
	 */
	private static enum LOG_LEVEL {
		DEBUG, INFO, WARN, ERROR, XMPP
	}

	private ChildRongMessageManager() {
		super();
	}

	/**
	 * Creates the single instance lazily under the class lock, so concurrent first calls share one
	 * object.
	 */
	public static synchronized ChildRongMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new ChildRongMessageManager();
		}
		return instance;
	}

	public synchronized void logout() {
		disconnectFromServer();
	}

	/**
	 * Passes the message through updateMessageStatus (filling participantId and forcing direction
	 * and status) before broadcasting, so receivers see the final send state.
	 */
	private void sendMessageResult(ChongChatMessage msg, MessageDirection direction, SentStatus status) {
		Intent intent = new Intent(ImBroadcastAction.ACTION_SEND_MESSAGE_RESULT);
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", updateMessageStatus(msg, direction, status));
		context.sendBroadcast(intent);
	}

	private void sendMessageBroadcast(ChongChatMessage msg) {
		Intent intent = new Intent(ImBroadcastAction.ACTION_SEND_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", msg);
		context.sendBroadcast(intent);
	}

	@Override
	public void onConnected() {
		sendLogText(LOG_LEVEL.INFO, "onConnected");
		sendStateChange(SERVICE_STATE.CONNECTED);
	}

	/**
	 * Only sets the field; no broadcast or listener notification happens here.
	 */
	private void sendStateChange(SERVICE_STATE state) {
		serviceState = state;
	}

	@Override
	public void onDisconnected() {
		sendLogText(LOG_LEVEL.INFO, "onDisconnected");
		sendStateChange(SERVICE_STATE.DISCONNECTED);
	}

	/**
	 * Acts only while CONNECTED, so a kick during connecting or after a disconnect is ignored;
	 * otherwise it tears down the session and broadcasts the reason text.
	 */
	@Override
	public void onKicked() {
		sendLogText(LOG_LEVEL.INFO, "onKicked:" + this.serviceState.name());
		if(this.serviceState != SERVICE_STATE.CONNECTED) {
			return;
		}
		
		logout();
		// Unlike the message broadcasts, this intent is not limited to the app package.
		Intent intent = new Intent(ImBroadcastAction.ACTION_USER_LOGOUT);
		intent.putExtra("message", Util.getString(R.string.account_login_to_other_device));
		MApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * On a new thread, checks that there is a logged-in user, a chatApi and a non-empty token,
	 * then broadcasts connect success and marks the state CONNECTED.
	 */
	@Override
	public void onLogin() {
		new Thread() {
			public void run() {
				User userInfo = Constants.getUser();
				
				
				if (userInfo == null || chatApi == null) {
					Log.e(TAG, "not login user is null");
					return;
				}
				// An empty token ends the thread silently, with no state change.
				if (TextUtils.isEmpty(userInfo.rongMsgToken)) {
					
					return;
				}
				Log.e(TAG, "userInfo.messageToken:"+userInfo.rongMsgToken);
				Intent intent = new Intent();
				intent.setAction(ImBroadcastAction.ACTION_RONGYUN_CONNECT_SUCCESS);
				context.sendBroadcast(intent);
				
				sendLogText(LOG_LEVEL.INFO, "登录成功");
				sendStateChange(SERVICE_STATE.CONNECTED);
			};
		}.start();
	}

	@Override
	public void onLogout() {
		sendLogText(LOG_LEVEL.INFO, "onLogout");
	}

	/**
	 * While the state is CONNECTING, connectToServer returns true at once, until another callback
	 * changes the state.
	 */
	@Override
	public void onReconnect() {
		sendStateChange(SERVICE_STATE.CONNECTING);
	}

	private void sendLogText(final LOG_LEVEL level, String logText) {
		switch (level) {
		case DEBUG:
			Log.e(TAG, logText);
			break;
		case INFO:
			Log.e(TAG, logText);
			break;
		case WARN:
			Log.e(TAG, logText);
			break;
		case ERROR:
			Log.e(TAG, logText);
			break;
		case XMPP:
			Log.e(TAG, logText);
			break;
		}
	}

	@Override
	public void onSendMessageFailed(ChongChatMessage message) {
		sendLogText(LOG_LEVEL.INFO, "onSendMessageFailed " + message.getMessageContent().getBody());
		sendMessageResult(message, MessageDirection.SEND, SentStatus.FAILED);
	}

	@Override
	public void onSendMessageSuccess(ChongChatMessage message) {
		sendLogText(LOG_LEVEL.XMPP, "onSendMessageSuccess " + message.getMessageContent().getBody());
		sendMessageResult(message, MessageDirection.SEND, SentStatus.SENT);
	}

	/**
	 * Returns without saving when chatApi or its storage is absent; otherwise hands the write to
	 * the shared HTTP thread pool so the caller is not blocked.
	 */
	public void saveIncomingMessage(final ChongChatMessage message) {
		if(chatApi == null || chatApi.getChongMessageStorage() == null) {
			return;
		}
		ThreadPoolManager.httpExecute(new Runnable() {
			
			@Override
			public void run() {
				chatApi.getChongMessageStorage().writeIncomingMessage(message);
			}
		});
		
	}

	@Override
	public void onSendMessageRetry(ChongChatMessage message, int retryCount) {

	}

	public boolean isRequestRunning() {
		return requestRunning;
	}

	/**
	 * Returns true when an attempt is pending, when it is already connected with the same playerId
	 * and token, or when it starts a new connect. Returns false for no user, no token, failed init
	 * or an exception. True only means connect was issued or skipped, not that it succeeded.
	 */
	public boolean connectToServer() {
		try {
			// Avoids a second attempt while one is pending; this check runs outside the class
			// lock.
			if(serviceState == SERVICE_STATE.CONNECTING) {
				return true;
			}
			// Same monitor as the static synchronized getInstance, so attempts also serialize with
			// instance creation.
			synchronized (ChildRongMessageManager.class) {
				user = Constants.getUser();
				if (user == null) {
					return false;
				}
				if (TextUtils.isEmpty(user.rongMsgToken)) {
					sendLogText(LOG_LEVEL.ERROR, "messageToken is null");
					ToastUtil.showErrorToast("message token is null");
					return false;
				}
	
				// 已经登录并且和登录的用户是同一个
				if (chatApi != null
				&& chatApi.getLoginUserId() != null
				&& user.playerId.equals(chatApi.getLoginUserId())
				&& (chatApi.getToken() != null && user.rongMsgToken.equals(chatApi.getToken()))
				) {
					sendLogText(LOG_LEVEL.INFO, chatApi.getLoginUserId());
					return true;
				}
				
				// From here the attempt counts as running: requestRunning lets
				// disconnectFromServer act, and CONNECTING makes later calls return early.
				setStartTimestamp(System.currentTimeMillis());
				requestRunning = true;
				chatApi = ChildChatApI.getInstance();
				sendStateChange(SERVICE_STATE.CONNECTING);
	
				// Storage is named per playerId; for example player 42 uses "Messages42", so each
				// account keeps its own message store.
				ChongMessageStorageAndroid messageStorage = new ChongMessageStorageAndroid(context, "Messages" + user.playerId);
	
				if (!chatApi.init(messageStorage)) {
					sendLogText(LOG_LEVEL.ERROR, "初始化失败!");
					requestRunning = false;
					sendStateChange(SERVICE_STATE.DISCONNECTED);
					return false;
				}
	
				// Listeners are registered after init succeeds and before connect, so callbacks
				// produced by the connect reach this object.
				chatApi.addConnectionListener(this);
				chatApi.addChongMessageStautsListener(this);
				chatApi.addChongMessageReceiverListener(this);
				chatApi.connect(user.rongMsgToken);
				Log.e(TAG, "connect to rongserver");
				return true;
			}
		} catch (Exception e) {
			// Any failure resets the flag and the state, then asks the application to initialise
			// the chat SDK again.
			e.printStackTrace();
			requestRunning = false;
			sendStateChange(SERVICE_STATE.DISCONNECTED);
			MApplication.getInstance().initRongYun();
			return false;
		}
	}
	
	/**
	 * Does nothing unless an attempt is running; it clears the flag first, so repeated calls
	 * return at once. Sound is released before logout, and chatApi is set to null only if logout
	 * does not throw.
	 */
	public void disconnectFromServer() {
		if (!requestRunning) {
			Log.e(TAG, "Not running: state=" + serviceState);
			return;
		}
		requestRunning = false;
		if (serviceState == SERVICE_STATE.DISCONNECTING) {
			return;
		}

		sendStateChange(SERVICE_STATE.DISCONNECTING);

		synchronized (this) {
			if (chatApi != null) {
				sendLogText(LOG_LEVEL.INFO, "正在断开服务器...");
				try {
					releaseSound();
					chatApi.logout();
					chatApi = null;
				} catch (Exception e) {
					e.printStackTrace();
					sendLogText(LOG_LEVEL.ERROR, "断开服务器失败：" + e.getMessage());
				}
			}
		}
	}

	private void setStartTimestamp (long startTimestamp) {
		this.startTimestamp = startTimestamp;
		Log.e(TAG, "setStartTimestamp: "+this.startTimestamp);
	}
	
	/**
	 * With a session, it sends through the library, marks the returned message SEND without
	 * touching its status and broadcasts it, so the UI shows it before onSendMessageSuccess or
	 * onSendMessageFailed reports the result. Without a session, it only starts connectToServer;
	 * the message is not queued or retried here.
	 */
	public void sendMessage(ChongChatMessage message, User toUser) {
		user = Constants.getUser();
		if(user == null) { // 未登录
			return;
		}
		if(chatApi != null 
				&& chatApi.getLoginUserId() != null) {
			try {
				message = chatApi.sendMessage(user.peNickName, user.peHeadImgPath, toUser.getToUserJson(), message);
				message = updateMessageStatus(message, MessageDirection.SEND, null);
				sendMessageBroadcast(message);
			} catch (ChatLibException e) {
				e.printStackTrace();
			}
		} else {
			connectToServer();
			sendLogText(LOG_LEVEL.INFO, "正在连接消息服务器...");
		}
	}
	
	/**
	 * Changes and returns the same message. participantId is filled only when empty: chatrooms use
	 * targetId or "public"; system messages use "system_" plus the display type (type 3 gives
	 * "system_3"); received messages use fromUserId; all others use targetId. A null direction or
	 * status leaves that field unchanged.
	 */
	public static ChongChatMessage updateMessageStatus(ChongChatMessage message, MessageDirection direction, SentStatus status) {
		if(TextUtils.isEmpty(message.getParticipantId())) {
			String participantId;
			if(message.getConversationType() == ConversationType.CHATROOM) {
				participantId = message.getTargetId();
				if(participantId == null || participantId.length() == 0) {
					participantId = HALL_ROOM_NAME;
				}
			} else if(message.getConversationType() == ConversationType.SYSTEM) {
				participantId = "system_" + message.getMessageContent().getDisplayType();
			} else {
				if (direction == MessageDirection.RECEIVE) {// 接收
					participantId = message.getFromUserId();
				} else {
					participantId = message.getTargetId();
				}
			}
			message.setParticipantId(participantId);
		}
		if(direction != null) {
			message.setDirection(direction);
		}
		if(status != null) {
			message.setMessageStatus(status);
		}
			
		return message;
	}

	/**
	 * Drops messages that lack content or a body, and drops all messages when no user is logged
	 * in. The notification step runs before the self check, so the user's own messages can still
	 * notify; they are then neither stored nor broadcast.
	 */
	@Override
	public void onReceiveMessage(ChongChatMessage message) {
		if(message == null) {
			return;
		}
		if(message.getMessageContent() == null) {
			return;
		}
		
		if(message.getMessageContent().getBody() == null) {
			return;
		}
		
		if(Constants.getUser() == null) { // 未登录
			return;
		}
		
		sendNotification(message);
		
		if(message.getFromUserId().equals(chatApi.getLoginUserId())) {
			// 自己的
			return;
		}
		
		saveIncomingMessage(message);
		
		Intent intent = new Intent();
		intent.setAction(ImBroadcastAction.ACTION_RECEIVER_NEW_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
		
	}
	
	private SoundPool mSoundPool;
	/**
	 * Zero means no sample is loaded yet; the load callback sets it.
	 */
	private int soundId;
	/**
	 * Millis of the last notification shown, used for the one-second throttle.
	 */
	private long    notifyTime = 0;
	/**
	 * Notifies only for push messages, only when ActivityMgr reports no current activity, and at
	 * most once per second; for example, a message 800 ms after the last notification is skipped.
	 */
	private void sendNotification(ChongChatMessage message) {
		if(!message.getMessageContent().isPush()) {
			return;
		}
		
		if(ActivityMgr.getInstance().getCurrentActivity() != null) {
			return;
		}
		
		if(System.currentTimeMillis() - notifyTime < 1000) {
			return;
		}
		
		notifyTime = System.currentTimeMillis();
		
		Intent intent = new Intent(this.context, ImChatListActivity.class);
		
		intent.putExtra("message", message);
		// Display type 0 with subtype 4 or 5 gets a title-only notification, taken from an
		// image-text body or else from a string resource; all other messages get a short preview.
		if(message.getMessageContent().getDisplayType() == 0
				&& (message.getMessageContent().getDisplaySubType() == 4
					|| message.getMessageContent().getDisplaySubType() == 5 )
			) {
			String title = null;
			if(message.getMessageContent() instanceof ImgTextMessage) {
				ImgTextBody imgTextBody = (ImgTextBody) message.getMessageContent().formatBody(message.getMessageContent().getBody());
				if(imgTextBody != null) {
					title = imgTextBody.getTitle();
				}
			}
			if(message.getMessageContent().getDisplaySubType() == 4) {
				// 收到新家庭作业,播放提示音
				if (TextUtils.isEmpty(title)) {
					title = Util.getString(R.string.homework_to);
				}
				
				// The sound loads lazily, and the first play happens in the load callback once the
				// sample exists; later notifications replay the cached soundId.
				if(mSoundPool == null || soundId == 0) {
					mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
					
					mSoundPool.load(this.context, R.raw.homework, 1);
					mSoundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
		
						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
							soundId = sampleId;
							mSoundPool.play(soundId, 1, 1, 0, 0, 1);
						}
					
				    });
				} else {
					try {
						mSoundPool.play(soundId, 1, 1, 0, 0, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			} else {
				// 新提醒
				if (TextUtils.isEmpty(title)) {
					title = Util.getString(R.string.homework_commit);
				}
			}
			MyNotificationManager.sendNotification(R.mipmap.ic_launcher, message.getMessageId(), null, title, intent);
		} else {
			String text;
			// System messages show the preview alone, without a sender prefix.
			if(message.getConversationType() == ConversationType.SYSTEM) {
				text = getShortContent(message);
			} else {
				text = getShortContent(message);
				ChongBaseMessage.SendUserInfo userInfo = message.getMessageContent().formatUserInfo(message.getMessageContent().getSendUserInfo());
				// The sender name is added only when the preview does not already start with it;
				// for example, name "N" and text "hi" give "N:hi".
				if(userInfo != null && !text.startsWith(userInfo.getName())) {
					text = userInfo.getName() + ":" + text;
				}
			}
			
			MyNotificationManager.sendNotification(R.mipmap.ic_launcher, message.getMessageId(), null, text, intent);
		}
	}

	/**
	 * Returns a bracketed label for voice, image and video, the POI for location, the content for
	 * text and the title for image-text; an unparsable body or an unknown type gives "". The body
	 * is parsed before the type check, so media messages also need a parsable body to get their
	 * label.
	 */
	public String getShortContent(ChongChatMessage message) {
		BaseBody baseBody = message.getMessageContent().formatBody(message.getMessageContent().getBody());
		if(baseBody == null) {
			return "";
		}
		if(message.getMessageContent() instanceof VoiceMessage) {
			return "[" + Util.getString(R.string.voice) + "]";
		} else if(message.getMessageContent() instanceof ImgMessage) {
			return "[" + Util.getString(R.string.photo) + "]";
		} else if(message.getMessageContent() instanceof VideoMessage) {
			return "[" + Util.getString(R.string.video) + "]";
		} else if(message.getMessageContent() instanceof LBSMessage) {
			return ((LBSMessage.LBSBody) baseBody).getPoi();
		} else if(message.getMessageContent() instanceof TxtMessage) {
			return ((TxtMessage.TextBody) baseBody).getContent();
		} else if(message.getMessageContent() instanceof ImgTextMessage) {
			return ((ImgTextMessage.ImgTextBody) baseBody).getTitle();
		} else {
			return "";
		}
	}

	/**
	 * Nulls the pool after releasing it, so the next homework notification builds and loads a new
	 * pool even though soundId keeps its old value.
	 */
	public void releaseSound() {
		if(mSoundPool != null) {
			mSoundPool.stop(soundId);
			mSoundPool.unload(soundId);
			mSoundPool.release();
			mSoundPool = null;
		}
	}
	
}
