package com.fenteria.lib.chat.exception;

/**
 * 消息库异常，code 见 ErrorCodeDef
 */
public class ChatLibException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public ChatLibException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
