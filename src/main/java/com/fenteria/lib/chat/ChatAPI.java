/*
 * Wraps a chat connection, an optional message store and one manager per message kind (peer, user
 * event, system, group, room, TV box and live broadcast) behind a single send and receive surface.
 * Each send method counts the attempt, requires a logged-in user id, builds the message, stores it
 * with SENDING status and hands it to the manager for its kind. The class implements the
 * connection and manager listener interfaces, so incoming messages and send outcomes reach it: it
 * stores them, updates counters and status, and passes them on to its own listener lists, one list
 * per kind. The connection and manager fields start null and are never assigned here, so
 * subclasses must fill them, through setupManagers from init or otherwise, before any connect,
 * login or send call. The login id set by login and cleared on logout or disconnect is the only
 * state that checkLogin tests.
 */
package com.fenteria.lib.chat;

import com.fenteria.lib.chat.connection.IChatConnection;
import com.fenteria.lib.chat.connection.IChatConnectionListener;
import com.fenteria.lib.chat.exception.ChatLibException;
import com.fenteria.lib.chat.exception.ErrorCodeDef;
import com.fenteria.lib.chat.manager.AdminManager;
import com.fenteria.lib.chat.manager.GroupChatManager;
import com.fenteria.lib.chat.manager.LiveBroadcastChatManager;
import com.fenteria.lib.chat.manager.P2PChatManager;
import com.fenteria.lib.chat.manager.RoomChatManager;
import com.fenteria.lib.chat.manager.TVBoxChatManager;
import com.fenteria.lib.chat.manager.listener.IAdminManagerListener;
import com.fenteria.lib.chat.manager.listener.IGroupChatManagerListener;
import com.fenteria.lib.chat.manager.listener.ILiveBroadcastChatManagerListener;
import com.fenteria.lib.chat.manager.listener.IP2PChatManagerEventListener;
import com.fenteria.lib.chat.manager.listener.IP2PChatManagerListener;
import com.fenteria.lib.chat.manager.listener.IRoomChatManagerListener;
import com.fenteria.lib.chat.manager.listener.ITVBoxChatManagerListener;
import com.fenteria.lib.chat.message.ChatMessage;
import com.fenteria.lib.chat.message.ChatMessageCommandType;
import com.fenteria.lib.chat.message.ChatMessageDisplayCategory;
import com.fenteria.lib.chat.message.GroupChatMessage;
import com.fenteria.lib.chat.message.LiveBroadcastMessage;
import com.fenteria.lib.chat.message.P2PChatMessage;
import com.fenteria.lib.chat.message.RoomChatMessage;
import com.fenteria.lib.chat.message.SystemMessage;
import com.fenteria.lib.chat.message.TVBoxMessage;
import com.fenteria.lib.chat.message.UserEventMessage;
import com.fenteria.lib.chat.message.media.ChatMediaInfo;
import com.fenteria.lib.chat.storage.ChatMessageEntityItem;
import com.fenteria.lib.chat.storage.IChatMessageStorage;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract because subclasses supply setupManagers, teardownManagers and sendMessage and provide
 * the connection; the listener interfaces it implements let one instance take callbacks from the
 * connection and from every manager.
 */
