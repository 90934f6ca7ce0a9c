/*
 * Adapts the RongCloud IM client's local message store to the app's chat storage model, converting
 * between the client's Message and Conversation objects and the app's ChatMessage,
 * ChatMessageEntityItem and ChatMessageMessageListItem types. Reads turn the client's
 * callback-based queries into blocking calls by waiting on a CountDownLatch, then pass the raw
 * results through rongYunMessageToEntityItem or rongYunConversationToListItem. Writes, deletes and
 * read-status changes are issued asynchronously and only log their outcome.
 * getConversationTypeByChatMessage and getTargetId together pick the conversation a ChatMessage
 * lives in, so reads, writes and clears for the same message need to resolve to the same pair. One
 * shared instance is obtained through getInstance.
 */
package com.fenteria.rongyun;

import android.util.Log;

import com.fenteria.lib.chat.message.ChatMessage;
import com.fenteria.lib.chat.message.ChatMessageDisplayCategory;
import com.fenteria.lib.chat.message.ChatMessageType;
import com.fenteria.lib.chat.message.GroupChatMessage;
import com.fenteria.lib.chat.message.LiveBroadcastMessage;
import com.fenteria.lib.chat.message.RoomChatMessage;
import com.fenteria.lib.chat.message.SystemMessage;
import com.fenteria.lib.chat.message.UserEventMessage;
import com.fenteria.lib.chat.storage.ChatMessageEntityItem;
import com.fenteria.lib.chat.storage.ChatMessageEntityItem.MESSAGE_DIRECTION;
import com.fenteria.lib.chat.storage.ChatMessageEntityItem.MESSAGE_STATUS;
import com.fenteria.lib.chat.storage.ChatMessageMessageListItem;
import com.fenteria.rong.message.RongBaseContentBody;
import com.fenteria.rong.message.RongMessageUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class ChatMessageStorageRongYun {

	public static String TAG = "RongYunDBStorage";
	/**
	 * Lazily created single instance, guarded by the synchronized getInstance.
	 */
	private static ChatMessageStorageRongYun chatStorageRongYun;
	/**
	 * Monitor held while deleteMessageByMessageIds, deleteMessageByConversationType and
	 * setAllUnreadMessagesToReadStatus issue their client calls, so those calls are issued one at
	 * a time.
	 */
	public static final String Lock = "dblock";


	private ChatMessageStorageRongYun() {
		super();
	}

	public static synchronized ChatMessageStorageRongYun getInstance() {
		if (chatStorageRongYun == null)
			chatStorageRongYun = new ChatMessageStorageRongYun();
		return chatStorageRongYun;
	}

	/**
	 * Stores an outgoing group message as a TextMessage in a PRIVATE conversation whose target is
	 * the group id, matching what getConversationTypeByChatMessage and getTargetId resolve for a
	 * GroupChatMessage. Direction and send status go into the message's extra as JSON so
	 * rongYunMessageToEntityItem can restore them on read. Returns true in every case, including
	 * when building the content throws, because the insert result only arrives later in the
	 * callback.
	 */
	public boolean writeOutGoingGroupMessageWithStauts(GroupChatMessage message,
			MESSAGE_STATUS status) {

		try {
			JSONObject jsonObject = new JSONObject();

			// A status outside these three cases leaves "status" out of the extra; on read, optInt
			// then yields 0, which matches no recognised code and leaves the item's status unset.
			switch (status) {
			case FAILED:
				jsonObject.put("status", Message.SentStatus.FAILED.getValue());
				break;
			case SUCCESS:
				jsonObject.put("status", Message.SentStatus.SENT.getValue());
				break;
			case SENDING:
				jsonObject.put("status", Message.SentStatus.SENDING.getValue());
				break;
			default:
				break;
			}
			jsonObject.put("direction",
					Message.MessageDirection.SEND.getValue());
			// The ChatMessage is converted to the app's content body and serialised to JSON, which
			// becomes the text payload; rongYunConversationToListItem parses the same JSON back
			// with rongContentFromJson.
			final TextMessage textMessage = TextMessage
					.obtain(RongMessageUtils.rongContentToJson(RongMessageUtils
							.buildRongContentByChatMessage(message)
							.getContent()));
			textMessage.setExtra(jsonObject.toString());

			RongIMClient
					.getInstance()
					.insertMessage(ConversationType.PRIVATE,
							message.getGroupId(), message.getFromUserId(),
							textMessage, new ResultCallback<Message>() {
								@Override
								public void onSuccess(Message insertedMessage) {
									Log.e(TAG, "insertGroupMessageSucess:"
											+ insertedMessage.getMessageDirection() + ":"
											+ insertedMessage.getSentStatus());
								}

								@Override
								public void onError(ErrorCode errorCode) {

								}
							});

		} catch (Exception e) {
			e.printStackTrace();

		}
		return true;
	}

	/**
	 * Looks up one stored message by its client id and converts it with MessageToChatMessage,
	 * blocking the caller until the callback runs. Returns null on error, and also when the wait
	 * is interrupted before a result is stored.
	 */
	public ChatMessage getChatMessage(int messageId) {
		final CountDownLatch latch = new CountDownLatch(1);
		// One-element array used as a holder because the anonymous callback can only capture
		// effectively final locals.
		final ChatMessage[] result = new ChatMessage[1];

		RongIMClient.getInstance().getMessage(messageId,
				new ResultCallback<io.rong.imlib.model.Message>() {

					@Override
					public void onSuccess(io.rong.imlib.model.Message message) {
						result[0] = ChatAPI_RongYun.getInstance()
								.MessageToChatMessage(message);
						latch.countDown();

					}

					@Override
					public void onError(ErrorCode errorCode) {
						result[0] = null;
						latch.countDown();

					}
				});
		try {
			// await has no timeout; both callback branches count down, so the caller resumes after
			// exactly one of them runs.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result[0];
	}

	// 用于聊天列表first查询
	public List<ChatMessageMessageListItem> getMessageCategoryGroupByType() {
		// Fetches chat-room, private and system conversations and converts them with the
		// room-placeholder option on. Returns null if the client reports an error, since the
		// holder's slot keeps its initial null.
		final CountDownLatch latch = new CountDownLatch(1);
		final List<List<ChatMessageMessageListItem>> result = new ArrayList<List<ChatMessageMessageListItem>>();
		result.add(null);
		RongIMClient.getInstance().getConversationList(
				new ResultCallback<List<Conversation>>() {

					@Override
					public void onSuccess(List<Conversation> conversations) {
						// Passing true means a ROOM_MESSAGE row always ends up at the top, either
						// a real one or the placeholder from addRoomMessageTop.
						result.set(0, rongYunConversationToListItem(
								conversations, true));
						latch.countDown();
					}

					@Override
					public void onError(ErrorCode e) {
						latch.countDown();
					}
				}, ConversationType.CHATROOM, ConversationType.PRIVATE,
				ConversationType.SYSTEM);
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result.get(0);
	}

	public void deleteMessageByMessageIds(final int[] ids) {
		// The ids go to the client unchanged; the outcome is only logged.
		synchronized (Lock) {
			RongIMClient.getInstance().deleteMessages(ids,
					new ResultCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean result) {
							Log.e(TAG, "deleteMessageByIdSuccess");
						}

						@Override
						public void onError(ErrorCode errorCode) {
							Log.e(TAG, "deleteMessageByIdOnError");
						}
					});
		}
	}

	/**
	 * Replaces a stored message by deleting it by its client id and then inserting freshly built
	 * content into the conversation chosen by getConversationTypeByChatMessage and getTargetId.
	 * The insert runs only after the delete succeeds; a failed delete does nothing further. Unlike
	 * writeOutGoingGroupMessageWithStauts, no direction or status extra is set here.
	 */
	public void updateMessage(final ChatMessageEntityItem item) {
		final ChatMessage message = item.getMessageEntity();

		RongIMClient.getInstance().deleteMessages(new int[]{Integer.valueOf(message.getRongMessageId())},
				new ResultCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						final TextMessage textMessage = TextMessage
								.obtain(RongMessageUtils.rongContentToJson(RongMessageUtils
										.buildRongContentByChatMessage(message)
										.getContent()));
						RongIMClient.getInstance().insertMessage(getConversationTypeByChatMessage(message),getTargetId(item), message.getFromUserId(), textMessage, new ResultCallback<Message>() {
							@Override
							public void onSuccess(Message message) {
								Log.e(TAG,"updateMessageSuccess");
							}

							@Override
							public void onError(ErrorCode errorCode) {
								Log.e(TAG,"updateMessageError");
							}
						});
					}

					@Override
					public void onError(ErrorCode errorCode) {
					}
				});
	}

	//删除某个(单个、聊天室聊天）聊天对象的消息  通过ConversationType
	public void deleteMessageByConversationType(ChatMessageEntityItem chatMessageEntityItem) {
		// Clears every message of the conversation the item resolves to, not only the item's own
		// message.
		synchronized (Lock) {
			ChatMessage message = chatMessageEntityItem.getMessageEntity();
			RongIMClient.getInstance().clearMessages(
					getConversationTypeByChatMessage(message),
					getTargetId(chatMessageEntityItem),
					new ResultCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean result) {
							Log.e(TAG, "deleteMessageByConversationTypeSuccess");
						}

						@Override
						public void onError(ErrorCode errorCode) {
							Log.e(TAG,"deleteMessageByConversationTypeonErrors");
						}
					});
		}
	}
	
	/**
	 * RoomChatMessage maps to CHATROOM, SystemMessage to SYSTEM, and every other kind, group and
	 * live-broadcast messages included, to PRIVATE. Readers, writers and clears all go through
	 * this, so changing a mapping changes where messages are stored and looked for.
	 */
	public ConversationType getConversationTypeByChatMessage(ChatMessage message){
		ConversationType conversationType;
		if (message instanceof RoomChatMessage) {
			conversationType = ConversationType.CHATROOM;
		} else if(message instanceof SystemMessage){
			conversationType = ConversationType.SYSTEM;
		}else {
			conversationType = ConversationType.PRIVATE;
		}
		return conversationType;
	}

	/**
	 * Reads the page of up to count messages anchored at the item's message id in its
	 * conversation, blocking until the client answers, and converts them with
	 * rongYunMessageToEntityItem. Returns null on error, on interruption, or when the page is
	 * empty.
	 */
	public List<ChatMessageEntityItem> readMessageBeforeChatMessage(ChatMessageEntityItem chatMessageEntityItem,int count) {

		Integer mId = Integer.valueOf(chatMessageEntityItem.getMessageEntity()
				.getRongMessageId());
		mId = mId == null ? Integer.valueOf(-1) : mId;
		final CountDownLatch latch = new CountDownLatch(1);
		final List<List<ChatMessageEntityItem>> result = new ArrayList<List<ChatMessageEntityItem>>();
		result.add(null);
		RongIMClient.getInstance().getHistoryMessages(
				getConversationTypeByChatMessage(chatMessageEntityItem
						.getMessageEntity()),
				getTargetId(chatMessageEntityItem), mId,
				count, new ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {
						result.set(0, rongYunMessageToEntityItem(messages));
						latch.countDown();
						Log.e(TAG,"readMessageByReversedSuccess");
					}

					@Override
					public void onError(ErrorCode errorCode) {
						result.set(0, null);
						Log.e(TAG,"readMessageByReversedSuccess error");
						latch.countDown();
					}
				});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result.get(0);
	}

	/**
	 * Fetches a page of history anchored at the item's message and reduces it to one list row per
	 * ChatMessageType, dropping the ASSISTANT, K_GOD and GROUP display categories. Each history
	 * message is wrapped in a one-message Conversation so the list conversion can be reused.
	 * Returns null on error, on interruption, or when the page is empty.
	 */
	public List<ChatMessageMessageListItem> readMessageByMessageType(final ChatMessageEntityItem chatMessageEntityItem,int count) {
		final CountDownLatch latch = new CountDownLatch(1);
		final List<List<ChatMessageMessageListItem>> result = new ArrayList<List<ChatMessageMessageListItem>>();
		result.add(null);
		RongIMClient.getInstance().getHistoryMessages(
				getConversationTypeByChatMessage(chatMessageEntityItem
						.getMessageEntity()),
				getTargetId(chatMessageEntityItem),
				Integer.valueOf(chatMessageEntityItem.getMessageEntity()
						.getRongMessageId()), count,
				new ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {
						if (messages != null && messages.size() > 0) {
							final List<Conversation> list = new ArrayList<Conversation>();
							Conversation con = null;
							// Each synthetic Conversation takes its latest-message fields from a
							// single message, so rongYunConversationToListItem treats each message
							// as its own row.
							for (Message message : messages) {
								con = new Conversation();
								con.setSentTime(message.getSentTime());
								con.setSentStatus(message.getSentStatus());
								con.setSenderUserId(message.getSenderUserId());
								con.setConversationType(message.getConversationType());
								con.setObjectName(message.getObjectName());
								con.setLatestMessage(message.getContent());
								con.setReceivedStatus(message.getReceivedStatus());
								con.setLatestMessageId(message.getMessageId());
								con.setReceivedTime(message.getReceivedTime());
								con.setTargetId(message.getTargetId());
								list.add(con);
								// The unread count is 0 or 1 because each synthetic conversation
								// holds one message; an unread message yields a row with count 1.
								if (message.getReceivedStatus().isRead()) {
									con.setUnreadMessageCount(0);
								} else {
									con.setUnreadMessageCount(1);
								}
							}

							// false suppresses the placeholder room row, so only real room
							// messages appear; the conversion still moves ROOM_MESSAGE rows ahead
							// of the others.
							List<ChatMessageMessageListItem> items = rongYunConversationToListItem(
									list, false);
							Map<ChatMessageType, ArrayList<ChatMessageMessageListItem>> maps = new HashMap<ChatMessageType, ArrayList<ChatMessageMessageListItem>>();
							for (ChatMessageMessageListItem item : items) {
								ChatMessageDisplayCategory type = item.getEntityItem().getMessageEntity().getMessageCategory();
								// These categories are skipped before grouping, so they never
								// produce a row even when they are the only message of their type.
								if (type == ChatMessageDisplayCategory.ASSISTANT|| type == ChatMessageDisplayCategory.K_GOD|| type == ChatMessageDisplayCategory.GROUP) {
									continue;
								}
								ArrayList<ChatMessageMessageListItem> listItem;
								if (maps.containsKey(item.getMessageType())){
									listItem = maps.get(item.getMessageType());
								}else {
									listItem = new ArrayList<ChatMessageMessageListItem>();
									maps.put(item.getMessageType(), listItem);
								}
								listItem.add(item);
							}
							// Keeps the first row of each type in conversion order; e.g. rows
							// PERSONAL a, PERSONAL b, SYSTEM c give a and c. The order between
							// types follows HashMap iteration, which is not tied to insertion
							// order.
							List<ChatMessageMessageListItem> firstOfEachType = new ArrayList<ChatMessageMessageListItem>();
							Iterator<ChatMessageType> iterator = maps.keySet().iterator();
							while (iterator.hasNext()) {
								ChatMessageType type = iterator.next();
								firstOfEachType.add(maps.get(type).get(0));
							}
							result.set(0, firstOfEachType);
						} else {
							result.set(0, null);
						}
						latch.countDown();
					}

					@Override
					public void onError(ErrorCode errorCode) {
						result.set(0, null);
						latch.countDown();
					}
				});

		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result.get(0);
	}

	/**
	 * Reads the 20 newest messages of the item's conversation, blocking until the client answers;
	 * the count is fixed. Returns null on error, on interruption, or when nothing is stored.
	 */
	public List<ChatMessageEntityItem> readMessageLatest(
			ChatMessageEntityItem chatMessageEntityItem) {
		final CountDownLatch latch = new CountDownLatch(1);
		final List<List<ChatMessageEntityItem>> result = new ArrayList<List<ChatMessageEntityItem>>();
		result.add(null);
		RongIMClient.getInstance().getLatestMessages(
				getConversationTypeByChatMessage(chatMessageEntityItem
						.getMessageEntity()),
				getTargetId(chatMessageEntityItem), 20,
				new ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {
						result.set(0, rongYunMessageToEntityItem(messages));
						latch.countDown();
						Log.e(TAG,"readMessageLatestsuccess");
					}

					@Override
					public void onError(ErrorCode errorCode) {
						Log.e(TAG,"readMessageLatestError");
						result.set(0, null);
						latch.countDown();
					}
				});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result.get(0);
	}

	// 将所有未读改变为已读， 通过targetId
	public void setAllUnreadMessagesToReadStatus(ChatMessageEntityItem item) {
		// Marks the unread messages in the item's conversation as read in the client store; the
		// result is only logged.
		synchronized (Lock) {
			RongIMClient.getInstance().clearMessagesUnreadStatus(
					getConversationTypeByChatMessage(item.getMessageEntity()),
					getTargetId(item), new ResultCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean result) {
							Log.e(TAG,"sendUnreadToReadSuccess");
						}

						@Override
						public void onError(ErrorCode errorCode) {
							Log.e(TAG,"sendUnreadToReadFailed");
						}
					});
		}
	}

	/**
	 * Converts client messages to entity items, skipping any whose content is not a TextMessage.
	 * Group messages with an extra take direction, create time and status from the JSON written by
	 * writeOutGoingGroupMessageWithStauts; the rest use the client's own direction and sent
	 * status. Returns null for a null or empty list, and also if a step outside the inner JSON
	 * block throws, discarding the items already built.
	 */
	public List<ChatMessageEntityItem> rongYunMessageToEntityItem(
			List<Message> messages) {
		try {
			if (messages == null || messages.size() <= 0) {
				
				Log.e(TAG, "message before is null");
				return null;
			}
			
			Log.e(TAG, "message before size:" + messages.size());
			List<ChatMessageEntityItem> items = new ArrayList<ChatMessageEntityItem>();
			for (Message message : messages) {
				ChatMessageEntityItem item = new ChatMessageEntityItem();
				if (message.getContent() instanceof TextMessage) {
					TextMessage textMessage = (TextMessage) message
							.getContent();
					ChatMessage chatMessage = ChatAPI_RongYun.getInstance()
							.MessageToChatMessage(message);
					// If the JSON handling throws partway, the item falls through to the
					// client-field path below, possibly with some fields already set from the
					// extra.
					if (chatMessage instanceof GroupChatMessage
							&& textMessage.getExtra() != null) {
						try {
							JSONObject json = new JSONObject(textMessage.getExtra());
							// Direction 1 counts as outgoing and any other value, including a
							// missing key for which optInt returns 0, as incoming; the check has
							// to agree with MessageDirection.SEND.getValue(), which the writer
							// stores.
							if (json.optInt("direction") == 1) {
								item.setMessageDirection(MESSAGE_DIRECTION.OUTGOING);
								chatMessage.setCreateTime(message
										.getSentTime());

							} else {
								item.setMessageDirection(MESSAGE_DIRECTION.INCOMING);
								chatMessage.setCreateTime(message
										.getReceivedTime());
							}
							// The codes 20, 10 and 30 have to agree with the SentStatus values the
							// writer stores; any other code leaves the item's status unset.
							int status = json
									.optInt("status");
							if (status == 20) {
								item.setMessageStatus(MESSAGE_STATUS.FAILED);
							} else if (status == 10) {
								item.setMessageStatus(MESSAGE_STATUS.SENDING);
							} else if (status == 30) {
								item.setMessageStatus(MESSAGE_STATUS.SUCCESS);
							}
							
							item.setItemId(message.getMessageId()+"");
							item.setMessageEntity(chatMessage);
							item.setParticipantId(getParticipantId(item));
							items.add(item);
							continue;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// A direction other than SEND or RECEIVE leaves direction unset and the create
					// time unchanged; getParticipantId then uses the recipient for private
					// messages.
					switch (message.getMessageDirection()) {
					case SEND:
						item.setMessageDirection(MESSAGE_DIRECTION.OUTGOING);
						chatMessage.setCreateTime(message.getSentTime());
						break;
					case RECEIVE:
						item.setMessageDirection(MESSAGE_DIRECTION.INCOMING);
						chatMessage.setCreateTime(message.getReceivedTime());
						break;
					default:
						break;
					}
					// Received-but-unread messages map to UNREAD and DESTROYED to UNKNOWN.
					switch (message.getSentStatus()) {
					case SENDING:
						item.setMessageStatus(MESSAGE_STATUS.SENDING);
						break;
					case FAILED:
						item.setMessageStatus(MESSAGE_STATUS.FAILED);
						break;
					case SENT:
						item.setMessageStatus(MESSAGE_STATUS.SUCCESS);
						break;
					case RECEIVED:
						item.setMessageStatus(MESSAGE_STATUS.UNREAD);
						break;
					case READ:
						item.setMessageStatus(MESSAGE_STATUS.READ);
						break;
					case DESTROYED:
						item.setMessageStatus(MESSAGE_STATUS.UNKNOWN);
						break;
					}

					item.setItemId(message.getMessageId()+"");
					item.setMessageEntity(chatMessage);
					item.setParticipantId(getParticipantId(item));
					items.add(item);

				} else {
					continue;
				}
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 将融云会话转换为我们的数据结构listitem
	public List<ChatMessageMessageListItem> rongYunConversationToListItem(
			List<Conversation> conversations, boolean isNeedRoomMessageTop) {
		// Builds one chat-list row per conversation whose latest message is a TextMessage; a
		// conversation whose conversion throws is skipped and the rest still convert. ROOM_MESSAGE
		// rows are then moved to the front and, when isNeedRoomMessageTop is set and none exists,
		// a placeholder room row is prepended. A null or empty input yields a list holding only
		// the placeholder, whatever the flag.
		List<ChatMessageMessageListItem> returnItems = new ArrayList<ChatMessageMessageListItem>();

		if (conversations != null && conversations.size() > 0) {
			List<ChatMessageMessageListItem> items = new ArrayList<ChatMessageMessageListItem>();
			RongBaseContentBody body;
			for (Conversation conversation : conversations) {
				try {
					ChatMessageMessageListItem item = new ChatMessageMessageListItem();
					item.setMessageId(conversation.getLatestMessageId() + "");
					if (conversation.getLatestMessage() instanceof TextMessage) {
						TextMessage message = (TextMessage) conversation
								.getLatestMessage();
						body = RongMessageUtils.rongContentFromJson(message
								.getContent());
						// The row type comes from the source field of the parsed JSON body; a
						// source not listed here leaves the row's message type unset.
						switch (ChatMessageType.fromInt(body.getSource())) {
						case GROUP_MESSAGE:
							item.setMessageType(ChatMessageType.GROUP_MESSAGE);
							break;
						case SYSTEM_MESSAGE:
							item.setMessageType(ChatMessageType.SYSTEM_MESSAGE);
							break;
						case PERSONAL_MESSAGE:
							item.setMessageType(ChatMessageType.PERSONAL_MESSAGE);
							break;
						case USER_EVENT_MESSAGE:
							item.setMessageType(ChatMessageType.USER_EVENT_MESSAGE);
							break;
						case ROOM_MESSAGE:
							item.setMessageType(ChatMessageType.ROOM_MESSAGE);
							break;
						case TVBOX_MESSAGE:
							item.setMessageType(ChatMessageType.TVBOX_MESSAGE);
							break;
						case LIVE_BROADCAST_MESSAGE:
							item.setMessageType(ChatMessageType.LIVE_BROADCAST_MESSAGE);
							break;
						}
						ChatMessageEntityItem entityItem = new ChatMessageEntityItem();
						// Read state comes from the conversation's received status; an unread
						// latest message makes the entity UNREAD.
						if (conversation.getReceivedStatus().isRead()) {
							entityItem.setMessageStatus(MESSAGE_STATUS.READ);
						} else {
							entityItem.setMessageStatus(MESSAGE_STATUS.UNREAD);
						}

						// A minimal Message carrying only target id, content and id is built so
						// MessageToChatMessage can be reused.
						Message chatMessage = new Message();
						chatMessage.setTargetId(conversation.getTargetId());
						chatMessage.setContent(conversation.getLatestMessage());
						chatMessage.setMessageId(conversation
								.getLatestMessageId());

						ChatMessage msg = ChatAPI_RongYun.getInstance()
								.MessageToChatMessage(chatMessage);
						// A sender equal to the message's recipient marks the row incoming and
						// timed by received time; otherwise it is outgoing, timed by sent time,
						// and given the latest message's user info as JSON.
						if (conversation.getSenderUserId().equals(
								msg.getToUserId())) {
							entityItem
									.setMessageDirection(MESSAGE_DIRECTION.INCOMING);
							item.setLastModifyTime(conversation
									.getReceivedTime());
						} else {
							entityItem
									.setMessageDirection(MESSAGE_DIRECTION.OUTGOING);
							item.setLastModifyTime(conversation.getSentTime());
							entityItem.setUserInfo(getJsonUserInfo(message
									.getUserInfo()));

						}
						// The create time mirrors the row's last-modify time, so the branch above
						// decides both.
						msg.setCreateTime(item.getLastModifyTime());
						entityItem.setMessageEntity(msg);
						entityItem.setParticipantId(getParticipantId(entityItem));
						item.setEntityItem(entityItem);
						item.setParticipantId(entityItem.getParticipantId());

						item.setUnreadMessageCount(conversation
								.getUnreadMessageCount());

						items.add(item);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			boolean isRoomHuiZhi = false;

			// Each ROOM_MESSAGE row is inserted at index 0, so room rows end up first in reverse
			// input order; e.g. P1, R1, P2, R2 becomes R2, R1, P1, P2.
			if (items.size() > 0) {
				for (ChatMessageMessageListItem item : items) {
					if (item.getMessageType() == ChatMessageType.ROOM_MESSAGE) {
						isRoomHuiZhi = true;
						returnItems.add(0, item);
					} else {
						returnItems.add(item);
					}
				}

			}
			// The placeholder is added only when no real room row exists, so at most one room row
			// is synthetic.
			if (!isRoomHuiZhi && isNeedRoomMessageTop) {
				returnItems.add(0, addRoomMessageTop());
			}
		} else {
			returnItems.add(addRoomMessageTop());
		}
		return returnItems;
	}

	/**
	 * Serialises user info to JSON with uid, nickName and headImgPath. Returns null for null input
	 * or when a value fails, e.g. a null portrait URI throws on toString and is caught.
	 */
	public String getJsonUserInfo(UserInfo userInfo) {
		JSONObject jsonObject;
		try {
			if (userInfo != null) {
				jsonObject = new JSONObject();
				jsonObject.put("uid", userInfo.getUserId());
				jsonObject.put("nickName", userInfo.getName());
				jsonObject.put("headImgPath", userInfo.getPortraitUri()
						.toString());
				return jsonObject.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the synthetic room row pinned at the top of the list: participant "public", zero
	 * unread, marked on top, stamped with the current time. It is rebuilt on each call, so its
	 * time changes every time the list is built.
	 */
	public ChatMessageMessageListItem addRoomMessageTop() {
		RoomChatMessage roomChatMessage = new RoomChatMessage();
		roomChatMessage.setFromUserId("");
		roomChatMessage.setToUserId("public");
		roomChatMessage.setSubject("");
		roomChatMessage.setBody("");
		roomChatMessage.setFromUserNickName("");
		roomChatMessage.setFromUserHeadImgPath("");
		roomChatMessage.setOnTop(true);

		ChatMessageEntityItem entityItem = new ChatMessageEntityItem();
		entityItem.setMessageEntity(roomChatMessage);
		entityItem.setMessageDirection(MESSAGE_DIRECTION.OUTGOING);
		entityItem.setMessageStatus(MESSAGE_STATUS.SENDING);
		entityItem.setParticipantId("public");

		ChatMessageMessageListItem item = new ChatMessageMessageListItem();
		item.setEntityItem(entityItem);
		item.setLastModifyTime(System.currentTimeMillis());
		item.setParticipantId("public");
		item.setUnreadMessageCount(0);
		item.setMessageType(ChatMessageType.ROOM_MESSAGE);
		return item;
	}

	/**
	 * Derives the id that groups messages into one conversation on the app side. Room messages use
	 * their room id, falling back to "public" when it is null or empty; group and live-broadcast
	 * messages use the group id; user-event and system messages use a prefix plus their display
	 * category type; other messages use the sender if incoming and the recipient otherwise,
	 * including when direction is unset.
	 */
	public static String getParticipantId(ChatMessageEntityItem item) {
		String message_targetId = null;
		ChatMessage message = item.getMessageEntity();
		MESSAGE_DIRECTION direction = item.getMessageDirection();
		if (message instanceof RoomChatMessage) {
			message_targetId = ((RoomChatMessage) message).getRoomId();
			if (message_targetId == null || message_targetId.length() == 0)
				message_targetId = "public";
		} else if (message instanceof GroupChatMessage) {
			message_targetId = ((GroupChatMessage) message).getGroupId();
		} else if (message instanceof LiveBroadcastMessage) {
			message_targetId = ((LiveBroadcastMessage) message).getGroupId();
		} else if (message instanceof UserEventMessage) {
			// The prefixes keep user-event and system ids apart even when their category types are
			// equal.
			message_targetId = "user_" + message.getMessageCategory().getType();
		} else if (message instanceof SystemMessage) {
			message_targetId = "system_" + message.getMessageCategory().getType();
		} else if (direction == MESSAGE_DIRECTION.INCOMING) {
			message_targetId = message.getFromUserId();
		} else {
			message_targetId = message.getToUserId();
		}

		return message_targetId;
	}

	/**
	 * Resolves the client target id for the item's conversation. Unlike getParticipantId, every
	 * room message maps to "public" whatever its room id, and user-event and system messages fall
	 * to sender or recipient by direction; e.g. an incoming SystemMessage targets its fromUserId.
	 */
	public String getTargetId(ChatMessageEntityItem item) {
		ChatMessage message = item.getMessageEntity();
		MESSAGE_DIRECTION direction = item.getMessageDirection();
		String message_targetId;
		if (message instanceof RoomChatMessage) {
			message_targetId = "public";
		} else if (message instanceof GroupChatMessage) {
			message_targetId = ((GroupChatMessage) message).getGroupId();
		} else if (message instanceof LiveBroadcastMessage) {
			message_targetId = ((LiveBroadcastMessage) message).getGroupId();
		} else {
			if (direction == MESSAGE_DIRECTION.INCOMING) {
				message_targetId = message.getFromUserId();
			} else {
				message_targetId = message.getToUserId();
			}
		}
		return message_targetId;
	}

	/**
	 * Always returns 0 without querying the client.
	 */
	public int getUnreadGroupHallMsgCount() {
		return 0;
	}

}
