/*
 * Adds callbacks for encoded output to the raw-data receiver: codec configuration (SPS/PPS),
 * compressed video frames with timestamp and key-frame flag, and compressed audio.
 */
package com.lorvalio.ysmplayer.recorder;

public interface IFlyMediaCompressedDataReceiver extends IFlyMediaDataReceiver {
	public void onRecvConfigurationData(byte[] sps, int spsLen, byte[] pps, int ppsLen);
	public void onRecvCompressedVideoData(byte[] data, int size, long pts, boolean isKeyFrame);
	public void onRecvCompressedAudioData(byte[] data, int size, long pts);
}
