package com.chong.message;

/**
 * 消息体基类：ChongBaseMessage 的 body 是它的 JSON。
 * OBJECT_*_NAME 为各消息类型在融云注册的 objectName（@MessageTag）
 */
public abstract class BaseBody {
	public static final String OBJECT_TXT_NAME = "CH:TxtMsg";
	public static final String OBJECT_IMG_NAME = "CH:ImgMsg";
	public static final String OBJECT_IMG_TEXT_NAME = "CH:ImgTextMsg";
	public static final String OBJECT_LBS_NAME = "CH:LBSMsg";
	public static final String OBJECT_VOICE_NAME = "CH:VcMsg";
	public static final String OBJECT_VIDEO_NAME = "CH:VideoMsg";
	public static final String OBJECT_FILE_NAME = "CH:FileMsg";
}
