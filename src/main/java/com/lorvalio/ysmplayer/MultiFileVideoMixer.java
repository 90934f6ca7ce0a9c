/*
 * Adds video to the audio mixer. initMixer registers this object as the adaptor's video receiver,
 * and onRecvVideoData wraps each decoded frame as I420 and queues it on a lazily created
 * VideoStreamsView. Frames are dropped while display is off or before getVideoView runs.
 */
package com.lorvalio.ysmplayer;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.player.IFlyMediaDataReceiver;
import com.lorvalio.ysmplayer.player.VideoRenderer;
import com.lorvalio.ysmplayer.player.VideoStreamsView;

import java.nio.ByteBuffer;

public class MultiFileVideoMixer extends MultiFileAudioMixer implements IFlyMediaDataReceiver {

	private Activity mainActivity = null;
	private VideoStreamsView videoView = null;
	private Point frameSize = new Point(0, 0);
	private VideoRenderer.I420Frame blackImage = null;
	private boolean displayOn = true;
	
	public MultiFileVideoMixer( Activity mainActivity ) {
		super();
		videoEnabled = 1; // Play video
		this.mainActivity = mainActivity;
	}

	@Override
	public boolean initMixer() {
		if (!super.initMixer()) {
			return false;
		}
		mixerAdaptor.setVideoDataReceiver(this);
		mixerAdaptor.enableVideo( true );
		return true;
	}
	
	public void turnOnDisplay( boolean displayOn ) {
		this.displayOn = displayOn;
	}
	
	/**
	 * Only the first call uses videoSize; later calls return the same view.
	 */
	public SurfaceView getVideoView(Point videoSize) {
		if (null == videoView) {
			videoView = new VideoStreamsView(mainActivity,videoSize);
		}
		return videoView;
	}
	
	/**
	 * Mix mode asks the adaptor; otherwise this is the view's last measured rate, or 0 before a
	 * view exists.
	 */
	public int getVideoFps()
	{
		if (mixerMode == MIXER_MODE_MIX) {
			return mixerAdaptor.getVideoFps();
		} else {
			return videoView == null ? 0 : videoView.getLastFps();
		}
	}

	/**
	 * Display is switched off around the resize and always switched back on afterwards, even if it
	 * was off before.
	 */
	public void setVideoViewSize( int width, int height ) {
		if(null != videoView) {
			turnOnDisplay( false );
			videoView.setScreenSize( width, height );
			turnOnDisplay( true );
		}
	}
	
	public Point getSourceVideoSize()
	{
		return frameSize;
	}
	
	/**
	 * Acts only on a change. For example, 640x360 to 1280x720 builds a 1280x720 black frame and
	 * passes queueEvent a Runnable that sets the REMOTE size, reading frameSize when it runs.
	 */
	private void setSourceVideoSize( int videoWidth, int videoHeight ) {
		if ( videoWidth != frameSize.x || videoHeight != frameSize.y) 
		{
			frameSize.x = videoWidth;
			frameSize.y = videoHeight;
			if (videoView != null) {
				blackImage = VideoRenderer.I420Frame.createBlackImage( videoWidth, videoHeight );
				videoView.queueEvent(new Runnable() {
					public void run() {
						videoView.setSize(
								VideoStreamsView.Endpoint.REMOTE,
								frameSize.x, frameSize.y);
					}
				});
			}
		}
	}

    protected void drawBackground(){
    	Log.i("FlyRtmpPlayer", "drawBackground called.");
    	if (blackImage != null ) {
    		if (displayOn && videoView != null) {
    			videoView.queueFrame(
        				VideoStreamsView.Endpoint.REMOTE,
        				blackImage);
    		}
    	}
	}

	/**
	 * Assumes tightly packed planes: for 640x480, Y is 307200 bytes with stride 640, and U and V
	 * are 76800 bytes each with stride 320. Size tracking runs only here, so getSourceVideoSize
	 * stays 0x0 until a frame is displayed.
	 */
	public void onRecvVideoData(byte[] yPlane, byte[] uPlane, byte[] vPlane,
			int width, int height) {
		if (displayOn && videoView != null) {
			setSourceVideoSize(width, height);
	        ByteBuffer[] byteBuffers = new ByteBuffer[]{
	                ByteBuffer.wrap(yPlane, 0, width * height),
	                ByteBuffer.wrap(uPlane, 0, width * height / 4),
	                ByteBuffer.wrap(vPlane, 0, width * height / 4)
	        };
	        int[] strides = new int[]{
	                width, width / 2, width / 2
	        };
	        videoView.queueFrame(
					VideoStreamsView.Endpoint.REMOTE,
					new VideoRenderer.I420Frame(width, height, strides, byteBuffers));
		}
	}
}
