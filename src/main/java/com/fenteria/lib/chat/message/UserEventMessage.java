package com.fenteria.lib.chat.message;

/** 用户事件消息 */
public class UserEventMessage extends ChatMessage {
    private String commandRelatedUid;
    private ChatMessageCommandType commandType = ChatMessageCommandType.NONE;

    public UserEventMessage() {
        super(ChatMessageType.USER_EVENT_MESSAGE);
    }

    public String getCommandRelatedUid() {
        return commandRelatedUid;
    }

    public void setCommandRelatedUid(String commandRelatedUid) {
        this.commandRelatedUid = commandRelatedUid;
    }

    public ChatMessageCommandType getCommandType() {
        return commandType;
    }

    public void setCommandType(ChatMessageCommandType commandType) {
        this.commandType = commandType;
    }
}
