// Stand-in for the RongCloud IM SDK (io.rong.imlib.AnnotationNotFoundException); the IM SDK can't be had here.
package io.rong.imlib;

/** 注册的消息类没有 @MessageTag */
public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
