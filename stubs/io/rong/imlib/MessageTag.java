// Stand-in for the RongCloud IM SDK (io.rong.imlib.MessageTag); the IM SDK and its server can't be had here.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 消息类型标注：value 为消息的 objectName */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISCOUNTED = 3;

    String value();

    int flag() default NONE;
}
