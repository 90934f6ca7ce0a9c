package com.obtazo.library.abs;

import java.io.Serializable;

/**
 * 请求参数的基类：子类的字段（包括父类和私有字段）通过反射作为表单参数发送，
 * static字段和@NotRequestValue标注的字段除外
 */
public class AbsRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public AbsRequest() {
    }
}