public abstract class ChatAPI implements IChatConnectionListener,
        IP2PChatManagerListener, IP2PChatManagerEventListener,
        IGroupChatManagerListener, IAdminManagerListener,
        IRoomChatManagerListener, ITVBoxChatManagerListener,
        ILiveBroadcastChatManagerListener {

    /**
     * Static and protected, so subclasses log through the same named logger.
     */
    protected static final Logger logger = LoggerFactory
            .getLogger(ChatAPI.class);

    /**
     * Used by connect, login, logout and uninit; nothing in this class assigns it, so a subclass
     * must set it before any of those calls.
     */
    protected IChatConnection connection = null;

    /**
     * May stay null: the storage helpers below then skip status updates and reads, and report
     * every write as successful.
     */
    protected IChatMessageStorage messageStorage = null;

    /**
     * These six manager fields start null and are dereferenced directly by the send, join and
     * resend methods; the subclass setup must leave each one set before its kind of message is
     * used.
     */
    protected P2PChatManager p2pChatManager = null;

    protected RoomChatManager roomChatManager = null;

    protected GroupChatManager groupChatManager = null;

    protected AdminManager adminManager = null;

    protected TVBoxChatManager tvboxManager = null;
    
    protected LiveBroadcastChatManager liveBroadcastManager = null;

    /**
     * A non-null value is what checkLogin treats as logged in. It is set only after
     * connection.login returns without throwing, and cleared by logout, onLogout and
     * onDisconnected.
     */
    protected String loginUserId = null;

    /**
     * Kept and cleared together with loginUserId; nothing in this class reads it back.
     */
    protected String loginUserPwd = null;

    /**
     * Stored and cleared alongside the id and password; nothing in this class reads it back.
     */
    protected String loginUserAgent = null;

    /**
     * When non-null, it is passed as the category argument of every outgoing storage write; null
     * writes with no category.
     */
    protected String outgoingMessageCategory = null;

    /**
     * Atomic because sends come from callers while success, failure and receive callbacks may come
     * from other threads; incremented in onSendMessageSuccess.
     */
    protected AtomicInteger messageSuccCount = new AtomicInteger(0);

    /**
     * Incremented only in onSendMessageFailed; retries do not touch any counter.
     */
    protected AtomicInteger messageFailedCount = new AtomicInteger(0);

    /**
     * Each send method increments it before checkLogin, so attempts rejected for not being logged
     * in are still counted; resendMessage does not count.
     */
    protected AtomicInteger messageSendAttempt = new AtomicInteger(0);

    /**
     * Incremented only after an incoming message has been stored, or accepted with no storage
     * present.
     */
    protected AtomicInteger messageReceived = new AtomicInteger(0);

    /**
     * Assigns storage first, even if setup then fails, so getMessageStorage reflects the argument
     * either way; a null storage is allowed and turns persistence off.
     */
    public boolean init(IChatMessageStorage storage) {
        this.messageStorage = storage;
        // Success is whatever the subclass's setupManagers reports; false is logged and passed
        // back.
        if (!setupManagers()) {
            logger.error("setup managers failed!");
            return false;
        }
        return true;
    }

    /**
     * Order is stop outgoing worker, then disconnect, then tear down managers; if either
     * connection step throws, teardownManagers is never reached and the exception reaches the
     * caller.
     */
    public void uninit() throws Exception {
        try {
            this.connection.getOutgoingMessageWorker().stopWorker();
            this.connection.disconnect(false);
        } catch (ChatLibException e) {
            // A ChatLibException is printed and rethrown unchanged; other exceptions propagate
            // without printing.
            e.printStackTrace();
            throw e;
        }
        teardownManagers();
    }

    /**
     * Returns the storage handed to init, possibly null.
     */
    public IChatMessageStorage getMessageStorage() {
        return this.messageStorage;
    }

    public void setSaveOutgoingMessageToOneCategory(
            String outgoing_message_category) {
        // Affects only writes made after this call; passing null goes back to writing with no
        // category.
        this.outgoingMessageCategory = outgoing_message_category;
    }

    /**
     * CopyOnWriteArrayList lets a dispatch loop run while other threads add or remove listeners:
     * each loop walks the array as it was when it began, so a change made mid-dispatch applies
     * from the next event on.
     */
    private final Collection<IChatConnectionListener> chatConnectionListeners = new CopyOnWriteArrayList<IChatConnectionListener>();

    /**
     * 连接模块事件监听
     *
     * @param listener
     */
    public void addConnectionListener(IChatConnectionListener listener) {
        // Null is ignored rather than stored, so the dispatch loops never see a null element.
        if (listener == null)
            return;

        // Membership is tested with equals, so a listener equal to one already present is not
        // added twice and is called once per event.
        if (!chatConnectionListeners.contains(listener)) {
            this.chatConnectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(IChatConnectionListener listener) {
        // Removing a listener that is absent does nothing.
        this.chatConnectionListeners.remove(listener);
    }

    /**
     * Each call helper notifies listeners in registration order; an exception from one listener
     * ends the loop, so later listeners miss the event and the exception goes to whoever called
     * the on* method.
     */
    private void callConnectionConnectedListener() throws Exception {
        for (final IChatConnectionListener listener : chatConnectionListeners) {
            listener.onConnected();
        }
    }

    /**
     * Reached from onDisconnected after the login fields are cleared, so listeners already see
     * getLoginUserId return null.
     */
    private void callConnectionDisconnectedListener() throws Exception {
        for (final IChatConnectionListener listener : chatConnectionListeners) {
            listener.onDisconnected();
        }
    }

    /**
     * Reached from onLogin; the login fields are set by login(), not by this path.
     */
    private void callConnectionLoginListener() throws Exception {
        for (final IChatConnectionListener listener : chatConnectionListeners) {
            listener.onLogin();
        }
    }

    /**
     * Reached from onLogout after the login fields are cleared.
     */
    private void callConnectionLogoutListener() throws Exception {
        for (final IChatConnectionListener listener : chatConnectionListeners) {
            listener.onLogout();
        }
    }

    /**
     * Reached from onReconnect; the login fields are not touched on this path.
     */
    private void callConnectionReconnectListener() throws Exception {
        for (final IChatConnectionListener listener : chatConnectionListeners) {
            listener.onReconnect();
        }
    }

    /**
     * Reached from onKicked; unlike logout and disconnect, this path leaves the login fields as
     * they were.
     */
    private void callConnectionKickedListener() throws Exception {
        for (final IChatConnectionListener listener : chatConnectionListeners) {
            listener.onKicked();
        }
    }

    /**
     * Internal outcome used to choose both the storage status and the listener method; it maps
     * SUCCESS to SUCCESS, FAILED to FAILED and RESEND to SENDING in storage.
     */
    private enum MESSAGE_STATUS {
        SUCCESS, FAILED, RESEND
    };

    private void updateOutgoingMessageStatusFromStorage(ChatMessage message,
            MESSAGE_STATUS status) {
    	// With no storage the update is skipped, and listeners are still called by the caller.
    	if(messageStorage != null){
    		switch (status) {
            case SUCCESS:
            	// Storage rows are keyed by the message id, so the message passed in must carry
            	// the id it had when it was first written.
            	messageStorage.updateOutgoingMessageStatus(message.getId(),
            			ChatMessageEntityItem.MESSAGE_STATUS.SUCCESS);
            break;
            case FAILED:
            	messageStorage.updateOutgoingMessageStatus(message.getId(),
        			ChatMessageEntityItem.MESSAGE_STATUS.FAILED);
            break;
            case RESEND:
            	// A retried or resent message is stored as SENDING again, since it is back in
            	// flight.
            	messageStorage.updateOutgoingMessageStatus(message.getId(),
        			ChatMessageEntityItem.MESSAGE_STATUS.SENDING);
            default:
            break;
    		}
    	}
    }

    /**
     * Returns null when there is no storage; otherwise whatever the storage returns for that id.
     */
    private ChatMessage getOutgoingMessageFromStorage(String messageId) {
    	ChatMessage message = null;
    	if(messageStorage != null){
    		message = messageStorage.readOutgoingMessage(messageId);
    	}
    	return message;
    }

    /**
     * Used by every send method with SENDING and by saveOutgoingGroupMessage with a final status;
     * the send methods ignore the result, so a failed write does not stop the message from being
     * sent.
     */
    protected boolean saveOutgoingMessageToStorageWithStatus(
            ChatMessage message, String res, ChatMessageEntityItem.MESSAGE_STATUS status) {
    	boolean ok = false;
    	if(messageStorage != null){
            // The category field decides the second argument; res is always passed through
            // unchanged as the third.
            if (outgoingMessageCategory != null) {
                ok = messageStorage.writeOutgoingMessageWithStatus(message,
                        outgoingMessageCategory, res, status);
            } else {
                ok = messageStorage.writeOutgoingMessageWithStatus(message, null,
                        res, status);
            }
    	}else{
    		// No storage counts as success, so callers gated on the result keep working without
    		// persistence.
    		ok = true;
    	}
        return ok;
    }

    /**
     * The result gates the receive path: a false write means the message is neither counted nor
     * passed to listeners.
     */
    protected boolean saveIncomingMessageToStorage(ChatMessage message) {
    	boolean ok = false;
    	if(messageStorage != null){
    		ok = messageStorage.writeIncomingMessage(message);
    	}else{
    		ok = true;
    	}
    	
        return ok;
    }
    
    /**
     * Listeners for peer chat messages; filled through addChatMessageListener.
     */
    private final Collection<IP2PChatManagerListener> chatManagerListeners = new CopyOnWriteArrayList<IP2PChatManagerListener>();

    /**
     * 点对点消息事件监听
     *
     * @param listener
     */
    public void addChatMessageListener(IP2PChatManagerListener listener) {
        // Null is skipped and duplicates are rejected by equals, as for the connection listeners.
        if (listener == null)
            return;

        if (!chatManagerListeners.contains(listener)) {
            this.chatManagerListeners.add(listener);
        }
    }

    public void removeChatMessageListener(IP2PChatManagerListener listener) {
        this.chatManagerListeners.remove(listener);
    }

    public void clearChatMessageListeners() {
        // Drops every peer message listener at once; events arriving afterwards go to no one until
        // listeners are added again.
        chatManagerListeners.clear();
    }

    /**
     * Only called once the incoming message has been stored or storage is absent.
     */
    private void callReceiveP2PMessageListener(P2PChatMessage chatMessage) {
        for (final IP2PChatManagerListener listener : chatManagerListeners) {
            listener.onReceiveMessage(chatMessage);
        }
    }

    /**
     * retryCount reaches listeners only for RESEND; SUCCESS and FAILED calls carry no count.
     */
    private void callChatMessageStatusListener(P2PChatMessage chatMessage,
            MESSAGE_STATUS status, int retryCount) {
        for (final IP2PChatManagerListener listener : chatManagerListeners) {
            switch (status) {
            case SUCCESS:
                listener.onSendMessageSuccess(chatMessage);
                break;
            case FAILED:
                listener.onSendMessageFailed(chatMessage);
                break;
            case RESEND:
                listener.onSendMessageRetry(chatMessage, retryCount);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Listeners for user event messages, which travel through the peer manager but have their own
     * listener list.
     */
    private final Collection<IP2PChatManagerEventListener> chatManagerEventListeners = new CopyOnWriteArrayList<IP2PChatManagerEventListener>();

    /**
     * 点对点事件消息监听
     *
     * @param listener
     */
    public void addUserEventListener(IP2PChatManagerEventListener listener) {
        // Same null and duplicate rules as the other add methods.
        if (listener == null)
            return;

        if (!chatManagerEventListeners.contains(listener)) {
            this.chatManagerEventListeners.add(listener);
        }
    }

    public void removeUserEventListener(IP2PChatManagerEventListener listener) {
        this.chatManagerEventListeners.remove(listener);
    }

    public void clearUserEventListeners() {
        // Removes every user event listener.
        chatManagerEventListeners.clear();
    }

    /**
     * Called from onReceiveMessage(UserEventMessage) after storage accepts the message.
     */
    private void callReceiveUserEventListener(UserEventMessage userMessage) {
        for (final IP2PChatManagerEventListener listener : chatManagerEventListeners) {
            listener.onReceiveMessage(userMessage);
        }
    }

    /**
     * Chosen by callMessageStatusListener for USER_EVENT_MESSAGE; the retry count is forwarded
     * only on RESEND.
     */
    private void callUserEventStatusListener(UserEventMessage userMessage,
            MESSAGE_STATUS status, int retryCount) {
        for (final IP2PChatManagerEventListener listener : chatManagerEventListeners) {
            switch (status) {
            case SUCCESS:
                listener.onSendMessageSuccess(userMessage);
                break;
            case FAILED:
                listener.onSendMessageFailed(userMessage);
                break;
            case RESEND:
                listener.onSendMessageRetry(userMessage, retryCount);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Listeners for group messages.
     */
    private final Collection<IGroupChatManagerListener> groupManagerListeners = new CopyOnWriteArrayList<IGroupChatManagerListener>();

    /**
     * 群组消息监听
     *
     * @param listener
     */
    public void addGroupChatManagerListener(IGroupChatManagerListener listener) {
        // Null is ignored and an equal listener is not added twice.
        if (listener == null)
            return;

        if (!groupManagerListeners.contains(listener)) {
            this.groupManagerListeners.add(listener);
        }
    }

    public void removeGroupChatManagerListener(
            IGroupChatManagerListener listener) {
        this.groupManagerListeners.remove(listener);
    }

    public void clearGroupChatManagerListeners() {
        // Removes every group listener.
        groupManagerListeners.clear();
    }

    /**
     * Runs only after the incoming group message passes saveIncomingMessageToStorage.
     */
    private void callReceiveGroupMessageListener(GroupChatMessage groupMessage) {
        for (final IGroupChatManagerListener listener : groupManagerListeners) {
            listener.onReceiveMessage(groupMessage);
        }
    }

    /**
     * Selected for GROUP_MESSAGE outcomes; listeners are called in registration order.
     */
    private void callGroupMessageStatusListener(GroupChatMessage groupMessage,
            MESSAGE_STATUS status, int retryCount) {
        for (final IGroupChatManagerListener listener : groupManagerListeners) {
            switch (status) {
            case SUCCESS:
                listener.onSendMessageSuccess(groupMessage);
                break;
            case FAILED:
                listener.onSendMessageFailed(groupMessage);
                break;
            case RESEND:
                listener.onSendMessageRetry(groupMessage, retryCount);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Listeners for system messages, which are sent and received through the admin manager.
     */
    private final Collection<IAdminManagerListener> adminManagerListeners = new CopyOnWriteArrayList<IAdminManagerListener>();

    public void addAdminManagerListener(IAdminManagerListener listener) {
        // Null is ignored and an equal listener is not added twice.
        if (listener == null)
            return;

        if (!adminManagerListeners.contains(listener)) {
            this.adminManagerListeners.add(listener);
        }
    }

    public void removeAdminManagerListener(IAdminManagerListener listener) {
        this.adminManagerListeners.remove(listener);
    }

    public void clearAdminManagerListener() {
        // Removes every system message listener.
        adminManagerListeners.clear();
    }

    /**
     * Runs after the incoming system message has been stored.
     */
    private void callReceiveAdminMessageListener(SystemMessage systemMessage) {
        for (final IAdminManagerListener listener : adminManagerListeners) {
            listener.onReceiveMessage(systemMessage);
        }
    }

    /**
     * Selected for SYSTEM_MESSAGE outcomes.
     */
    private void callSystemMessageStatusListener(SystemMessage systemMessage,
            MESSAGE_STATUS status, int retryCount) {
        for (final IAdminManagerListener listener : adminManagerListeners) {
            switch (status) {
            case SUCCESS:
                listener.onSendMessageSuccess(systemMessage);
                break;
            case FAILED:
                listener.onSendMessageFailed(systemMessage);
                break;
            case RESEND:
                listener.onSendMessageRetry(systemMessage, retryCount);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Listeners for chat room messages.
     */
    private final Collection<IRoomChatManagerListener> roomManagerListeners = new CopyOnWriteArrayList<IRoomChatManagerListener>();

    public void addRoomChatManagerListener(IRoomChatManagerListener listener) {
        // Null is ignored and an equal listener is not added twice.
        if (listener == null)
            return;

        if (!roomManagerListeners.contains(listener)) {
            this.roomManagerListeners.add(listener);
        }
    }

    public void removeRoomChatManagerListener(IRoomChatManagerListener listener) {
        this.roomManagerListeners.remove(listener);
    }

    public void clearRoomChatManagerListeners() {
        // Removes every room listener.
        this.roomManagerListeners.clear();
    }

    /**
     * Runs after the incoming room message has been stored.
     */
    private void callReceiveRoomMessageListener(RoomChatMessage roomMessage) {
        for (final IRoomChatManagerListener listener : roomManagerListeners) {
            listener.onReceiveMessage(roomMessage);
        }
    }

    /**
     * Selected for ROOM_MESSAGE outcomes.
     */
    private void callRoomMessageStatusListener(RoomChatMessage roomMessage,
            MESSAGE_STATUS status, int retryCount) {
        for (final IRoomChatManagerListener listener : roomManagerListeners) {
            switch (status) {
            case SUCCESS:
                listener.onSendMessageSuccess(roomMessage);
                break;
            case FAILED:
                listener.onSendMessageFailed(roomMessage);
                break;
            case RESEND:
                listener.onSendMessageRetry(roomMessage, retryCount);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Listeners for TV box messages.
     */
    private final Collection<ITVBoxChatManagerListener> tvboxManagerListeners = new CopyOnWriteArrayList<ITVBoxChatManagerListener>();

    public void addTVBoxChatManagerListener(ITVBoxChatManagerListener listener) {
        // Null is ignored and an equal listener is not added twice.
        if (listener == null)
            return;

        if (!tvboxManagerListeners.contains(listener)) {
            this.tvboxManagerListeners.add(listener);
        }
    }

    public void removeTVBoxChatManagerListener(ITVBoxChatManagerListener listener) {
        this.tvboxManagerListeners.remove(listener);
    }

    public void clearTVBoxChatManagerListener() {
        // Removes every TV box listener.
        tvboxManagerListeners.clear();
    }

    /**
     * Runs after the incoming TV box message has been stored.
     */
    private void callReceiveTVBoxMessageListener(TVBoxMessage tvboxMessage) {
        for (final ITVBoxChatManagerListener listener : tvboxManagerListeners) {
            listener.onReceiveMessage(tvboxMessage);
        }
    }

    /**
     * Selected for TVBOX_MESSAGE outcomes.
     */
    private void callTVBoxMessageStatusListener(TVBoxMessage tvboxMessage,
			MESSAGE_STATUS status, int retryCount) {
		for (final ITVBoxChatManagerListener listener : this.tvboxManagerListeners) {
			switch (status) {
			case SUCCESS:
				listener.onSendMessageSuccess(tvboxMessage);
				break;
			case FAILED:
				listener.onSendMessageFailed(tvboxMessage);
				break;
			case RESEND:
				listener.onSendMessageRetry(tvboxMessage, retryCount);
				break;
			default:
				break;
			}
		}
	}
    
    /**
     * Listeners for live broadcast messages.
     */
    private final Collection<ILiveBroadcastChatManagerListener> liveBroadcastManagerListeners = new CopyOnWriteArrayList<ILiveBroadcastChatManagerListener>();

   	public void addLiveBroadcastChatManagerListener(ILiveBroadcastChatManagerListener listener) {
           // Null is ignored and an equal listener is not added twice.
           if (listener == null)
               return;

           if (!liveBroadcastManagerListeners.contains(listener)) {
               this.liveBroadcastManagerListeners.add(listener);
           }
       }

       public void removeLiveBroadcastChatManagerListener(ILiveBroadcastChatManagerListener listener) {
           this.liveBroadcastManagerListeners.remove(listener);
       }

       public void clearLiveBroadcastChatManagerListener() {
           // Removes every live broadcast listener.
           liveBroadcastManagerListeners.clear();
       }

       /**
        * The parameter carries a live broadcast message despite its name; it runs after storage
        * accepts the message.
        */
       private void callReceiveLiveBroadcastMessageListener(LiveBroadcastMessage tvboxMessage) {
           for (final ILiveBroadcastChatManagerListener listener : liveBroadcastManagerListeners) {
               listener.onReceiveMessage(tvboxMessage);
           }
       }

       /**
        * Selected for LIVE_BROADCAST_MESSAGE outcomes.
        */
       private void callLiveBroadcastMessageStatusListener(LiveBroadcastMessage tvboxMessage,
               MESSAGE_STATUS status, int retryCount) {
           for (final ILiveBroadcastChatManagerListener listener : this.liveBroadcastManagerListeners) {
               switch (status) {
               case SUCCESS:
                   listener.onSendMessageSuccess(tvboxMessage);
                   break;
               case FAILED:
                   listener.onSendMessageFailed(tvboxMessage);
                   break;
               case RESEND:
                   listener.onSendMessageRetry(tvboxMessage, retryCount);
                   break;
               default:
                   break;
               }
           }
       }
    /**
     * Shared by the success, failure and retry callbacks: storage is updated first, so listeners
     * that read storage see the new status, and the message type then picks the listener list.
     */
    private void callMessageStatusListener(ChatMessage message,
            MESSAGE_STATUS status, int retryCount) {
        updateOutgoingMessageStatusFromStorage(message, status);
        // Each cast assumes getMessageType agrees with the runtime class, for example
        // PERSONAL_MESSAGE with P2PChatMessage; a mismatch would throw ClassCastException after
        // the storage update.
        switch (message.getMessageType()) {
        case PERSONAL_MESSAGE:
            callChatMessageStatusListener((P2PChatMessage) message, status,
                    retryCount);
            break;
        case GROUP_MESSAGE:
            callGroupMessageStatusListener((GroupChatMessage) message, status,
                    retryCount);
            break;
        case USER_EVENT_MESSAGE:
            callUserEventStatusListener((UserEventMessage) message, status,
                    retryCount);
            break;
        case SYSTEM_MESSAGE:
            callSystemMessageStatusListener((SystemMessage) message, status,
                    retryCount);
            break;
        case ROOM_MESSAGE:
            callRoomMessageStatusListener((RoomChatMessage) message, status,
                    retryCount);
            break;
        case TVBOX_MESSAGE:
            callTVBoxMessageStatusListener((TVBoxMessage) message, status,
                    retryCount);
            break;
        case LIVE_BROADCAST_MESSAGE:
        	callLiveBroadcastMessageStatusListener((LiveBroadcastMessage) message, status, retryCount);
        	break;
        default:
            // Any other type still has its storage status updated above; it only reaches no
            // listener.
            logger.error("Unknown message type!");
            break;
        }
    }

    /**
     * 连接到服务器
     *
     * @throws Exception
     */
    public void connect() throws Exception {
        // Delegates straight to the connection; connection events come back through onConnected
        // and the other callbacks.
        this.connection.connect();
    }

    /**
     * 登录到服务器
     *
     * @param loginUserId
     * @param loginUserPwd
     * @param loginUserAgent
     * @throws Exception
     */
    public void login(String loginUserId, String loginUserPwd,
            String loginUserAgent) throws Exception {
        // The fields are assigned only after connection.login returns, so a login that throws
        // leaves the previous login state as it was.
        this.connection.login(loginUserId, loginUserPwd, loginUserAgent);
        this.loginUserId = loginUserId;
        this.loginUserPwd = loginUserPwd;
        this.loginUserAgent = loginUserAgent;
    }

    /**
     * 登出服务器
     *
     * @throws Exception
     */
    public void logout() throws Exception {
        // Fields are cleared only if connection.logout returns normally; onLogout clears them
        // again when the callback arrives.
        this.connection.logout();
        this.loginUserId = null;
        this.loginUserPwd = null;
        this.loginUserAgent = null;
    }

    /**
     * 返回已登录的用户ID
     *
     * @return
     */
    public String getLoginUserId() {
        // Null means not logged in, or the login state was cleared by logout or disconnect.
        return this.loginUserId;
    }

    private void checkLogin() throws ChatLibException {
        // Tests only the stored id, not the live connection, so it passes between a successful
        // login() and the next logout or disconnect.
        if (null == this.loginUserId) {
            throw new ChatLibException(ErrorCodeDef.MESSAGE_NOT_LOGIN,
                    "Not login");
        }
    }

    /**
     * 加入聊天室
     *
     * @param roomName
     *            聊天室名称，如果没有传null，将使用"public"
     * @param userId
     *            用户名，如果没有传null，将默认用login user id
     * @throws ChatLibException
     */
    public void joinRoom(String roomName, String userId)
            throws ChatLibException {
        // Throws MESSAGE_NOT_LOGIN before any defaults are applied or the manager is called.
        checkLogin();

        if (null == userId) {
            userId = this.loginUserId;
        }

        if (null == roomName) {
            roomName = "public";
        }
        // Looks up the last stored message time for the room so the manager can be given a
        // starting point; with no storage, or no stored time, null is passed on.
        Long date = (messageStorage != null) ? messageStorage.getLastRoomMessageDate(roomName) : null;
        // A stored value is read as epoch milliseconds and wrapped in a Date; for example, a room
        // named public with no stored messages joins with a null date.
        roomChatManager.joinRoom(userId, roomName, (date != null) ? new Date(date) : null);
    }

    /**
     * 离开聊天室
     *
     * @throws ChatLibException
     */
    public void leaveRoom() throws ChatLibException {
        checkLogin();
        // Requires login, then lets the room manager leave whichever room it has joined.
        roomChatManager.leaveRoom();
    }

    /**
     * 是否已加入相应聊天室
     *
     * @param roomName
     * @return
     */
    public boolean isJoinedRoom(String roomName) {
        // The answer comes only from the room manager's joined flag; the roomName argument is not
        // compared with anything.
        return this.roomChatManager.isJoined();
    }

    /**
     * 发送Text消息给指定用户
     *
     * @param toUserId
     * @param nickName
     * @param headImgPath
     * @param body
     * @return
     * @throws ChatLibException
     */
    public ChatMessageEntityItem sendP2PMessage(String toUserId,
            String nickName, String headImgPath, String subject, String body,
            String messageKey, ChatMediaInfo mediaInfo)
            throws ChatLibException {
        // Uses the current login id as sender and delegates; if that id is null, the delegate's
        // checkLogin throws.
        return sendP2PMessage(this.loginUserId, toUserId, nickName,
                headImgPath, subject, body, messageKey, mediaInfo);
    }

    public P2PChatMessage buildP2PMessage(String fromUserId,String toUserId,
    		String nickName,String headImgPath,String subject,String body,
    		String key,ChatMediaInfo mediaInfo){
    	// Builds the same peer message that sendP2PMessage sends, without a login check, storage
    	// write or send; the caller can pass it to sendMessage.
    	P2PChatMessage msg = new P2PChatMessage();
    	msg.setFromUserId(fromUserId);
        msg.setToUserId(toUserId);
        msg.setSubject(subject);
        msg.setBody(body);
        msg.setFromUserNickName(nickName);
        msg.setFromUserHeadImgPath(headImgPath);
        msg.setMediaInfo(mediaInfo);
        return msg;
    }
    
    public ChatMessageEntityItem sendP2PMessage(String fromUserId,
            String toUserId, String nickName, String headImgPath,
            String subject, String body, String messageKey, ChatMediaInfo mediaInfo)
            throws ChatLibException {
        // The attempt is counted before checkLogin, so a call rejected for no login still raises
        // getMessageSendAttempt.
        messageSendAttempt.incrementAndGet();
        checkLogin();

        final P2PChatMessage chatMessage = new P2PChatMessage();
        chatMessage.setFromUserId(fromUserId);
        chatMessage.setToUserId(toUserId);
        chatMessage.setSubject(subject);
        chatMessage.setBody(body);
        chatMessage.setFromUserNickName(nickName);
        chatMessage.setFromUserHeadImgPath(headImgPath);
        chatMessage.setMediaInfo(mediaInfo);
        // Writes the new message as SENDING before handing it over, so the success, failure and
        // retry callbacks can update that row by message id.
        saveOutgoingMessageToStorageWithStatus(chatMessage, messageKey,
                ChatMessageEntityItem.MESSAGE_STATUS.SENDING);

        // The message is handed to the peer manager; later outcomes arrive through the
        // onSendMessage callbacks implemented below, not through this return value.
        p2pChatManager.sendMessage(chatMessage);

        // The returned item always says OUTGOING and SENDING with the recipient as participant,
        // whatever later happens to the message.
        ChatMessageEntityItem item = new ChatMessageEntityItem();
        item.setMessageEntity(chatMessage);
        item.setMessageDirection(ChatMessageEntityItem.MESSAGE_DIRECTION.OUTGOING);
        item.setMessageStatus(ChatMessageEntityItem.MESSAGE_STATUS.SENDING);
        item.setParticipantId(toUserId);

        return item;
    }
    
    public UserEventMessage buildUserMessage(String toUserId,
            String nickName, String headImgPath, String subject, String body,
            ChatMessageCommandType commandType,
            ChatMessageDisplayCategory messageCategory,
            String commandRelatedUid, String messageKey, ChatMediaInfo mediaInfo){
    	// Same fields as sendUserMessage, sender taken from the current login id, with no login
    	// check at build time.
    	UserEventMessage msg = new UserEventMessage();
    	msg.setFromUserId(this.loginUserId);
        msg.setToUserId(toUserId);
        msg.setSubject(subject);
        msg.setBody(body);
        msg.setCommandRelatedUid(commandRelatedUid);
        msg.setCommandType(commandType);
        msg.setMessageCategory(messageCategory);
        msg.setFromUserNickName(nickName);
        msg.setFromUserHeadImgPath(headImgPath);
        msg.setMediaInfo(mediaInfo);
        return msg;
    }
    
    public ChatMessageEntityItem sendUserMessage(String toUserId,
            String nickName, String headImgPath, String subject, String body,
            ChatMessageCommandType commandType,
            ChatMessageDisplayCategory messageCategory,
            String commandRelatedUid, String messageKey, ChatMediaInfo mediaInfo)
            throws ChatLibException {
        // Counted before checkLogin, like every other send method.
        messageSendAttempt.incrementAndGet();
        checkLogin();

        final UserEventMessage userMessage = new UserEventMessage();
        userMessage.setFromUserId(this.loginUserId);
        userMessage.setToUserId(toUserId);
        userMessage.setSubject(subject);
        userMessage.setBody(body);
        userMessage.setCommandRelatedUid(commandRelatedUid);
        userMessage.setCommandType(commandType);
        userMessage.setMessageCategory(messageCategory);
        userMessage.setFromUserNickName(nickName);
        userMessage.setFromUserHeadImgPath(headImgPath);
        userMessage.setMediaInfo(mediaInfo);
        saveOutgoingMessageToStorageWithStatus(userMessage, messageKey,
                ChatMessageEntityItem.MESSAGE_STATUS.SENDING);

        // User event messages go through the peer manager but are reported to the user event
        // listeners by type.
        p2pChatManager.sendMessage(userMessage);

        ChatMessageEntityItem item = new ChatMessageEntityItem();
        item.setMessageEntity(userMessage);
        item.setMessageDirection(ChatMessageEntityItem.MESSAGE_DIRECTION.OUTGOING);
        item.setMessageStatus(ChatMessageEntityItem.MESSAGE_STATUS.SENDING);
        // The participant id is the text user_ followed by the category's getType() value; if
        // getType() returned 7, the participant id would be user_7.
        item.setParticipantId("user_" + messageCategory.getType());

        return item;
    }

    public UserEventMessage buildUserEventMessage(String fromUserId,
            String toUserId, String nickName, String headImgPath,
            String subject, String body,
            ChatMessageCommandType commandType,
            ChatMessageDisplayCategory messageCategory,
            String commandRelatedUid, String messageKey, ChatMediaInfo mediaInfo){
    	
    	// Like buildUserMessage but with an explicit sender instead of the login id.
    	UserEventMessage msg = new UserEventMessage();
    	msg.setFromUserId(fromUserId);
        msg.setToUserId(toUserId);
        msg.setSubject(subject);
        msg.setBody(body);
        msg.setCommandRelatedUid(commandRelatedUid);
        msg.setCommandType(commandType);
        msg.setMessageCategory(messageCategory);
        msg.setFromUserNickName(nickName);
        msg.setFromUserHeadImgPath(headImgPath);
        msg.setMediaInfo(mediaInfo);
        
        return msg;
    }
    
    public ChatMessageEntityItem sendUserEventMessage(String fromUserId,
            String toUserId, String nickName, String headImgPath,
            String subject, String body,
            ChatMessageCommandType commandType,
            ChatMessageDisplayCategory messageCategory,
            String commandRelatedUid, String messageKey, ChatMediaInfo mediaInfo)
            throws ChatLibException {
        // Differs from sendUserMessage only in that the sender is passed in; login is still
        // required.
        messageSendAttempt.incrementAndGet();
        checkLogin();

        final UserEventMessage userMessage = new UserEventMessage();
        userMessage.setFromUserId(fromUserId);
        userMessage.setToUserId(toUserId);
        userMessage.setSubject(subject);
        userMessage.setBody(body);
        userMessage.setCommandRelatedUid(commandRelatedUid);
        userMessage.setCommandType(commandType);
        userMessage.setMessageCategory(messageCategory);
        userMessage.setFromUserNickName(nickName);
        userMessage.setFromUserHeadImgPath(headImgPath);
        userMessage.setMediaInfo(mediaInfo);
        saveOutgoingMessageToStorageWithStatus(userMessage, messageKey,
                ChatMessageEntityItem.MESSAGE_STATUS.SENDING);

        p2pChatManager.sendMessage(userMessage);

        ChatMessageEntityItem item = new ChatMessageEntityItem();
        item.setMessageEntity(userMessage);
        item.setMessageDirection(ChatMessageEntityItem.MESSAGE_DIRECTION.OUTGOING);
        item.setMessageStatus(ChatMessageEntityItem.MESSAGE_STATUS.SENDING);
        // Same user_ prefix rule for the participant id as in sendUserMessage.
        item.setParticipantId("user_" + messageCategory.getType());

        return item;
    }

    public SystemMessage buildSystemMessage(List<String> receivers, String nickName,String headImgPath,
    		String subject, String body,
            ChatMessageCommandType commandType,
            ChatMessageDisplayCategory categoryType, 
            String commandRelatedUid,
            String messageKey, 
            ChatMediaInfo mediaInfo){
    	
    	// Sender is the login id; the message goes to a receiver list rather than a single user.
    	SystemMessage msg = new SystemMessage();
    	msg.setFromUserId(this.loginUserId);
        msg.setReceivers(receivers);
        msg.setSubject(subject);
        msg.setBody(body);
        msg.setCommandRelatedUid(commandRelatedUid);
        msg.setCommandType(commandType);
        msg.setMessageCategory(categoryType);
        msg.setFromUserNickName(nickName);
        msg.setFromUserHeadImgPath(headImgPath);
        msg.setMediaInfo(mediaInfo);
        
        return msg;
    }
    
    public void sendSystemMessage(List<String> receivers, String nickName,String headImgPath,
    		String subject, String body,
    		ChatMessageCommandType commandType,
    		ChatMessageDisplayCategory categoryType, 
    		String commandRelatedUid,
    		String messageKey, ChatMediaInfo mediaInfo)
    				throws ChatLibException {
    	// Counted before the login check.
    	messageSendAttempt.incrementAndGet();
    	checkLogin();
    	
    	final SystemMessage systemMessage = new SystemMessage();
    	systemMessage.setFromUserId(this.loginUserId);
    	systemMessage.setReceivers(receivers);
    	systemMessage.setSubject(subject);
    	systemMessage.setBody(body);
    	systemMessage.setCommandRelatedUid(commandRelatedUid);
    	systemMessage.setCommandType(commandType);
    	systemMessage.setMessageCategory(categoryType);
    	systemMessage.setFromUserNickName(nickName);
    	systemMessage.setFromUserHeadImgPath(headImgPath);
    	systemMessage.setMediaInfo(mediaInfo);
    	
    	// Stored as SENDING under messageKey before going to the admin manager; nothing is
    	// returned, so callers track it through storage or listeners.
    	saveOutgoingMessageToStorageWithStatus(systemMessage, messageKey, ChatMessageEntityItem.MESSAGE_STATUS.SENDING);
    	
    	// Outcomes come back through the onSendMessage callbacks and reach the system message
    	// listeners.
    	adminManager.sendMessage(systemMessage);
    	
    }

    public GroupChatMessage buildGroupMessage(List<String> receivers,
    		String fromUserId,String nickName,String headImgPath,
            String groupId, String subject, String body, String groupName,
            String groupImageHead,
            String messageKey, ChatMediaInfo mediaInfo){
    	
    	// Sender is passed in rather than taken from the login id; group id, name and image are
    	// carried with the message.
    	GroupChatMessage msg = new GroupChatMessage();
    	msg.setFromUserId(fromUserId);
        msg.setReceivers(receivers);
        msg.setGroupId(groupId);
        msg.setSubject(subject);
        msg.setBody(body);
        msg.setFromUserNickName(nickName);
        msg.setFromUserHeadImgPath(headImgPath);
        msg.setGroupName(groupName);
        msg.setGroupImageHead(groupImageHead);
        msg.setMediaInfo(mediaInfo);
        
        return msg;
    }
    
    public void sendGroupMessage(List<String> receivers,
    		String fromUserId,String nickName,String headImgPath,
    		String groupId, String subject, String body, String groupName,
    		String groupImageHead,
    		String messageKey, ChatMediaInfo mediaInfo)
    				throws ChatLibException {
    	// Counted before the login check.
    	messageSendAttempt.incrementAndGet();
    	checkLogin();
    	
    	final GroupChatMessage chatMessage = new GroupChatMessage();
    	chatMessage.setFromUserId(fromUserId);
    	chatMessage.setReceivers(receivers);
    	chatMessage.setGroupId(groupId);
    	chatMessage.setSubject(subject);
    	chatMessage.setBody(body);
    	chatMessage.setFromUserNickName(nickName);
    	chatMessage.setFromUserHeadImgPath(headImgPath);
    	chatMessage.setGroupName(groupName);
    	chatMessage.setGroupImageHead(groupImageHead);
    	chatMessage.setMediaInfo(mediaInfo);
    	
    	// Stored as SENDING under messageKey, then handed to the group manager; no item is
    	// returned.
    	saveOutgoingMessageToStorageWithStatus(chatMessage, messageKey,
    			ChatMessageEntityItem.MESSAGE_STATUS.SENDING);
    	
    	groupChatManager.sendMessage(chatMessage);
    	
    }
    
    public RoomChatMessage buildRootMessage(
    		String nickName, String headImgPath, 
            String subject, String body,
            boolean onTop, String messageKey,
            ChatMediaInfo mediaInfo){
    	
    	RoomChatMessage msg = new RoomChatMessage();
    	// The target is whatever room the room manager reports at build time, read before any
    	// message is sent.
    	msg.setFromUserId(this.loginUserId);
        msg.setToUserId(roomChatManager.getRoomName());
        msg.setSubject(subject);
        msg.setBody(body);
        msg.setFromUserNickName(nickName);
        msg.setFromUserHeadImgPath(headImgPath);
        msg.setOnTop(onTop);
        msg.setMediaInfo(mediaInfo);
        
        return msg;
    }
    
    public ChatMessageEntityItem sendRoomMessage(
    		String nickName, String headImgPath, 
    		String subject, String body,
    		boolean onTop, String messageKey,
    		ChatMediaInfo mediaInfo) throws ChatLibException {
    	// Counted before the login check.
    	messageSendAttempt.incrementAndGet();
    	checkLogin();
    	
    	final RoomChatMessage chatMessage = new RoomChatMessage();
    	chatMessage.setFromUserId(this.loginUserId);
    	// The room name is read at send time, so the message targets the room joined right now.
    	chatMessage.setToUserId(roomChatManager.getRoomName());
    	chatMessage.setSubject(subject);
    	chatMessage.setBody(body);
    	chatMessage.setFromUserNickName(nickName);
    	chatMessage.setFromUserHeadImgPath(headImgPath);
    	chatMessage.setOnTop(onTop);
    	chatMessage.setMediaInfo(mediaInfo);
    	
    	saveOutgoingMessageToStorageWithStatus(chatMessage, messageKey,
    			ChatMessageEntityItem.MESSAGE_STATUS.SENDING);
    	
    	// Sent through the room manager; outcomes reach the room listeners.
    	roomChatManager.sendMessage(chatMessage);
    	
    	ChatMessageEntityItem item = new ChatMessageEntityItem();
    	item.setMessageEntity(chatMessage);
    	item.setMessageDirection(ChatMessageEntityItem.MESSAGE_DIRECTION.OUTGOING);
    	item.setMessageStatus(ChatMessageEntityItem.MESSAGE_STATUS.SENDING);
    	// The room name is read again after sending to become the participant id of the returned
    	// SENDING item.
    	item.setParticipantId(roomChatManager.getRoomName());
    	
    	return item;
    }
    
    public TVBoxMessage buildTVBoxMessage(String toUserId,
    		String nickName,String headImgPath,
            int type, String subject, String body){
    	
    	// Single-recipient form; TV box messages carry a numeric type and no media.
    	TVBoxMessage msg = new TVBoxMessage();
    	msg.setFromUserId(this.loginUserId);
    	msg.setFromUserNickName(nickName);
        msg.setFromUserHeadImgPath(headImgPath);
        msg.setToUserId(toUserId);
        msg.setType(type);
        msg.setSubject(subject);
        msg.setBody(body);
        return msg;
    }
    
    public void sendTVBoxMessage(String toUserId,
    		String nickName,String headImgPath,
    		int type, String subject, String body) throws ChatLibException {
    	// Counted before the login check.
    	messageSendAttempt.incrementAndGet();
    	checkLogin();
    	
    	final TVBoxMessage tvboxMessage = new TVBoxMessage();
    	tvboxMessage.setFromUserId(this.loginUserId);
    	tvboxMessage.setFromUserNickName(nickName);
    	tvboxMessage.setFromUserHeadImgPath(headImgPath);
    	tvboxMessage.setToUserId(toUserId);
    	tvboxMessage.setType(type);
    	tvboxMessage.setSubject(subject);
    	tvboxMessage.setBody(body);
    	
    	// Stored as SENDING with a null key, since this form takes no messageKey.
    	saveOutgoingMessageToStorageWithStatus(tvboxMessage, null,
    			ChatMessageEntityItem.MESSAGE_STATUS.SENDING);
    	
    	// Sent through the TV box manager; outcomes reach the TV box listeners.
    	tvboxManager.sendMessage(tvboxMessage);
    }
    
    public TVBoxMessage buildTVBoxMessage(List<String> receivers,int type,
            String subject, String body){
    	// Receiver-list form: no nickname or head image is set.
    	TVBoxMessage msg = new TVBoxMessage();
    	msg.setFromUserId(this.loginUserId);
    	msg.setReceivers(receivers);
    	msg.setType(type);
    	msg.setSubject(subject);
    	msg.setBody(body);
    	
    	return msg;
    }
    
    public void sendTVBoxMessage(List<String> receivers, int type,
    		String subject, String body) throws ChatLibException {
    	// Counted before the login check.
    	messageSendAttempt.incrementAndGet();
    	checkLogin();
    	
    	final TVBoxMessage tvboxMessage = new TVBoxMessage();
    	tvboxMessage.setFromUserId(this.loginUserId);
    	tvboxMessage.setReceivers(receivers);
    	tvboxMessage.setType(type);
    	tvboxMessage.setSubject(subject);
    	tvboxMessage.setBody(body);
    	
    	// Stored as SENDING with a null key.
    	saveOutgoingMessageToStorageWithStatus(tvboxMessage, null,
    			ChatMessageEntityItem.MESSAGE_STATUS.SENDING);
    	
    	tvboxManager.sendMessage(tvboxMessage);
    }
    //live broadcast message
    public LiveBroadcastMessage buildLiveBroadcastMessage(List<String> receivers,
    		String fromUserId,String nickName,String headImgPath,
            String groupId, String groupName, String groupImageHeader,
            String subject, String body, ChatMediaInfo mediaInfo){
    	// Sender is passed in; group id, name and image fields tie the broadcast to a group.
    	LiveBroadcastMessage msg = new LiveBroadcastMessage();
    	msg.setFromUserId(fromUserId);
    	msg.setFromUserNickName(nickName);
    	msg.setFromUserHeadImgPath(headImgPath);
    	msg.setReceivers(receivers);
    	msg.setGroupId(groupId);
    	msg.setGroupName(groupName);
    	msg.setGroupImageHead(groupImageHeader);
    	msg.setSubject(subject);
    	msg.setBody(body);
        msg.setMediaInfo(mediaInfo);
        return msg;
    }
    
    public void sendLiveBroadcastMessage(List<String> receivers,String fromUserId,
			String nickName,String headImgPath,String groupId,String groupName,
			String groupImageHeader,String subject, String body, ChatMediaInfo mediaInfo)throws ChatLibException{
    	// Counted before the login check.
    	messageSendAttempt.incrementAndGet();
    	checkLogin();
    	final LiveBroadcastMessage liveBroadcastMessage = new LiveBroadcastMessage();
    	liveBroadcastMessage.setFromUserId(fromUserId);
    	liveBroadcastMessage.setFromUserNickName(nickName);
    	liveBroadcastMessage.setFromUserHeadImgPath(headImgPath);
    	liveBroadcastMessage.setReceivers(receivers);
    	liveBroadcastMessage.setGroupId(groupId);
    	liveBroadcastMessage.setGroupName(groupName);
    	liveBroadcastMessage.setGroupImageHead(groupImageHeader);
    	liveBroadcastMessage.setSubject(subject);
    	liveBroadcastMessage.setBody(body);
    	liveBroadcastMessage.setMediaInfo(mediaInfo);
    	
    	// Stored as SENDING with a null key, then handed to the live broadcast manager; no item is
    	// returned.
    	saveOutgoingMessageToStorageWithStatus(liveBroadcastMessage, null, ChatMessageEntityItem.MESSAGE_STATUS.SENDING);
    	
    	liveBroadcastManager.sendMessage(liveBroadcastMessage);
    }
    //end live broadcast message
    
    
    public void saveOutgoingGroupMessage(GroupChatMessage message,
            String outgoingMessageCategory, boolean succ) {
        // Writes the group message straight to storage with a final status and sends nothing. The
        // outgoingMessageCategory parameter hides the field and is passed as the res argument,
        // while the stored category still comes from the field inside the helper.
        if (succ) {
            saveOutgoingMessageToStorageWithStatus(message,
                    outgoingMessageCategory,
                    ChatMessageEntityItem.MESSAGE_STATUS.SUCCESS);
        } else {
            saveOutgoingMessageToStorageWithStatus(message,
                    outgoingMessageCategory,
                    ChatMessageEntityItem.MESSAGE_STATUS.FAILED);
        }
    }

    public void resendMessage(String messageId) throws ChatLibException {
        // Reads the message back from storage by id; there is no login check and the attempt
        // counter is not raised.
        ChatMessage message = getOutgoingMessageFromStorage(messageId);

        // The instanceof chain picks the manager that sends the stored message's runtime type;
        // each branch reuses the stored message, so its id, and the storage row it names, stay the
        // same.
        if (message instanceof P2PChatMessage) {
            this.p2pChatManager.sendMessage((P2PChatMessage) message);
            // Marks the row SENDING again right after handing the message over.
            updateOutgoingMessageStatusFromStorage(message, MESSAGE_STATUS.RESEND);

        } else if (message instanceof UserEventMessage) {
            this.p2pChatManager.sendMessage((UserEventMessage) message);
            updateOutgoingMessageStatusFromStorage(message, MESSAGE_STATUS.RESEND);

        } else if (message instanceof SystemMessage) {
            this.adminManager.sendMessage((SystemMessage) message);
            updateOutgoingMessageStatusFromStorage(message, MESSAGE_STATUS.RESEND);

        } else if (message instanceof GroupChatMessage) {
            this.groupChatManager.sendMessage((GroupChatMessage) message);
            updateOutgoingMessageStatusFromStorage(message, MESSAGE_STATUS.RESEND);

        } else if (message instanceof RoomChatMessage) {
            this.roomChatManager.sendMessage((RoomChatMessage) message);
            updateOutgoingMessageStatusFromStorage(message, MESSAGE_STATUS.RESEND);

        } else if (message instanceof TVBoxMessage) {
            // The TV box and live broadcast branches rely on the shared update after the chain to
            // mark the row SENDING.
            this.tvboxManager.sendMessage((TVBoxMessage) message);
        } else if (message instanceof LiveBroadcastMessage){
        	this.liveBroadcastManager.sendMessage((LiveBroadcastMessage) message);
        } else {
            // Any other stored type is logged and rejected with MESSAGE_WRONG_TYPE, and the
            // storage row is left unchanged.
            logger.error("Get wrong message type: {}", message.getMessageType()
                    .getType());
            throw new ChatLibException(ErrorCodeDef.MESSAGE_WRONG_TYPE,
                    "Not a p2p message");
        }
        // Reached by every branch that sent the message, so each resend ends with the row set to
        // SENDING.
        updateOutgoingMessageStatusFromStorage(message, MESSAGE_STATUS.RESEND);
        return;
    }

    @Override
    public void onReceiveMessage(RoomChatMessage message) {
        // Storage comes first: only a message accepted by storage, or any message when there is no
        // storage, is counted and passed to room listeners.
        if (saveIncomingMessageToStorage(message)) {
            messageReceived.incrementAndGet();
            callReceiveRoomMessageListener(message);
        }
    }

    @Override
    public void onReceiveMessage(SystemMessage message) {
        // Same store, count and dispatch order for system messages.
        if (saveIncomingMessageToStorage(message)) {
            messageReceived.incrementAndGet();
            callReceiveAdminMessageListener(message);
        }
    }

    @Override
    public void onReceiveMessage(GroupChatMessage message) {
        // Same store, count and dispatch order for group messages.
        if (saveIncomingMessageToStorage(message)) {
            messageReceived.incrementAndGet();
            callReceiveGroupMessageListener(message);
        }
    }

    @Override
    public void onReceiveMessage(P2PChatMessage message) {
        // Same store, count and dispatch order for peer messages.
        if (saveIncomingMessageToStorage(message)) {
            messageReceived.incrementAndGet();
            callReceiveP2PMessageListener(message);
        }
    }

    @Override
    public void onReceiveMessage(UserEventMessage userMessage) {
        // Same store, count and dispatch order for user event messages.
        if (saveIncomingMessageToStorage(userMessage)) {
            messageReceived.incrementAndGet();
            callReceiveUserEventListener(userMessage);
        }
    }

    @Override
    public void onReceiveMessage(TVBoxMessage tvboxMessage) {
        // Same store, count and dispatch order for TV box messages.
        if (saveIncomingMessageToStorage(tvboxMessage)) {
            messageReceived.incrementAndGet();
            callReceiveTVBoxMessageListener(tvboxMessage);
        }
    }

    @Override
    public void onReceiveMessage(LiveBroadcastMessage liveBroadcastMessage) {
    	// Same store, count and dispatch order for live broadcast messages.
    	if (saveIncomingMessageToStorage(liveBroadcastMessage)) {
    		messageReceived.incrementAndGet();
    		callReceiveLiveBroadcastMessageListener(liveBroadcastMessage);
    	}
    }
    
    @Override
    public void onSendMessageSuccess(ChatMessage chatMessage) {
        // Counted before storage and listeners run, so the count rises even if a listener then
        // throws.
        messageSuccCount.incrementAndGet();
        callMessageStatusListener(chatMessage, MESSAGE_STATUS.SUCCESS, 0);
        logger.debug("message send success: {}", chatMessage.getId());
    }

    @Override
    public void onSendMessageFailed(ChatMessage chatMessage) {
        // Counted before the storage row is set to FAILED and listeners run.
        messageFailedCount.incrementAndGet();
        callMessageStatusListener(chatMessage, MESSAGE_STATUS.FAILED, 0);
        logger.error("message send failed: {}", chatMessage.getId());
    }

    @Override
    public void onSendMessageRetry(ChatMessage chatMessage, int retryCount) {
        // Retries update storage to SENDING and notify listeners with the count, but no counter
        // changes.
        callMessageStatusListener(chatMessage, MESSAGE_STATUS.RESEND,
                retryCount);
        logger.info("message retry {}: {}", retryCount, chatMessage.getId());
    }

    @Override
    public void onConnected() throws Exception {
        logger.info("onConnected");
        // Logs, then passes the event to the connection listeners; login state is not touched.
        callConnectionConnectedListener();
    }

    @Override
    public void onDisconnected() throws Exception {
        logger.info("onDisconnected");
        // Clearing the login fields makes every later send fail checkLogin until login succeeds
        // again.
        this.loginUserId = null;
        this.loginUserPwd = null;
        this.loginUserAgent = null;
        callConnectionDisconnectedListener();
    }

    @Override
    public void onReconnect() throws Exception {
        logger.info("onReconnect");
        // Login fields are not restored here; a caller must log in again if they were cleared by a
        // disconnect.
        callConnectionReconnectListener();
    }

    @Override
    public void onKicked() throws Exception {
        logger.info("onKicked");
        // Login fields stay set here, so checkLogin keeps passing after a kick unless a logout or
        // disconnect callback follows.
        callConnectionKickedListener();
    }

    @Override
    public void onLogin() throws Exception {
        logger.info("onLogin");
        // The login fields were already set by login(); this only passes the event on.
        callConnectionLoginListener();
    }

    @Override
    public void onLogout() throws Exception {
        logger.info("onLogout");
        // Cleared before listeners run, so they observe the logged-out state.
        this.loginUserId = null;
        this.loginUserPwd = null;
        this.loginUserAgent = null;
        callConnectionLogoutListener();
    }

    /**
     * Declared for subclasses to send an already built message, such as one from the build
     * methods; nothing in this class calls it.
     */
    public abstract void sendMessage(ChatMessage message)
            throws ChatLibException;

    /**
     * Called by init; returning false makes init log an error and return false.
     */
    protected abstract boolean setupManagers();

    /**
     * Called by uninit only after the worker has stopped and the connection has disconnected.
     */
    protected abstract void teardownManagers();

    public void clearStatistics() {
        // Each counter is reset on its own, not as one atomic step, so a callback running
        // meanwhile may leave one counter nonzero.
        messageSuccCount.set(0);
        messageFailedCount.set(0);
        messageSendAttempt.set(0);
        messageReceived.set(0);
    }

    public int getMessageSuccCount() {
        // Each getter returns the counter's value at the moment of the call.
        return messageSuccCount.get();
    }

    public int getMessageFailedCount() {
        return messageFailedCount.get();
    }

    public int getMessageSendAttempt() {
        return messageSendAttempt.get();
    }

    public int getMessageReceived() {
        return messageReceived.get();
    }

    public int getHistoryMessageCount() {
        // Always 0 here; a subclass can override it to report a real count.
        return 0;
    }
}
