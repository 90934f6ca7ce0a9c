package com.chong.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * 自定义融云消息的基类：JSON 消息体、发送者信息、展示类型与子类型。
 * 编码为 {"body":..,"sendUserInfo":..,"displayType":..,"displaySubType":..,"isPush":..}
 */
public abstract class ChongBaseMessage extends MessageContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Gson GSON = new Gson();

	private String body;				// 消息体 JSON
	private String sendUserInfo;		// 发送者信息 JSON
	private int displayType;			// 展示类型
	private int displaySubType;			// 展示子类型
	private boolean isPush = true;		// 是否通知

	protected ChongBaseMessage(BaseBody body) {
		this.body = GSON.toJson(body);
	}

	protected ChongBaseMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
			body = json.optString("body", null);
			sendUserInfo = json.optString("sendUserInfo", null);
			displayType = json.optInt("displayType");
			displaySubType = json.optInt("displaySubType");
			isPush = json.optBoolean("isPush", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			json.put("body", body);
			json.put("sendUserInfo", sendUserInfo);
			json.put("displayType", displayType);
			json.put("displaySubType", displaySubType);
			json.put("isPush", isPush);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** 按 objectName 还原消息内容（本地存储用） */
	public static ChongBaseMessage obtain(String objectName, byte[] data) {
		if (BaseBody.OBJECT_TXT_NAME.equals(objectName)) {
			return new TxtMessage(data);
		} else if (BaseBody.OBJECT_IMG_NAME.equals(objectName)) {
			return new ImgMessage(data);
		} else if (BaseBody.OBJECT_IMG_TEXT_NAME.equals(objectName)) {
			return new ImgTextMessage(data);
		} else if (BaseBody.OBJECT_LBS_NAME.equals(objectName)) {
			return new LBSMessage(data);
		} else if (BaseBody.OBJECT_VOICE_NAME.equals(objectName)) {
			return new VoiceMessage(data);
		} else if (BaseBody.OBJECT_VIDEO_NAME.equals(objectName)) {
			return new VideoMessage(data);
		} else if (BaseBody.OBJECT_FILE_NAME.equals(objectName)) {
			return new FileMessage(data);
		}
		return null;
	}

	protected abstract Class<? extends BaseBody> getBodyClass();

	public String getBody() {
		return body;
	}

	/** 解析消息体，失败返回 null */
	public BaseBody formatBody(String body) {
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		try {
			return GSON.fromJson(body, getBodyClass());
		} catch (JsonParseException e) {
			return null;
		}
	}

	public String getSendUserInfo() {
		return sendUserInfo;
	}

	public void setSendUserInfo(String sendUserInfo) {
		this.sendUserInfo = sendUserInfo;
	}

	/** 解析发送者信息，失败返回 null */
	public SendUserInfo formatUserInfo(String userInfo) {
		if (TextUtils.isEmpty(userInfo)) {
			return null;
		}
		try {
			return GSON.fromJson(userInfo, SendUserInfo.class);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public int getDisplayType() {
		return displayType;
	}

	public int getDisplaySubType() {
		return displaySubType;
	}

	public boolean isPush() {
		return isPush;
	}

	/** 发送者信息 */
	public static class SendUserInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		private String portraitUri;

		public SendUserInfo(String id, String name, String portraitUri) {
			this.id = id;
			this.name = name;
			this.portraitUri = portraitUri;
		}

		public String getName() {
			return name;
		}

		public String getPortraitUri() {
			return portraitUri;
		}

		public String toJson() {
			return GSON.toJson(this);
		}
	}
}
