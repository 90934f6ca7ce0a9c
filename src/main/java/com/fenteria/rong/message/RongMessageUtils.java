/*
 * Converts chat messages between the app's own ChatMessage model and the Rong transport model
 * (RongMessage wrapping a RongBaseContentBody), in both directions, and moves the body to and from
 * JSON. Outbound, buildRongContentByChatMessage copies the shared fields, turns the media object
 * into its Rong counterpart through buildRongMediaFromChatMedia, and attaches a chat-source object
 * chosen by message type. Inbound, buildChatMessageByRongContent reads the integer source code to
 * pick a ChatMessage subclass, fills the shared fields and media through buildCommonChatmMessage
 * and buildChatMediaFromRongMedia, then copies the type-specific fields from the chat source.
 * Every method is static, and the class keeps no mutable state.
 */
package com.fenteria.rong.message;

import android.text.TextUtils;

import com.fenteria.lib.chat.message.ChatMessage;
import com.fenteria.lib.chat.message.ChatMessageCommandType;
import com.fenteria.lib.chat.message.ChatMessageDisplayCategory;
import com.fenteria.lib.chat.message.ChatMessageType;
import com.fenteria.lib.chat.message.GroupChatMessage;
import com.fenteria.lib.chat.message.LiveBroadcastMessage;
import com.fenteria.lib.chat.message.P2PChatMessage;
import com.fenteria.lib.chat.message.RoomChatMessage;
import com.fenteria.lib.chat.message.SystemMessage;
import com.fenteria.lib.chat.message.TVBoxMessage;
import com.fenteria.lib.chat.message.UserEventMessage;
import com.fenteria.lib.chat.message.media.ChatMediaCompositionInfo;
import com.fenteria.lib.chat.message.media.ChatMediaGiftInfo;
import com.fenteria.lib.chat.message.media.ChatMediaGroupCheckInfo;
import com.fenteria.lib.chat.message.media.ChatMediaGroupShareInfo;
import com.fenteria.lib.chat.message.media.ChatMediaHtmlInfo;
import com.fenteria.lib.chat.message.media.ChatMediaImageInfo;
import com.fenteria.lib.chat.message.media.ChatMediaInfo;
import com.fenteria.lib.chat.message.media.ChatMediaLiveInfo;
import com.fenteria.lib.chat.message.media.ChatMediaLocationInfo;
import com.fenteria.lib.chat.message.media.ChatMediaNoticeInfo;
import com.fenteria.lib.chat.message.media.ChatMediaPageInfo;
import com.fenteria.lib.chat.message.media.ChatMediaPropInfo;
import com.fenteria.lib.chat.message.media.ChatMediaTextInfo;
import com.fenteria.lib.chat.message.media.ChatMediaType;
import com.fenteria.lib.chat.message.media.ChatMediaVideoInfo;
import com.fenteria.lib.chat.message.media.ChatMediaVoiceInfo;
import com.fenteria.rong.chatsource.GroupChatSource;
import com.fenteria.rong.chatsource.LiveBroadcastChatSource;
import com.fenteria.rong.chatsource.P2PChatSource;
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

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RongMessageUtils {

	/**
	 * Looked up by the fixed name "RONG_CONTENT" rather than by class, so logging setup can route
	 * or filter this output under that name alone.
	 */
	private static final Logger logger = LoggerFactory.getLogger("RONG_CONTENT") ;
	
	/**
	 * 换行符
	 */
	public static final String HUAN_HANG = "@@@ych_huanhang_fu@@@" ;
	
	/**
	 * buildChatMessageByRongContent writes this constant as the Rong message id of every message
	 * it builds, so inbound messages carry this fixed marker instead of an id read from the
	 * transport message.
	 */
	public static final String DEFAULT_RONG_SEND = "ych_rong" ;
	
	/**
	 * 将融云的消息内容用json表示
	 * @param rongContent
	 */
	public static final String rongContentToJson(RongBaseContentBody rongContent){
		// Serialization is left entirely to the content body. This method adds only the log line,
		// and the same JSON string that was logged is the one returned.
		String json = rongContent.toJsonString() ;
		// Logs each outgoing JSON payload in full at info level, so message text and user fields
		// appear in the "RONG_CONTENT" log.
		logger.info(">>>>>>>>>>>>>>>send : {}", json);
		return json ;
	}
	
	/**
	 * 用json表示的内容转换成融云消息内容
	 * @param rongContent
	 */
	public static final RongBaseContentBody rongContentFromJson(String rongContent){
		// TextUtils.isEmpty is true for both null and "", so either input returns null rather than
		// an empty body. Callers must handle that null.
		if (!TextUtils.isEmpty(rongContent)){
			RongBaseContentBody content = new RongBaseContentBody() ;
			// fromJsonString fills the fresh body in place. Its return value, if any, is not used,
			// so a parse problem is not reported here.
			content.fromJsonString(rongContent) ;
			return content ;
		}
		return null ;
	}
	
	/**
	 * 将融云消息转化为本地消息
	 * @param rongMessage
	 */
	public static final ChatMessage buildChatMessageByRongContent(RongMessage rongMessage){
		// Dispatch uses the integer source code on the content, compared with each
		// ChatMessageType's type code. The branches exclude one another, and a code that matches
		// none of the seven types leaves chatMessage null.
		RongBaseContentBody content = rongMessage.getContent() ;
		ChatMessage chatMessage = null ; 
		if (content.getSource() == ChatMessageType.GROUP_MESSAGE.getType()){
			//如果是群组消息
			GroupChatMessage chatmsg = new GroupChatMessage() ;
			chatMessage = chatmsg ;  
			buildCommonChatmMessage(rongMessage, chatmsg);
			// The cast assumes the chat source object matches the source code. If a group-coded
			// message carries another source class, this throws ClassCastException. The same holds
			// for each later branch.
			GroupChatSource groupSource = (GroupChatSource) content.getChatSource() ;
			chatmsg.setGroupId(groupSource.getGroupId());
			chatmsg.setGroupImageHead(groupSource.getGroupImageHead());
			chatmsg.setGroupName(groupSource.getGroupName());
			// Group messages keep the whole recipient list as receivers, while
			// buildCommonChatmMessage has already put only the first entry into toUserId.
			chatmsg.setReceivers(rongMessage.getToUserIds());
		} else if (content.getSource() == ChatMessageType.LIVE_BROADCAST_MESSAGE.getType()){
			//如果是直播消息
			LiveBroadcastMessage chatmsg = new LiveBroadcastMessage() ;
			chatMessage = chatmsg ;  
			buildCommonChatmMessage(rongMessage, chatmsg);
			// Live broadcast messages are filled exactly like group messages, but from a
			// LiveBroadcastChatSource.
			LiveBroadcastChatSource groupSource = (LiveBroadcastChatSource) content.getChatSource() ;
			chatmsg.setGroupId(groupSource.getGroupId());
			chatmsg.setGroupImageHead(groupSource.getGroupImageHead());
			chatmsg.setGroupName(groupSource.getGroupName());
			chatmsg.setReceivers(rongMessage.getToUserIds());
		} else if (content.getSource() == ChatMessageType.PERSONAL_MESSAGE.getType()){
			//如果是单聊消息
			P2PChatMessage chatmsg = new P2PChatMessage() ;
			chatMessage = chatmsg ;  
			// One-to-one messages need only the shared fields. Their chat source is never read, so
			// its class does not matter here.
			buildCommonChatmMessage(rongMessage, chatmsg);
		} else if (content.getSource() == ChatMessageType.ROOM_MESSAGE.getType()){
			//如果是房间消息
			RoomChatMessage chatmsg = new RoomChatMessage() ;
			chatMessage = chatmsg ;  
			buildCommonChatmMessage(rongMessage, chatmsg);
			
			RoomChatSource roomSource = (RoomChatSource) content.getChatSource() ;
			chatmsg.setRoomId(roomSource.getRoomId());
			// Room messages take the room id and the on-top flag from the room source.
			chatmsg.setOnTop(roomSource.isOnTop());
		} else if (content.getSource() == ChatMessageType.SYSTEM_MESSAGE.getType()){
			//如果是系统消息
			SystemMessage systemMsg = new SystemMessage() ;
			chatMessage = systemMsg ;  
			buildCommonChatmMessage(rongMessage, systemMsg);
			
			SystemChatSource systemSource = (SystemChatSource) content.getChatSource() ;
			systemMsg.setCommandRelatedUid(systemSource.getCommandRelatedUid());
			// The raw command code from the source is mapped through
			// ChatMessageCommandType.fromInt, so an unknown code yields whatever that method
			// returns for it.
			systemMsg.setCommandType(ChatMessageCommandType.fromInt(systemSource.getCommandType()));
		} else if (content.getSource() == ChatMessageType.TVBOX_MESSAGE.getType()){
			//如果是电视盒子消息
			TVBoxMessage tvboxMsg = new TVBoxMessage() ;
			chatMessage = tvboxMsg ;  
			buildCommonChatmMessage(rongMessage, tvboxMsg);
			
			TVBoxChatSource tvboxSource = (TVBoxChatSource) content.getChatSource() ;
			// The TV box type is copied unchanged from the source, with no enum mapping.
			tvboxMsg.setType(tvboxSource.getType());
		} else if (content.getSource() == ChatMessageType.USER_EVENT_MESSAGE.getType()){
			//如果是用户事件消息
			UserEventMessage eventMsg = new UserEventMessage() ;
			chatMessage = eventMsg ;  
			buildCommonChatmMessage(rongMessage, eventMsg);
			
			UserEventChatSource eventSource = (UserEventChatSource) content.getChatSource() ;
			eventMsg.setCommandRelatedUid(eventSource.getCommandRelatedUid());
			// User event messages carry the same two command fields as system messages, mapped the
			// same way.
			eventMsg.setCommandType(ChatMessageCommandType.fromInt(eventSource.getCommandType()));
		}
		
		//设置发送方式
		if (chatMessage != null){
			chatMessage.setRongMessageId(DEFAULT_RONG_SEND);
		}
		
		return chatMessage ;
	}
	
	/**
	 * 构建公共的消息内容
	 * @param rongMessage
	 * @param chatMessage
	 */
	private static final void buildCommonChatmMessage(RongMessage rongMessage, ChatMessage chatMessage){
		// Runs before each subclass's own fields are set, so those later setters win if any field
		// overlaps.
		RongBaseContentBody content = rongMessage.getContent() ;
		// getToUserIds() must not be null, because size() is called on it directly. With an empty
		// list, toUserId stays unset. With ["u1","u2"], toUserId becomes "u1".
		if (rongMessage.getToUserIds().size() > 0){
			chatMessage.setToUserId(rongMessage.getToUserIds().get(0));
		}
		chatMessage.setFromUserId(content.getFromUserId());
		chatMessage.setFromUserNickName(content.getFromUserNickName());
		chatMessage.setFromUserHeadImgPath(content.getFromUserHeadImgPath());
		
		chatMessage.setSubject(content.getSubject());
		chatMessage.setBody(content.getBody());
		
		// Both the display category and the message type go from stored integers back to enums
		// through fromInt. The message type reuses the same source code that chose the subclass
		// above.
		chatMessage.setMessageCategory(ChatMessageDisplayCategory.fromInt(content.getMessageCategory()));
		chatMessage.setMessageType(ChatMessageType.fromInt(content.getSource()));
		
		//构建mediainfo
		ChatMediaType mediaType = ChatMediaType.fromInt(content.getMediaType()) ;
		ChatMediaInfo mediaInfo = buildChatMediaFromRongMedia(mediaType, content.getMediaInfo());
		chatMessage.setMediaInfo(mediaInfo);
		
	}
	
	/**
	 * 将本地消息转化为融云消息
	 * @param chatMessage
	 */
	public static final RongMessage buildRongContentByChatMessage(ChatMessage chatMessage){
		// The reverse of buildChatMessageByRongContent. The message's media info, message category
		// and message type must all be non-null, because getType() is called on each without a
		// check.
		RongMessage mess = new RongMessage() ;
		
		RongBaseContentBody rongContent = new RongBaseContentBody() ;
		List<String> toUserIds = new ArrayList<String>();
		// The single recipient goes first in the list, and only when it is non-null and non-empty.
		// Group and live receivers are appended after it further down.
		if (chatMessage.getToUserId() != null && chatMessage.getToUserId().length() > 0){
			toUserIds.add(chatMessage.getToUserId());
		}
		rongContent.setFromUserId(chatMessage.getFromUserId());
		rongContent.setFromUserNickName(chatMessage.getFromUserNickName());
		rongContent.setFromUserHeadImgPath(chatMessage.getFromUserHeadImgPath());
		rongContent.setSubject(chatMessage.getSubject());
		rongContent.setBody(chatMessage.getBody());
		// The media type code is written both as a plain integer here and, through
		// buildRongMediaFromChatMedia, onto the media object itself.
		rongContent.setMediaType(chatMessage.getMediaInfo().getMediaType().getType());
		rongContent.setMessageCategory(chatMessage.getMessageCategory().getType());
		rongContent.setSource(chatMessage.getMessageType().getType());
		
		//设置富媒体信息
		RongChatMediaInfo rongMediaInfo = buildRongMediaFromChatMedia(chatMessage.getMediaInfo()) ;
		rongContent.setMediaInfo(rongMediaInfo);
		
		// Dispatch compares enum constants by identity, and each cast assumes the object really is
		// the subclass for that type. A SYSTEM_MESSAGE that is not a SystemMessage would throw
		// ClassCastException.
		if (chatMessage.getMessageType() == ChatMessageType.GROUP_MESSAGE){
			//如果是群聊消息
			GroupChatMessage groupChatMessage = (GroupChatMessage) chatMessage ;
			GroupChatSource groupSource = new GroupChatSource();  
			groupSource.setGroupId(groupChatMessage.getGroupId());
			groupSource.setGroupImageHead(groupChatMessage.getGroupImageHead());
			groupSource.setGroupName(groupChatMessage.getGroupName());
			rongContent.setChatSource(groupSource);
			if (groupChatMessage.getReceivers() != null){
				// Receivers are added as given, with nothing removed. With toUserId "a" and
				// receivers ["a","b"], toUserIds becomes ["a","a","b"]. A null receivers list
				// leaves only the direct recipient.
				toUserIds.addAll(groupChatMessage.getReceivers());
			}
		} else if (chatMessage.getMessageType() == ChatMessageType.LIVE_BROADCAST_MESSAGE){
			//如果是直播消息
			LiveBroadcastMessage groupChatMessage = (LiveBroadcastMessage) chatMessage ;
			LiveBroadcastChatSource groupSource = new LiveBroadcastChatSource();
			groupSource.setGroupId(groupChatMessage.getGroupId());
			groupSource.setGroupImageHead(groupChatMessage.getGroupImageHead());
			groupSource.setGroupName(groupChatMessage.getGroupName());
			rongContent.setChatSource(groupSource);
			if (groupChatMessage.getReceivers() != null){
				toUserIds.addAll(groupChatMessage.getReceivers());
			}
		} else if (chatMessage.getMessageType() == ChatMessageType.PERSONAL_MESSAGE){
			//如果是单聊消息
			P2PChatSource roomSource = new P2PChatSource();   
			// One-to-one messages still get a chat source, an empty P2PChatSource, so the inbound
			// cast for this type finds the expected class.
			rongContent.setChatSource(roomSource);
		} else if (chatMessage.getMessageType() == ChatMessageType.ROOM_MESSAGE){
			// Room messages have no explanatory comment above. They carry the room id and the
			// on-top flag, the same two fields the inbound room branch reads back.
			RoomChatMessage roomChatMessage = (RoomChatMessage) chatMessage ;
			RoomChatSource roomSource = new RoomChatSource();  
			roomSource.setRoomId(roomChatMessage.getRoomId());
			roomSource.setOnTop(roomChatMessage.isOnTop());
			rongContent.setChatSource(roomSource);
		} else if (chatMessage.getMessageType() == ChatMessageType.SYSTEM_MESSAGE){
			//如果是系统消息
			SystemMessage systemMsg = (SystemMessage) chatMessage;
			SystemChatSource systemSoure = new SystemChatSource();
			systemSoure.setCommandRelatedUid(systemMsg.getCommandRelatedUid());
			// The command enum is stored as its integer code. getCommandType() must be non-null
			// here. The same applies to the user-event branch below.
			systemSoure.setCommandType(systemMsg.getCommandType().getType());
			rongContent.setChatSource(systemSoure);
		} else if (chatMessage.getMessageType() == ChatMessageType.TVBOX_MESSAGE){
			// Only the TV box type field crosses over.
			TVBoxMessage tvboxMsg = (TVBoxMessage) chatMessage;
			TVBoxChatSource tvboxSource = new TVBoxChatSource();
			tvboxSource.setType(tvboxMsg.getType());
			rongContent.setChatSource(tvboxSource);
		} else if (chatMessage.getMessageType() == ChatMessageType.USER_EVENT_MESSAGE){
			UserEventMessage eventMsg = (UserEventMessage) chatMessage;
			UserEventChatSource eventSource = new UserEventChatSource();
			eventSource.setCommandRelatedUid(eventMsg.getCommandRelatedUid());
			eventSource.setCommandType(eventMsg.getCommandType().getType());
			rongContent.setChatSource(eventSource);
		}
		
		// The sender id is set on the outer message as well as on the content body. The recipient
		// list gets exactly the ids gathered above, so it may be empty.
		mess.setFromUserId(chatMessage.getFromUserId());
		mess.setToUserIds(toUserIds);
		mess.setContent(rongContent);
		return mess ;
	}
	
	/**
	 * 将本地的富媒体转化为融云的富媒体
	 * @param chatInfo
	 */
	public static RongChatMediaInfo buildRongMediaFromChatMedia(ChatMediaInfo chatInfo){
		// chatInfo must be non-null, and so must its media type, because a Java switch on a null
		// enum throws NullPointerException.
		ChatMediaType mediaType = chatInfo.getMediaType() ;
		RongChatMediaInfo rongMediaInfo = null;
		switch (mediaType) {
		// The text, gift, prop, notice, group check and HTML cases create the matching Rong class
		// and copy no fields from chatInfo. Only the media type set at the end is carried over.
		case TEXT:
			rongMediaInfo = new RongChatMediaTextInfo() ;
			break;
		case VOICE:
			rongMediaInfo = new RongChatMediaVoiceInfo() ;
			RongChatMediaVoiceInfo rongVoiceInfo = (RongChatMediaVoiceInfo) rongMediaInfo ;
			// Each field-copying case casts chatInfo to the class for its enum constant. A media
			// object whose reported type does not match its class throws ClassCastException.
			ChatMediaVoiceInfo chatVoiceInfo = (ChatMediaVoiceInfo) chatInfo ;
			rongVoiceInfo.setDuration(chatVoiceInfo.getDuration());
			rongVoiceInfo.setFileSize(chatVoiceInfo.getFileSize());
			break;
		case IMAGE:
			rongMediaInfo = new RongChatMediaImageInfo() ;
			RongChatMediaImageInfo rongImageInfo = (RongChatMediaImageInfo) rongMediaInfo ;
			ChatMediaImageInfo chatImageInfo = (ChatMediaImageInfo) chatInfo ;
			rongImageInfo.setFileSize(chatImageInfo.getFileSize());
			rongImageInfo.setHeight(chatImageInfo.getHeight());
			rongImageInfo.setWidth(chatImageInfo.getWidth());
			break;
		case VIDEO:
			rongMediaInfo = new RongChatMediaVideoInfo() ;
			RongChatMediaVideoInfo rongVideoInfo = (RongChatMediaVideoInfo) rongMediaInfo ;
			ChatMediaVideoInfo chatVideoInfo = (ChatMediaVideoInfo) chatInfo ;
			rongVideoInfo.setDuration(chatVideoInfo.getDuration());
			rongVideoInfo.setFileSize(chatVideoInfo.getFileSize());
			rongVideoInfo.setImgHeight(chatVideoInfo.getImgHeight());
			rongVideoInfo.setImgWidth(chatVideoInfo.getImgWidth());
			break;
		case LOCATION:
			rongMediaInfo = new RongChatMediaLocationInfo() ;
			RongChatMediaLocationInfo rongLocationInfo = (RongChatMediaLocationInfo) rongMediaInfo ;
			ChatMediaLocationInfo chatLocationInfo = (ChatMediaLocationInfo) chatInfo ;
			rongLocationInfo.setFileSize(chatLocationInfo.getFileSize());
			rongLocationInfo.setImgHeight(chatLocationInfo.getImgHeight());
			rongLocationInfo.setImgWidth(chatLocationInfo.getImgWidth());
			rongLocationInfo.setLatitude(chatLocationInfo.getLatitude());
			rongLocationInfo.setLocation(chatLocationInfo.getLocation());
			rongLocationInfo.setLongitude(chatLocationInfo.getLongitude());
			break;
		// Composition media carries nickname, song id, song name and song path, copied one to one.
		case COMPOSITION:
			rongMediaInfo = new RongChatMediaCompositionInfo() ;
			RongChatMediaCompositionInfo rongCompositionInfo = (RongChatMediaCompositionInfo) rongMediaInfo ;
			ChatMediaCompositionInfo chatCompositionInfo = (ChatMediaCompositionInfo) chatInfo ;
			rongCompositionInfo.setNickName(chatCompositionInfo.getNickName());
			rongCompositionInfo.setSongId(chatCompositionInfo.getSongId());
			rongCompositionInfo.setSongName(chatCompositionInfo.getSongName());
			rongCompositionInfo.setSongPath(chatCompositionInfo.getSongPath());
			break;
		case LIVE:
			rongMediaInfo = new RongChatMediaLiveInfo() ;
			RongChatMediaLiveInfo rongLiveInfo = (RongChatMediaLiveInfo) rongMediaInfo ;
			ChatMediaLiveInfo chatLiveInfo = (ChatMediaLiveInfo)  chatInfo ;
			rongLiveInfo.setEndTime(chatLiveInfo.getEndTime());
			rongLiveInfo.setOnline(chatLiveInfo.getOnline());
			rongLiveInfo.setStartTime(chatLiveInfo.getStartTime());
			rongLiveInfo.setUid(chatLiveInfo.getUid());
			break;
		case GIFT:
			rongMediaInfo = new RongChatMediaGiftInfo() ;
			break;
		case PROP:
			rongMediaInfo = new RongChatMediaPropInfo() ;
			break;
		case NOTICE:
			rongMediaInfo = new RongChatMediaNoticeInfo() ;
			break;
		// Group share media copies seven fields, including the member count and the maximum member
		// count.
		case GROUPSHARE:
			rongMediaInfo = new RongChatMediaGroupShareInfo() ;
			RongChatMediaGroupShareInfo rongGroupShareInfo = (RongChatMediaGroupShareInfo) rongMediaInfo ;
			ChatMediaGroupShareInfo chatGroupShareInfo = (ChatMediaGroupShareInfo) chatInfo ;
			rongGroupShareInfo.setGroupDesc(chatGroupShareInfo.getGroupDesc());
			rongGroupShareInfo.setGroupHead(chatGroupShareInfo.getGroupHead());
			rongGroupShareInfo.setGroupId(chatGroupShareInfo.getGroupId());
			rongGroupShareInfo.setGroupName(chatGroupShareInfo.getGroupName());
			rongGroupShareInfo.setGuid(chatGroupShareInfo.getGuid());
			rongGroupShareInfo.setMaxMember(chatGroupShareInfo.getMaxMember());
			rongGroupShareInfo.setNumMember(chatGroupShareInfo.getNumMember());
			break;
		case PAGE:
			rongMediaInfo = new RongChatMediaPageInfo() ;
			RongChatMediaPageInfo rongPageInfo = (RongChatMediaPageInfo) rongMediaInfo ;
			ChatMediaPageInfo chatPageInfo = (ChatMediaPageInfo) chatInfo ;
			rongPageInfo.setImage(chatPageInfo.getImage());
			rongPageInfo.setTitle(chatPageInfo.getTitle());
			rongPageInfo.setUrl(chatPageInfo.getUrl());
			break;
		case GROUP_CHECK:
			rongMediaInfo = new RongChatMediaGroupCheckInfo() ;
			break;
		case HTML:
			rongMediaInfo = new RongChatMediaHtmlInfo() ;
			break;
		// Any enum constant not listed falls back to the base RongChatMediaInfo, so such a type
		// keeps its media type but none of its fields.
		default:
			rongMediaInfo = new RongChatMediaInfo() ;
			break;
		}
		
		// Set after the switch so that every branch, the default included, records the same enum
		// it was chosen by.
		rongMediaInfo.setMediaType(mediaType);
		return rongMediaInfo;
	}
	
	/**
	 * 将融云的富媒体转化为本地的富媒体
	 * @param mediaType
	 * @param rongMediaInfo
	 */
	public static ChatMediaInfo buildChatMediaFromRongMedia(ChatMediaType mediaType, RongChatMediaInfo rongMediaInfo){
		ChatMediaInfo chatInfo = null ;
		// The conversion is driven by the mediaType argument, not by anything on rongMediaInfo. A
		// null mediaType throws NullPointerException.
		switch (mediaType) {
		case TEXT:
			chatInfo = new ChatMediaTextInfo() ;
			break;
		case VOICE:
			chatInfo = new ChatMediaVoiceInfo() ;
			ChatMediaVoiceInfo chatVoiceInfo = (ChatMediaVoiceInfo) chatInfo ;
			// For the field-copying types, rongMediaInfo must be non-null and of the Rong class
			// matching mediaType. For the types that copy nothing, it is never read, so a null
			// there is harmless.
			RongChatMediaVoiceInfo rongVoiceInfo = (RongChatMediaVoiceInfo) rongMediaInfo ;
			chatVoiceInfo.setDuration(rongVoiceInfo.getDuration());
			chatVoiceInfo.setFileSize(rongVoiceInfo.getFileSize());
			break;
		case IMAGE:
			chatInfo = new ChatMediaImageInfo() ;
			ChatMediaImageInfo chatImageInfo = (ChatMediaImageInfo) chatInfo ;
			RongChatMediaImageInfo rongImageInfo = (RongChatMediaImageInfo) rongMediaInfo ;
			chatImageInfo.setFileSize(rongImageInfo.getFileSize());
			chatImageInfo.setHeight(rongImageInfo.getHeight());
			chatImageInfo.setWidth(rongImageInfo.getWidth());
			break;
		case VIDEO:
			chatInfo = new ChatMediaVideoInfo() ;
			ChatMediaVideoInfo chatVideoInfo = (ChatMediaVideoInfo) chatInfo ;
			RongChatMediaVideoInfo rongVideoInfo = (RongChatMediaVideoInfo) rongMediaInfo ;
			chatVideoInfo.setDuration(rongVideoInfo.getDuration());
			chatVideoInfo.setFileSize(rongVideoInfo.getFileSize());
			chatVideoInfo.setImgHeight(rongVideoInfo.getImgHeight());
			chatVideoInfo.setImgWidth(rongVideoInfo.getImgWidth());
			break;
		case LOCATION:
			chatInfo = new ChatMediaLocationInfo() ;
			ChatMediaLocationInfo chatLocationInfo = (ChatMediaLocationInfo) chatInfo ;
			RongChatMediaLocationInfo rongLocationInfo = (RongChatMediaLocationInfo) rongMediaInfo ;
			chatLocationInfo.setFileSize(rongLocationInfo.getFileSize());
			chatLocationInfo.setImgHeight(rongLocationInfo.getImgHeight());
			chatLocationInfo.setImgWidth(rongLocationInfo.getImgWidth());
			chatLocationInfo.setLatitude(rongLocationInfo.getLatitude());
			chatLocationInfo.setLocation(rongLocationInfo.getLocation());
			chatLocationInfo.setLongitude(rongLocationInfo.getLongitude());
			break;
		case COMPOSITION:
			chatInfo = new ChatMediaCompositionInfo() ;
			ChatMediaCompositionInfo chatCompositionInfo = (ChatMediaCompositionInfo) chatInfo ;
			RongChatMediaCompositionInfo rongCompositionInfo = (RongChatMediaCompositionInfo) rongMediaInfo ;
			chatCompositionInfo.setNickName(rongCompositionInfo.getNickName());
			chatCompositionInfo.setSongId(rongCompositionInfo.getSongId());
			chatCompositionInfo.setSongName(rongCompositionInfo.getSongName());
			chatCompositionInfo.setSongPath(rongCompositionInfo.getSongPath());
			break;
		case LIVE:
			chatInfo = new ChatMediaLiveInfo() ;
			ChatMediaLiveInfo chatLiveInfo = (ChatMediaLiveInfo) chatInfo ;
			RongChatMediaLiveInfo rongLiveInfo = (RongChatMediaLiveInfo) rongMediaInfo ;
			chatLiveInfo.setEndTime(rongLiveInfo.getEndTime());
			chatLiveInfo.setOnline(rongLiveInfo.getOnline());
			chatLiveInfo.setStartTime(rongLiveInfo.getStartTime());
			chatLiveInfo.setUid(rongLiveInfo.getUid());
			break;
		// Gift, prop, notice, group check and HTML get a fresh empty local object. Any fields on
		// the Rong object are not read.
		case GIFT:
			chatInfo = new ChatMediaGiftInfo() ;
			break;
		case PROP:
			chatInfo = new ChatMediaPropInfo() ;
			break;
		case NOTICE:
			chatInfo = new ChatMediaNoticeInfo() ;
			break;
		case GROUPSHARE:
			chatInfo = new ChatMediaGroupShareInfo() ;
			ChatMediaGroupShareInfo chatGroupShareInfo = (ChatMediaGroupShareInfo) chatInfo ;
			RongChatMediaGroupShareInfo rongGroupShareInfo = (RongChatMediaGroupShareInfo) rongMediaInfo ;
			chatGroupShareInfo.setGroupDesc(rongGroupShareInfo.getGroupDesc());
			chatGroupShareInfo.setGroupHead(rongGroupShareInfo.getGroupHead());
			chatGroupShareInfo.setGroupId(rongGroupShareInfo.getGroupId());
			chatGroupShareInfo.setGroupName(rongGroupShareInfo.getGroupName());
			chatGroupShareInfo.setGuid(rongGroupShareInfo.getGuid());
			chatGroupShareInfo.setMaxMember(rongGroupShareInfo.getMaxMember());
			chatGroupShareInfo.setNumMember(rongGroupShareInfo.getNumMember());
			break;
		case PAGE:
			chatInfo = new ChatMediaPageInfo() ;
			ChatMediaPageInfo chatPageInfo = (ChatMediaPageInfo) chatInfo ;
			RongChatMediaPageInfo rongPageInfo = (RongChatMediaPageInfo) rongMediaInfo ;
			chatPageInfo.setImage(rongPageInfo.getImage());
			chatPageInfo.setTitle(rongPageInfo.getTitle());
			chatPageInfo.setUrl(rongPageInfo.getUrl());
			break;
		case GROUP_CHECK:
			chatInfo = new ChatMediaGroupCheckInfo() ;
			break;
		case HTML:
			chatInfo = new ChatMediaHtmlInfo() ;
			break;
		// An unlisted enum constant yields the base ChatMediaInfo with nothing copied.
		default:
			chatInfo = new ChatMediaInfo();
			break;
		}
		// Unlike the outbound conversion, no setMediaType call is made on the result here.
		return chatInfo ;
	}
}
