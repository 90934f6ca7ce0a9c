package com.fenteria.lib.chat.exception;

/**
 * 错误码
 */
public final class ErrorCodeDef {

    /** 未登录 */
    public static final int MESSAGE_NOT_LOGIN = 1001;

    /** 消息类型不对 */
    public static final int MESSAGE_WRONG_TYPE = 1002;

    private ErrorCodeDef() {
    }
}
