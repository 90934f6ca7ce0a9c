package com.calsavex.children.projection.video;

/**
 * Start, stop and error callbacks; errors bring an int code and a message.
 */
public interface ICameraServerListener
{
	// server start
	public void serverStart();
	
	// server stop
	public void serverStop();
	
	// server error
	public void serverError(int error, String msg);
}
