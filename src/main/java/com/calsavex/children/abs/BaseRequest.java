package com.calsavex.children.abs;

import com.obtazo.library.abs.AbsRequest;

/**
 * 应用的请求参数基类，字段即请求参数
 */
public class BaseRequest extends AbsRequest {

	public BaseRequest() {
	}
}
