package com.lorvalio.ysmplayer.recorder;

/**
 * 编码器输出监听
 */
public interface EncodedFrameListener {
	// 编码后的一帧数据
	public void frameReceived(byte[] data, int size, long pts, boolean keyFrame);

	// H264 的 SPS/PPS 已取得
	public void avcParametersSetsEstablished(byte[] sps, byte[] pps);

	// 编码出错
	public void encodeError(int errorCode);
}
