/*
 * Mutable message that describes a status event from a media component. The constructor fixes the
 * sender id. Setters then add an optional tag, a message type, and an int and a string payload,
 * and toString prints them all on one line.
 */
package com.calsavex.children.projection.video;

public class MediaStatusMessage
{
	/**
	 * Sender ids: the recorders and the publisher count up from 1 (1 to 3), the players, receiver
	 * and mixers from 11 (11 to 15), and 100 stands apart.
	 */
	public static final int ID_VIDEO_RECORDER = 1;
	public static final int ID_AUDIO_RECORDER = ID_VIDEO_RECORDER + 1;
	public static final int ID_PUBLISHER = ID_AUDIO_RECORDER + 1;
	public static final int ID_VIDEO_PLAYER = ID_VIDEO_RECORDER + 10;
	public static final int ID_AUDIO_PLAYER = ID_VIDEO_PLAYER + 1;
	public static final int ID_RECEIVER = ID_AUDIO_PLAYER + 1;
	public static final int ID_AUDIO_MIXER = ID_RECEIVER + 1;
	public static final int ID_VIDEO_MIXER = ID_AUDIO_MIXER + 1;
	public static final int ID_SELF = 100;
	
	/**
	 * Message types run from 1 to 8 and are stored through setMessageType.
	 */
	public static final int MSG_START = 1;
	public static final int MSG_STOP = 2;
	public static final int MSG_ERROR = 3;
	public static final int MSG_PAUSE = 4;
	public static final int MSG_RESUME = 5;
	public static final int MSG_FIRST_DATA_ARRIVED = 6;
	public static final int MSG_ENCODER_READY = 7;
	public static final int MSG_SAMPLE_RATE_CHANGED = 8;
	
	/**
	 * Error codes are zero for none and negative otherwise, in bands: -1 and -2, then -10, then
	 * -20 to -23.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_GENERAL = -1;
	public static final int ERROR_NETWORK = -2;
	public static final int ERROR_ENCODER = -10;
	public static final int ERROR_NO_AUDIO = -20;
	public static final int ERROR_NO_VIDEO = -21;
	public static final int ERROR_START_PREVIEW = -22;
	public static final int ERROR_OOM = -23;
	
	/**
	 * Every field starts at zero or null, so an unset tag, type or int payload reads as 0 and an
	 * unset string as null.
	 */
	private int senderId = 0;
	private int senderTag = 0;
	
	private int messageType = 0;
	private int intValue = 0;
	private String strValue = null;

	
	public MediaStatusMessage(int id)
	{
		this.senderId = id;
	}
	
	public void setSenderTag(int tag)
	{
		this.senderTag = tag;
	}
	
	public int getSenderTag()
	{
		return this.senderTag;
	}
	
	
	public int getMessageType() {
		return messageType;
	}
	
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	
	public int getIntValue() {
		return intValue;
	}
	
	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}
	
	public String getStrValue() {
		return strValue;
	}
	
	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}
	
	public int getSenderId() {
		return senderId;
	}
	
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	
	/**
	 * A null strValue prints as the text null; for example, sender 1 with type 3 and int -2 gives
	 * [id=1, type=3, int=-2, str=null].
	 */
	public String toString()
	{
		String result = String.format("[id=%d, type=%d, int=%d, str=%s]", 
						senderId, messageType, intValue, strValue);
		
		return result;
	}
}
