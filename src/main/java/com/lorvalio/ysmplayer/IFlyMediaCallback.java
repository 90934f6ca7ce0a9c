/*
 * Lifecycle listener for a media engine: start, stop, pause, resume, first data, and coded errors.
 */
package com.lorvalio.ysmplayer;

public interface IFlyMediaCallback {
	
	public void engineStart();
	public void engineStop();
	public void enginePause();
	public void engineResume();
	public void engineFirstDataArrived(); 
	public void engineError(int code, String description);
	
}
