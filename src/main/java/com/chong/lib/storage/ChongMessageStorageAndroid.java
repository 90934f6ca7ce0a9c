package com.chong.lib.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chong.message.ChongBaseMessage;
import com.chong.message.ChongChatMessage;

import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message.MessageDirection;
import io.rong.imlib.model.Message.SentStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息本地存储：每个用户一个 SQLite 库（"Messages"+playerId），
 * 同名库在进程内共用一个连接，可在多个线程里用
 */
public class ChongMessageStorageAndroid {
	private static final String TABLE = "messages";
	private static final String UNREAD = "direction = " + MessageDirection.RECEIVE.getValue()
			+ " AND status = " + SentStatus.RECEIVED.getValue();
	private static final Map<String, DbHelper> helpers = new HashMap<String, DbHelper>();

	private final DbHelper helper;

	public ChongMessageStorageAndroid(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		synchronized (helpers) {
			DbHelper h = helpers.get(path);
			if (h == null) {
				h = new DbHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context, dbName);
				helpers.put(path, h);
			}
			helper = h;
		}
	}

	/** 写入收到的消息 */
	public boolean writeIncomingMessage(ChongChatMessage message) {
		if (message.getDirection() == null) {
			message.setDirection(MessageDirection.RECEIVE);
		}
		if (message.getMessageStatus() == null) {
			message.setMessageStatus(SentStatus.RECEIVED);
		}
		return write(message);
	}

	/** 写入发出的消息 */
	public boolean writeOutgoingMessage(ChongChatMessage message) {
		if (message.getDirection() == null) {
			message.setDirection(MessageDirection.SEND);
		}
		if (message.getMessageStatus() == null) {
			message.setMessageStatus(SentStatus.SENDING);
		}
		return write(message);
	}

	/** 更新消息状态（发送中/已发送/失败…） */
	public void updateMessageStatus(String messageId, SentStatus status) {
		ContentValues values = new ContentValues();
		values.put("status", status.getValue());
		helper.getWritableDatabase().update(TABLE, values, "message_id = ?", new String[] { messageId });
	}

	/** 读一个会话的消息，新的在前，跳过 start 条，最多 count 条 */
	public List<ChongChatMessage> readMessagesByIndexReversed(int start, int count, String participantId, ConversationType conversationType) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "participant_id = ? AND conversation_type = ?",
				new String[] { participantId, String.valueOf(conversationType.getValue()) }, null, null,
				"sent_time DESC", start + "," + count);
		return readAll(cursor);
	}

	/** 会话内收到的消息都设为已读 */
	public void setAllUnreadMessagesToReadStatus(String participantId, ConversationType conversationType) {
		ContentValues values = new ContentValues();
		values.put("status", SentStatus.READ.getValue());
		helper.getWritableDatabase().update(TABLE, values, "participant_id = ? AND conversation_type = ? AND " + UNREAD,
				new String[] { participantId, String.valueOf(conversationType.getValue()) });
	}

	/** 全部未读数 */
	public int getTotalUnreadMessageCount() {
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + UNREAD, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** 会话列表（消息列表界面用）：每个会话的最后一条消息，带该会话未读数，新的在前 */
	public List<ChongChatMessage> getMessageCategoryGroupByType() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Map<String, Integer> unread = new HashMap<String, Integer>();
		Cursor counts = db.rawQuery("SELECT participant_id, conversation_type, COUNT(*) FROM " + TABLE + " WHERE " + UNREAD
				+ " GROUP BY participant_id, conversation_type", null);
		try {
			while (counts.moveToNext()) {
				unread.put(counts.getString(0) + "/" + counts.getInt(1), counts.getInt(2));
			}
		} finally {
			counts.close();
		}
		List<ChongChatMessage> list = readAll(db.rawQuery("SELECT * FROM " + TABLE + " m WHERE _id = (SELECT _id FROM " + TABLE
				+ " WHERE participant_id = m.participant_id AND conversation_type = m.conversation_type"
				+ " ORDER BY sent_time DESC, _id DESC LIMIT 1) ORDER BY sent_time DESC", null));
		for (ChongChatMessage message : list) {
			Integer count = unread.get(message.getParticipantId() + "/" + message.getConversationType().getValue());
			message.setUnread_msg_count(count == null ? 0 : count);
		}
		return list;
	}

	private boolean write(ChongChatMessage message) {
		ContentValues values = new ContentValues();
		values.put("message_id", message.getMessageId());
		values.put("participant_id", message.getParticipantId());
		values.put("conversation_type", message.getConversationType().getValue());
		values.put("direction", message.getDirection().getValue());
		values.put("status", message.getMessageStatus().getValue());
		values.put("from_user_id", message.getFromUserId());
		values.put("target_id", message.getTargetId());
		values.put("sent_time", message.getSentTime());
		values.put("object_name", message.getObjectName());
		values.put("content", message.getMessageContent() == null ? null : message.getMessageContent().encode());
		values.put("user_info", message.getUserInfo());
		return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	private static List<ChongChatMessage> readAll(Cursor cursor) {
		List<ChongChatMessage> list = new ArrayList<ChongChatMessage>();
		try {
			while (cursor.moveToNext()) {
				byte[] data = cursor.getBlob(cursor.getColumnIndex("content"));
				ChongBaseMessage content = data == null ? null : ChongBaseMessage.obtain(cursor.getString(cursor.getColumnIndex("object_name")), data);
				if (content == null) {
					continue;
				}
				ChongChatMessage message = new ChongChatMessage();
				message.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
				message.setParticipantId(cursor.getString(cursor.getColumnIndex("participant_id")));
				message.setConversationType(ConversationType.setValue(cursor.getInt(cursor.getColumnIndex("conversation_type"))));
				message.setDirection(MessageDirection.setValue(cursor.getInt(cursor.getColumnIndex("direction"))));
				message.setMessageStatus(SentStatus.setValue(cursor.getInt(cursor.getColumnIndex("status"))));
				message.setFromUserId(cursor.getString(cursor.getColumnIndex("from_user_id")));
				message.setTargetId(cursor.getString(cursor.getColumnIndex("target_id")));
				message.setSentTime(cursor.getLong(cursor.getColumnIndex("sent_time")));
				message.setUserInfo(cursor.getString(cursor.getColumnIndex("user_info")));
				message.setMessageContent(content);
				list.add(message);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static final class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context, String name) {
			super(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id TEXT UNIQUE, participant_id TEXT,"
					+ " conversation_type INTEGER, direction INTEGER, status INTEGER, from_user_id TEXT, target_id TEXT,"
					+ " sent_time INTEGER, object_name TEXT, content BLOB, user_info TEXT)");
			db.execSQL("CREATE INDEX idx_conversation ON " + TABLE + " (participant_id, conversation_type, sent_time)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
