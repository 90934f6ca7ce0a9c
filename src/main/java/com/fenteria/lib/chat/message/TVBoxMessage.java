package com.fenteria.lib.chat.message;

import java.util.List;

/** 电视盒子消息 */
public class TVBoxMessage extends ChatMessage {
    private int type;
    private List<String> receivers;

    public TVBoxMessage() {
        super(ChatMessageType.TVBOX_MESSAGE);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<String> receivers) {
        this.receivers = receivers;
    }
}
