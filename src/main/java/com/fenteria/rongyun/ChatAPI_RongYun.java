package com.fenteria.rongyun;

import com.fenteria.lib.chat.ChatAPI;
import com.fenteria.lib.chat.connection.IChatConnection;
import com.fenteria.lib.chat.connection.IOutgoingMessageWorker;
import com.fenteria.lib.chat.exception.ChatLibException;
import com.fenteria.lib.chat.exception.ErrorCodeDef;
import com.fenteria.lib.chat.manager.AdminManager;
import com.fenteria.lib.chat.manager.GroupChatManager;
import com.fenteria.lib.chat.manager.LiveBroadcastChatManager;
import com.fenteria.lib.chat.manager.P2PChatManager;
import com.fenteria.lib.chat.manager.RoomChatManager;
import com.fenteria.lib.chat.manager.TVBoxChatManager;
import com.fenteria.lib.chat.message.ChatMessage;
import com.fenteria.lib.chat.message.GroupChatMessage;
import com.fenteria.lib.chat.message.LiveBroadcastMessage;
import com.fenteria.lib.chat.message.P2PChatMessage;
import com.fenteria.lib.chat.message.RoomChatMessage;
import com.fenteria.lib.chat.message.SystemMessage;
import com.fenteria.lib.chat.message.TVBoxMessage;
import com.fenteria.lib.chat.message.UserEventMessage;
import com.fenteria.rong.message.RongBaseContentBody;
import com.fenteria.rong.message.RongMessage;
import com.fenteria.rong.message.RongMessageUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基于融云的消息接口：用融云 token 连接登录，消息内容以 JSON 放在融云文本消息里收发
 */
public class ChatAPI_RongYun extends ChatAPI {

    private static ChatAPI_RongYun instance;

    protected String token = null;

    protected ChatAPI_RongYun() {
        this.connection = new RongYunConnection();
    }

    public static synchronized ChatAPI_RongYun getInstance() {
        if (instance == null) {
            instance = new ChatAPI_RongYun();
        }
        return instance;
    }

    /** 子类的单例同时作为融云接口的实例 */
    protected static synchronized void setInstance(ChatAPI_RongYun api) {
        instance = api;
    }

