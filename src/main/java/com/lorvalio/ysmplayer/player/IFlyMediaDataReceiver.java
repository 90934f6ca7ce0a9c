/*
 * Sink for video frames, which FlySoxReceiver passes on as separate Y, U and V planes.
 */
package com.lorvalio.ysmplayer.player;

public interface IFlyMediaDataReceiver {
    // 当接收到视频数据时进行回调
    public void onRecvVideoData(byte[] yData, byte[] uData, byte[] vData, int nWidth, int nHeight);
}
