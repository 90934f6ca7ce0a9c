package com.fenteria.lib.chat.message;

import java.util.List;

/** 系统消息 */
public class SystemMessage extends ChatMessage {
    private String commandRelatedUid;
    private ChatMessageCommandType commandType = ChatMessageCommandType.NONE;
    private List<String> receivers;

    public SystemMessage() {
        super(ChatMessageType.SYSTEM_MESSAGE);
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

    public List<String> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<String> receivers) {
        this.receivers = receivers;
    }
}
