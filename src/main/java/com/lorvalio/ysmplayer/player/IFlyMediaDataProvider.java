/*
 * Supplies audio bytes on request; FlySoxReceiver implements it by reading from its native player.
 */
package com.lorvalio.ysmplayer.player;

public interface IFlyMediaDataProvider {
    byte[] getAudioData(int dataSize);
}
