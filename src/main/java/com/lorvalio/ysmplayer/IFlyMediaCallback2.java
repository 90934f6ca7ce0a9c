/*
 * Listener for engine readiness, publish start, publish stop and publish errors.
 */
package com.lorvalio.ysmplayer;

public interface IFlyMediaCallback2 {
	public abstract void engineReady();
	public abstract void publishStart();
	public abstract void publishStop();
	public abstract void publishError(int errorCode, String errorMessage);
}
