package com.fenteria.rong.message;

import com.fenteria.lib.chat.message.ChatMessageType;
import com.fenteria.lib.chat.message.media.ChatMediaType;
import com.fenteria.rong.chatsource.GroupChatSource;
import com.fenteria.rong.chatsource.LiveBroadcastChatSource;
import com.fenteria.rong.chatsource.P2PChatSource;
import com.fenteria.rong.chatsource.RongChatSource;
import com.fenteria.rong.chatsource.RoomChatSource;
import com.fenteria.rong.chatsource.SystemChatSource;
import com.fenteria.rong.chatsource.TVBoxChatSource;
import com.fenteria.rong.chatsource.UserEventChatSource;
import com.fenteria.rong.media.RongChatMediaCompositionInfo;
import com.fenteria.rong.media.RongChatMediaGiftInfo;
import com.fenteria.rong.media.RongChatMediaGroupCheckInfo;
import com.fenteria.rong.media.RongChatMediaGroupShareInfo;
import com.fenteria.rong.media.RongChatMediaHtmlInfo;
import com.fenteria.rong.media.RongChatMediaImageInfo;
import com.fenteria.rong.media.RongChatMediaInfo;
import com.fenteria.rong.media.RongChatMediaLiveInfo;
import com.fenteria.rong.media.RongChatMediaLocationInfo;
import com.fenteria.rong.media.RongChatMediaNoticeInfo;
import com.fenteria.rong.media.RongChatMediaPageInfo;
import com.fenteria.rong.media.RongChatMediaPropInfo;
import com.fenteria.rong.media.RongChatMediaTextInfo;
import com.fenteria.rong.media.RongChatMediaVideoInfo;
import com.fenteria.rong.media.RongChatMediaVoiceInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 融云文本消息里携带的内容（JSON）：来源、分类、发送者、主题、正文、富媒体信息与来源信息
 */
public class RongBaseContentBody {

	private static final Gson GSON = new Gson();

	private int source;

	private int messageCategory;

	private int mediaType;

	private String fromUserId;

	private String fromUserNickName;

	private String fromUserHeadImgPath;

	private String subject;

	private String body;

	private RongChatMediaInfo mediaInfo;

	private RongChatSource chatSource;

	public String toJsonString() {
		return GSON.toJson(this);
	}

	public void fromJsonString(String json) {
		JsonObject object = JsonParser.parseString(json).getAsJsonObject();
		JsonElement media = object.remove("mediaInfo");
		JsonElement chatSourceJson = object.remove("chatSource");
		RongBaseContentBody parsed = GSON.fromJson(object, RongBaseContentBody.class);
		this.source = parsed.source;
		this.messageCategory = parsed.messageCategory;
		this.mediaType = parsed.mediaType;
		this.fromUserId = parsed.fromUserId;
		this.fromUserNickName = parsed.fromUserNickName;
		this.fromUserHeadImgPath = parsed.fromUserHeadImgPath;
		this.subject = parsed.subject;
		this.body = parsed.body;
		this.mediaInfo = media == null ? null : GSON.fromJson(media, mediaInfoClass(ChatMediaType.fromInt(mediaType)));
		this.chatSource = chatSourceJson == null ? null : GSON.fromJson(chatSourceJson, chatSourceClass(ChatMessageType.fromInt(source)));
	}

	private static Class<? extends RongChatMediaInfo> mediaInfoClass(ChatMediaType type) {
		switch (type) {
		case TEXT:
			return RongChatMediaTextInfo.class;
		case VOICE:
			return RongChatMediaVoiceInfo.class;
		case IMAGE:
			return RongChatMediaImageInfo.class;
		case VIDEO:
			return RongChatMediaVideoInfo.class;
		case LOCATION:
			return RongChatMediaLocationInfo.class;
		case COMPOSITION:
			return RongChatMediaCompositionInfo.class;
		case LIVE:
			return RongChatMediaLiveInfo.class;
		case GIFT:
			return RongChatMediaGiftInfo.class;
		case PROP:
			return RongChatMediaPropInfo.class;
		case NOTICE:
			return RongChatMediaNoticeInfo.class;
		case GROUPSHARE:
			return RongChatMediaGroupShareInfo.class;
		case PAGE:
			return RongChatMediaPageInfo.class;
		case GROUP_CHECK:
			return RongChatMediaGroupCheckInfo.class;
		case HTML:
			return RongChatMediaHtmlInfo.class;
		default:
			return RongChatMediaInfo.class;
		}
	}

	private static Class<? extends RongChatSource> chatSourceClass(ChatMessageType type) {
		if (type == null) {
			return RongChatSource.class;
		}
		switch (type) {
		case PERSONAL_MESSAGE:
			return P2PChatSource.class;
		case GROUP_MESSAGE:
			return GroupChatSource.class;
		case LIVE_BROADCAST_MESSAGE:
			return LiveBroadcastChatSource.class;
		case ROOM_MESSAGE:
			return RoomChatSource.class;
		case SYSTEM_MESSAGE:
			return SystemChatSource.class;
		case TVBOX_MESSAGE:
			return TVBoxChatSource.class;
		case USER_EVENT_MESSAGE:
			return UserEventChatSource.class;
		default:
			return RongChatSource.class;
		}
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getMessageCategory() {
		return messageCategory;
	}

	public void setMessageCategory(int messageCategory) {
		this.messageCategory = messageCategory;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserNickName() {
		return fromUserNickName;
	}

	public void setFromUserNickName(String fromUserNickName) {
		this.fromUserNickName = fromUserNickName;
	}

	public String getFromUserHeadImgPath() {
		return fromUserHeadImgPath;
	}

	public void setFromUserHeadImgPath(String fromUserHeadImgPath) {
		this.fromUserHeadImgPath = fromUserHeadImgPath;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public RongChatMediaInfo getMediaInfo() {
		return mediaInfo;
	}

	public void setMediaInfo(RongChatMediaInfo mediaInfo) {
		this.mediaInfo = mediaInfo;
	}

	public RongChatSource getChatSource() {
		return chatSource;
	}

	public void setChatSource(RongChatSource chatSource) {
		this.chatSource = chatSource;
	}
}
