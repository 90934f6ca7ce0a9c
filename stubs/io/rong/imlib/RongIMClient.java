// Stand-in for the RongCloud IM SDK (io.rong.imlib.RongIMClient); the IM SDK and the IM server can't be had here.
// It works in-process: connect() accepts the tokens the app's server stand-in issues for msg/user/getToken
// ("token-" + msgUserId), sendMessage() hands out a message id and reports it sent, and pushFromServer()
// hands the app a message as the IM server would push it. Callbacks come on the main looper, as in the SDK.
// The SDK's local message store is kept in memory, per user. A private message sent to another user lands in
// that user's store as received and unread, and reaches that user's receive listener when that user connects
// (the IM server's offline messages).
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RongIMClient {

    private static final String TOKEN_PREFIX = "token-";

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<String, Class<? extends MessageContent>>();
    private static final Map<String, List<Message>> stores = new HashMap<String, List<Message>>();
    private static final Map<String, List<Message>> offline = new HashMap<String, List<Message>>();
    private static Context context;
    private static OnReceiveMessageListener receiveMessageListener;
    private static ConnectionStatusListener connectionStatusListener;
    private static String currentUserId;
    private static int lastMessageId;

    public enum ErrorCode {
        RC_NET_UNAVAILABLE, PARAMETER_ERROR
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode e);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    private RongIMClient() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        synchronized (messageTypes) {
            messageTypes.put(TextMessage.class.getAnnotation(MessageTag.class).value(), TextMessage.class);
        }
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** 记下消息类的 objectName，收到消息时按它还原内容 */
    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        synchronized (messageTypes) {
            messageTypes.put(tag.value(), type);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /** 用 token 连接；token 为 "token-" + 用户 id，成功时回调该用户 id */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
            fireStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return INSTANCE;
        }
        final String userId = token.substring(TOKEN_PREFIX.length());
        final List<Message> pending;
        synchronized (stores) {
            currentUserId = userId;
            pending = offline.remove(userId);
        }
        fireStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        fireStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
        });
        for (int i = 0; pending != null && i < pending.size(); i++) {
            receive(pending.get(i), pending.size() - 1 - i);
        }
        return INSTANCE;
    }

    public void logout() {
        disconnect();
    }

    public void disconnect() {
        boolean wasConnected;
        synchronized (stores) {
            wasConnected = currentUserId != null;
            currentUserId = null;
        }
        if (wasConnected) {
            fireStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    /** 发送消息：给出消息 id，回调已发送 */
    public void sendMessage(ConversationType type, String targetId, MessageContent content, String pushContent, String pushData,
            final SendMessageCallback callback, final ResultCallback<Message> resultCallback) {
        final Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setContent(content);
        message.setObjectName(objectNameOf(content));
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        message.setUId(UUID.randomUUID().toString());
        final boolean ok;
        synchronized (stores) {
            ok = currentUserId != null && type != null && targetId != null && content != null;
            message.setSenderUserId(currentUserId);
            message.setMessageId(++lastMessageId);
            if (currentUserId != null) {
                store().add(message);
            }
            if (ok && type == ConversationType.PRIVATE && !targetId.equals(currentUserId)) {
                deliver(targetId, message);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
                message.setSentStatus(ok ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
                if (callback != null) {
                    if (ok) {
                        callback.onSuccess(message.getMessageId());
                    } else {
                        callback.onError(message.getMessageId(), currentUserId == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.PARAMETER_ERROR);
                    }
                }
            }
        });
    }

    /**
     * 服务器推送：把一条消息像融云服务器下发那样交给接收监听（主线程）。
     * 内容经 encode() 与注册类的 (byte[]) 构造方法还原。
     */
    public static Message pushFromServer(ConversationType type, String targetId, String senderUserId, MessageContent content) {
        return pushFromServer(type, targetId, senderUserId, objectNameOf(content), content.encode());
    }

    public static Message pushFromServer(ConversationType type, String targetId, String senderUserId, String objectName, byte[] data) {
        final Message message = received(type, targetId, senderUserId, objectName, data, System.currentTimeMillis(), UUID.randomUUID().toString());
        synchronized (stores) {
            message.setMessageId(++lastMessageId);
            if (currentUserId != null) {
                store().add(message);
            }
        }
        receive(message, 0);
        return message;
    }

    /** 单聊消息到对方：存进对方的库（收到、未读），等对方连接时下发 */
    private static void deliver(String userId, Message sent) {
        Message message = received(sent.getConversationType(), sent.getSenderUserId(), sent.getSenderUserId(), sent.getObjectName(),
                sent.getContent().encode(), sent.getSentTime(), sent.getUId());
        message.setMessageId(++lastMessageId);
        store(userId).add(message);
        List<Message> list = offline.get(userId);
        if (list == null) {
            list = new ArrayList<Message>();
            offline.put(userId, list);
        }
        list.add(message);
    }

    /** 收到的一条消息：内容经 encode() 与注册类的 (byte[]) 构造方法还原；单聊的会话对象是发送者 */
    private static Message received(ConversationType type, String targetId, String senderUserId, String objectName, byte[] data,
            long sentTime, String uId) {
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setSenderUserId(senderUserId);
        message.setObjectName(objectName);
        message.setContent(decode(objectName, data));
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.RECEIVED);
        message.setSentTime(sentTime);
        message.setReceivedTime(System.currentTimeMillis());
        message.setUId(uId);
        return message;
    }

    private static void receive(final Message message, final int left) {
        post(new Runnable() {
            @Override
            public void run() {
                if (receiveMessageListener != null) {
                    receiveMessageListener.onReceived(message, left);
                }
            }
        });
    }

    // ---- 本地消息存储（SDK 的本地库） ----

    public void insertMessage(ConversationType type, String targetId, String senderUserId, MessageContent content,
            final ResultCallback<Message> callback) {
        final Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setSenderUserId(senderUserId);
        message.setContent(content);
        message.setObjectName(objectNameOf(content));
        message.setSentTime(System.currentTimeMillis());
        message.setReceivedTime(System.currentTimeMillis());
        synchronized (stores) {
            boolean self = senderUserId != null && senderUserId.equals(currentUserId);
            message.setMessageDirection(self ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            message.setSentStatus(self ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
            message.setReceivedStatus(new Message.ReceivedStatus(self));
            message.setMessageId(++lastMessageId);
            store().add(message);
        }
        success(callback, message);
    }

    public void getMessage(int messageId, ResultCallback<Message> callback) {
        Message found = null;
        synchronized (stores) {
            for (Message m : store()) {
                if (m.getMessageId() == messageId) {
                    found = m;
                }
            }
        }
        success(callback, found);
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, ConversationType... types) {
        Map<String, Conversation> map = new LinkedHashMap<String, Conversation>();
        synchronized (stores) {
            List<ConversationType> wanted = Arrays.asList(types);
            for (Message m : store()) {
                if (!wanted.isEmpty() && !wanted.contains(m.getConversationType())) {
                    continue;
                }
                String key = m.getConversationType() + "/" + m.getTargetId();
                Conversation c = map.remove(key);
                int unread = c == null ? 0 : c.getUnreadMessageCount();
                if (c == null || m.getSentTime() >= c.getSentTime()) {
                    c = new Conversation();
                    c.setConversationType(m.getConversationType());
                    c.setTargetId(m.getTargetId());
                    c.setSenderUserId(m.getSenderUserId());
                    c.setObjectName(m.getObjectName());
                    c.setLatestMessage(m.getContent());
                    c.setLatestMessageId(m.getMessageId());
                    c.setSentTime(m.getSentTime());
                    c.setReceivedTime(m.getReceivedTime());
                    c.setSentStatus(m.getSentStatus());
                    c.setReceivedStatus(m.getReceivedStatus());
                }
                if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()) {
                    unread++;
                }
                c.setUnreadMessageCount(unread);
                map.put(key, c);
            }
        }
        List<Conversation> list = new ArrayList<Conversation>(map.values());
        java.util.Collections.reverse(list);
        success(callback, list);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean removed = false;
        synchronized (stores) {
            for (int id : messageIds) {
                for (int i = store().size() - 1; i >= 0; i--) {
                    if (store().get(i).getMessageId() == id) {
                        store().remove(i);
                        removed = true;
                    }
                }
            }
        }
        success(callback, removed);
    }

    public void clearMessages(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (stores) {
            store().removeAll(conversation(type, targetId));
        }
        success(callback, true);
    }

    /** 比 oldestMessageId 更早的消息，新的在前；oldestMessageId 为 -1 时从最新一条开始 */
    public void getHistoryMessages(ConversationType type, String targetId, int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<Message>();
        synchronized (stores) {
            List<Message> list = conversation(type, targetId);
            for (int i = list.size() - 1; i >= 0 && result.size() < count; i--) {
                if (oldestMessageId < 0 || list.get(i).getMessageId() < oldestMessageId) {
                    result.add(list.get(i));
                }
            }
        }
        success(callback, result);
    }

    public void getLatestMessages(ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    public void clearMessagesUnreadStatus(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (stores) {
            for (Message m : conversation(type, targetId)) {
                m.getReceivedStatus().setRead();
            }
        }
        success(callback, true);
    }

    // ---- 内部 ----

    private static List<Message> store() {
        return store(currentUserId == null ? "" : currentUserId);
    }

    private static List<Message> store(String key) {
        List<Message> list = stores.get(key);
        if (list == null) {
            list = new ArrayList<Message>();
            stores.put(key, list);
        }
        return list;
    }

    private static List<Message> conversation(ConversationType type, String targetId) {
        List<Message> list = new ArrayList<Message>();
        for (Message m : store()) {
            if (m.getConversationType() == type && targetId != null && targetId.equals(m.getTargetId())) {
                list.add(m);
            }
        }
        return list;
    }

    private static String objectNameOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    private static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (messageTypes) {
            type = messageTypes.get(objectName);
        }
        if (type == null) {
            throw new IllegalArgumentException("message type not registered: " + objectName);
        }
        try {
            Constructor<? extends MessageContent> constructor = type.getConstructor(byte[].class);
            return constructor.newInstance((Object) data);
        } catch (Exception e) {
            throw new IllegalArgumentException("can't decode " + objectName, e);
        }
    }

    private static void fireStatus(final ConnectionStatusListener.ConnectionStatus status) {
        post(new Runnable() {
            @Override
            public void run() {
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(status);
                }
            }
        });
    }

    private static <T> void success(final ResultCallback<T> callback, final T result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
