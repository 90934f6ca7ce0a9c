// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.MessageContent); the IM SDK can't be had here.
package io.rong.imlib.model;

/** 消息内容：自定义消息继承它，并提供 encode() 与 (byte[]) 构造方法 */
public abstract class MessageContent {
    private UserInfo userInfo;

    public MessageContent() {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
