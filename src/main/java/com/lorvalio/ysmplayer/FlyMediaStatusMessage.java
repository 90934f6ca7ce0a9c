package com.lorvalio.ysmplayer;

import com.calsavex.children.projection.video.MediaStatusMessage;

/**
 * 引擎状态消息: senderId(发送者) + messageType(类型) + intValue/strValue(参数)
 * 字段与常量同 MediaStatusMessage (ID_VIDEO_RECORDER=1, ID_AUDIO_RECORDER=2, ID_PUBLISHER=3,
 * ID_AUDIO_PLAYER=12, ID_RECEIVER=13, ID_AUDIO_MIXER=14, ID_SELF=100)
 */
public class FlyMediaStatusMessage extends MediaStatusMessage {

	public FlyMediaStatusMessage(int senderId) {
		super(senderId);
	}
}
