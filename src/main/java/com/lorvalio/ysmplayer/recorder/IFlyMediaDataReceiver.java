/*
 * Callbacks a recorder uses to ask whether data is wanted and which video start time applies, and
 * to deliver raw video as RGBA, as NV21 or as separate Y/U/V planes, plus raw audio.
 */
package com.lorvalio.ysmplayer.recorder;

public interface IFlyMediaDataReceiver {
	public boolean canReceiveData();
	public boolean canReceiveVideoData();
	public long getVideoStartTime();
	public void onRecvVideoDataRGBA(byte[] rgba, int width, int height, boolean rotate, int angle);
	public void onRecvVideoDataNV21(byte[] nv21, int width, int height, boolean rotate, int angle);
	public void onRecvVideoData(byte[] y, byte[] u, byte[] v, int width, int height);
	public void onRecvAudioData(byte[] data, int size);
}