    /**
     * 用融云 token 连接并登录，成功后 getLoginUserId() 为 token 对应的用户
     */
    public void connect(String token) throws Exception {
        this.token = token;
        connect();
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public void logout() throws Exception {
        super.logout();
        this.token = null;
    }

    @Override
    public void sendMessage(ChatMessage message) throws ChatLibException {
        if (null == this.loginUserId) {
            throw new ChatLibException(ErrorCodeDef.MESSAGE_NOT_LOGIN, "Not login");
        }
        this.connection.getOutgoingMessageWorker().sendMessage(message);
    }

    @Override
    protected boolean setupManagers() {
        p2pChatManager = new P2PChatManager(connection);
        roomChatManager = new RoomChatManager(connection);
        groupChatManager = new GroupChatManager(connection);
        adminManager = new AdminManager(connection);
        tvboxManager = new TVBoxChatManager(connection);
        liveBroadcastManager = new LiveBroadcastChatManager(connection);
        return true;
    }

    @Override
    protected void teardownManagers() {
        p2pChatManager = null;
        roomChatManager = null;
        groupChatManager = null;
        adminManager = null;
        tvboxManager = null;
        liveBroadcastManager = null;
    }

    /**
     * 融云消息转为本地消息（只认内容为 JSON 的融云文本消息，其他返回 null）
     */
    public ChatMessage MessageToChatMessage(Message message) {
        if (!(message.getContent() instanceof TextMessage)) {
            return null;
        }
        RongBaseContentBody content = RongMessageUtils
                .rongContentFromJson(((TextMessage) message.getContent()).getContent());
        if (content == null) {
            return null;
        }
        RongMessage rongMessage = new RongMessage();
        rongMessage.setFromUserId(message.getSenderUserId());
        List<String> toUserIds = new ArrayList<String>();
        if (message.getTargetId() != null) {
            toUserIds.add(message.getTargetId());
        }
        rongMessage.setToUserIds(toUserIds);
        rongMessage.setContent(content);

        ChatMessage chatMessage = RongMessageUtils.buildChatMessageByRongContent(rongMessage);
        if (chatMessage == null) {
            return null;
        }
        chatMessage.setRongMessageId(String.valueOf(message.getMessageId()));
        chatMessage.setCreateTime(message.getSentTime());
        return chatMessage;
    }

    /**
     * 收到融云消息：转为本地消息，存储并通知对应的监听
     */
    protected void onReceiveRongMessage(Message message) {
        ChatMessage chatMessage = MessageToChatMessage(message);
        if (chatMessage == null) {
            logger.info("ignore rong message {}", message.getObjectName());
            return;
        }
        if (message.getConversationType() == ConversationType.PRIVATE
                || message.getConversationType() == ConversationType.SYSTEM) {
            chatMessage.setToUserId(this.loginUserId);
        }
        if (chatMessage instanceof P2PChatMessage) {
            onReceiveMessage((P2PChatMessage) chatMessage);
        } else if (chatMessage instanceof UserEventMessage) {
            onReceiveMessage((UserEventMessage) chatMessage);
        } else if (chatMessage instanceof SystemMessage) {
            onReceiveMessage((SystemMessage) chatMessage);
        } else if (chatMessage instanceof GroupChatMessage) {
            onReceiveMessage((GroupChatMessage) chatMessage);
        } else if (chatMessage instanceof RoomChatMessage) {
            onReceiveMessage((RoomChatMessage) chatMessage);
        } else if (chatMessage instanceof TVBoxMessage) {
            onReceiveMessage((TVBoxMessage) chatMessage);
        } else if (chatMessage instanceof LiveBroadcastMessage) {
            onReceiveMessage((LiveBroadcastMessage) chatMessage);
        }
    }

    /** 融云会话对象：聊天室为房间，群组/直播为群 id，其余为各接收者 */
    private List<String> getTargetIds(ChatMessage message, RongMessage rongMessage) {
        List<String> targets = new ArrayList<String>();
        if (message instanceof RoomChatMessage) {
            String roomId = ((RoomChatMessage) message).getRoomId();
            targets.add(roomId == null || roomId.length() == 0 ? "public" : roomId);
        } else if (message instanceof GroupChatMessage) {
            targets.add(((GroupChatMessage) message).getGroupId());
        } else if (message instanceof LiveBroadcastMessage) {
            targets.add(((LiveBroadcastMessage) message).getGroupId());
        } else {
            targets.addAll(rongMessage.getToUserIds());
            List<String> receivers = null;
            if (message instanceof SystemMessage) {
                receivers = ((SystemMessage) message).getReceivers();
            } else if (message instanceof TVBoxMessage) {
                receivers = ((TVBoxMessage) message).getReceivers();
            }
            if (receivers != null) {
                for (String receiver : receivers) {
                    if (!targets.contains(receiver)) {
                        targets.add(receiver);
                    }
                }
            }
        }
        return targets;
    }

    /**
     * 融云连接：token 即登录凭证；同时是发出消息的工作者
     */
    private class RongYunConnection implements IChatConnection, IOutgoingMessageWorker {

        private volatile boolean stopped = false;

        @Override
        public void connect() throws ChatLibException {
            if (token == null || token.length() == 0) {
                throw new ChatLibException(ErrorCodeDef.MESSAGE_NOT_LOGIN, "No token");
            }
            stopped = false;
            RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
                @Override
                public void onChanged(ConnectionStatus status) {
                    try {
                        switch (status) {
                        case CONNECTED:
                            onConnected();
                            break;
                        case CONNECTING:
                            onReconnect();
                            break;
                        case KICKED_OFFLINE_BY_OTHER_CLIENT:
                            onKicked();
                            break;
                        default:
                            onDisconnected();
                            break;
                        }
                    } catch (Exception e) {
                        logger.error("connection listener failed on " + status, e);
                    }
                }
            });
            RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                @Override
                public boolean onReceived(Message message, int left) {
                    onReceiveRongMessage(message);
                    return false;
                }
            });
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {
                    loginUserId = userId;
                    try {
                        onLogin();
                    } catch (Exception e) {
                        logger.error("login listener failed", e);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    logger.error("connect failed: {}", e);
                }

                @Override
                public void onTokenIncorrect() {
                    logger.error("token incorrect");
                }
            });
        }

        @Override
        public void login(String userId, String password, String agent) throws ChatLibException {
            token = password;
            connect();
        }

        @Override
        public void logout() throws ChatLibException {
            RongIMClient.getInstance().logout();
        }

        @Override
        public void disconnect(boolean receivePush) throws ChatLibException {
            RongIMClient.getInstance().disconnect();
        }

        @Override
        public IOutgoingMessageWorker getOutgoingMessageWorker() {
            return this;
        }

        @Override
        public void sendMessage(final ChatMessage message) {
            RongMessage rongMessage = RongMessageUtils.buildRongContentByChatMessage(message);
            List<String> targets = getTargetIds(message, rongMessage);
            if (stopped || targets.isEmpty()) {
                onSendMessageFailed(message);
                return;
            }
            ConversationType type = ChatMessageStorageRongYun.getInstance().getConversationTypeByChatMessage(message);
            String json = RongMessageUtils.rongContentToJson(rongMessage.getContent());
            final AtomicInteger left = new AtomicInteger(targets.size());
            final AtomicBoolean failed = new AtomicBoolean(false);
            for (String target : targets) {
                RongIMClient.getInstance().sendMessage(type, target, TextMessage.obtain(json), message.getSubject(), null,
                        new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer messageId) {
                                message.setRongMessageId(String.valueOf(messageId));
                                done();
                            }

                            @Override
                            public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                                failed.set(true);
                                done();
                            }

                            private void done() {
                                if (left.decrementAndGet() == 0) {
                                    if (failed.get()) {
                                        onSendMessageFailed(message);
                                    } else {
                                        onSendMessageSuccess(message);
                                    }
                                }
                            }
                        }, null);
            }
        }

        @Override
        public void stopWorker() throws ChatLibException {
            stopped = true;
        }
    }
}
