/*
 * Plays an RTMP stream by joining a receiver that fetches the media to an audio player and a
 * lazily created video view. The receiver and the audio player both post status messages to one
 * Handler whose callback is this class. handleMessage routes those messages by sender id and type:
 * it starts the audio player once the receiver has stream info, and passes start, stop, error,
 * pause and resume on to the status callback. Decoded video arrives through onRecvVideoData and is
 * queued to the view as I420 frames while the display flag is set.
 */
package com.lorvalio.ysmplayer;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.lorvalio.ysmplayer.player.FlyAudioPlayer;
import com.lorvalio.ysmplayer.player.FlyRtmpReceiver;
import com.lorvalio.ysmplayer.player.IFlyMediaDataReceiver;
import com.lorvalio.ysmplayer.player.VideoRenderer;
import com.lorvalio.ysmplayer.player.VideoStreamsView;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FlyRtmpPlayer implements Handler.Callback, IFlyMediaDataReceiver {

	
	// Player is running
	private boolean playerRunning = false;
	
	// Player
    private FlyAudioPlayer audioPlayer = null;
    
    // Audio receiver
    private FlyRtmpReceiver audioReceiver = null;
    
    // Message Handler
    private Handler messageHandler = null;
    
    // Status callback
    private IFlyMediaCallback statusCallback = null;
    
    // Main context
    private Context mainContext = null;
    
    // Video view
    private VideoStreamsView videoView = null;
    
    // Source video size
    private Point frameSize = new Point(0, 0);
    
    // Black image drawn as background
  	private VideoRenderer.I420Frame blackImage = null;
  	
  	// Display turned on
  	private boolean displayOn = true;
	
	/*
	 * Constructor
	 */
	public FlyRtmpPlayer(Context context) {
		// Main context
		mainContext = context;

        // Create message handler
        messageHandler = new Handler(this);
		
        // Create audio receiver
        audioReceiver = new FlyRtmpReceiver(messageHandler, this);
        
        // Create audio player
        audioPlayer = new FlyAudioPlayer(messageHandler, audioReceiver);
	}
	
	public void setStatusCallback(IFlyMediaCallback pStatusCallback)
	{
		statusCallback = pStatusCallback;
	}
	
	public boolean initPlayer() {
		 // Initialize receiver
        if(!audioReceiver.initReceiver())
            return false;
        
      return true;
	}
	
	public void destroyPlayer() {
		if(audioReceiver != null) {
			// Destroy receiver
			audioReceiver.destroyReceiver();
		}
	}
	
	public void setPlayerBufferTimes(int buf1, int buf2, int buf3, int buf4) {
		if(audioReceiver != null) {
			audioReceiver.setPlayerBufferTimes(buf1, buf2, buf3, buf4);	
		}
	}
	
	public boolean isRunning()
	{
		return playerRunning;
	}
	
	/**
	 * A second start while running does nothing and still reports success. A successful start
	 * turns the display back on, so incoming frames are drawn again.
	 */
	public boolean start(String mediaURL){
		// Already running
		if(playerRunning) {
			Log.w("FlyRtmpPlayer:start", "Player already running");
			return true;
		}
		
		// Start receiver
		if(!audioReceiver.start(mediaURL)) {
			Log.e("FlyRtmpPlayer:start", "Start failed");
			return false;
		}
		displayOn = true;
		playerRunning = true;
        return true;
		
	}
	
	/**
	 * Stopping happens in stages: if the audio player runs, only it is stopped, and its stop
	 * message (sender 12, type 2) then stops the receiver, because playerRunning is still true. If
	 * only the receiver runs, it is stopped and its own stop message clears playerRunning. If
	 * neither runs, the flag is just cleared. The method returns true in every case.
	 */
	public boolean stop() {

		// Check is player is running
        if (!audioPlayer.isRunning()) {
        	// Check if receiver is running
        	if (audioReceiver.isRunning()) {
        		audioReceiver.stop();
        	} else {
        		playerRunning = false;
        	}
        } else {
        	audioPlayer.stopPlay();
        }
        
        return true;
	}
	
	public void turnOnDisplay(boolean bTurnOnDisplay)
	{
		displayOn = bTurnOnDisplay;
	}
	
	public void setVolume(float volume)
	{
		audioReceiver.setVolume(volume);
	}
	
	/**
	 * The black frame is queued before the view is cleared, so the surface ends on a blank picture
	 * rather than the last video frame.
	 */
	public void clearView() {
		if( videoView != null ) {
			drawBackground();
			videoView.clearView();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		// Handle media status message
        if (msg.obj instanceof FlyMediaStatusMessage) {
        	
        	Log.i("FlyRtmpPlayer:handleMessage", msg.obj.toString());
        	
        	// Cast media status message
        	FlyMediaStatusMessage statusMsg = (FlyMediaStatusMessage)msg.obj;
        	
        	// Receiver message
        	if(statusMsg.getSenderId() == 13) {
        		// Receiver messages are dropped, and false is returned, while no status callback
        		// is set.
        		if (statusCallback == null) {
        			Log.e("FlyRtmpPlayer", "statusCallback == null!");
        			return false;
        		}
        		switch(statusMsg.getMessageType()) {
        		
        			// Type 1 means the receiver has stream info. If the audio player cannot be set
        			// up, stop() runs; since the player is not running, this stops the receiver.
        			case 1:
	        			// Create player and start playback
	        			if( doPublisherStart() == false ) {
	        				stop();
	        			}
		        		break;
        			
            		// The flag is cleared before the player is stopped, so the player's later stop
            		// message reports engineStop instead of stopping the receiver again.
            		case 2:
            			// Player is not running anymore
            			playerRunning = false;
            			// Player is running
	                	if (audioPlayer.isRunning()) {
	                		audioPlayer.stopPlay();
	                	} else {
	                		statusCallback.engineStop();
	                	}
	                	clearView();
        				break;
        				
            		case 3:
            			// Forward message
            			statusCallback.engineError(statusMsg.getIntValue(), statusMsg.getStrValue());
            			break;
            			
            		case 4:
            			statusCallback.enginePause();
            			break;
            			
            		case 5:
            			statusCallback.engineResume();
            			break;
            			
	        		default:
	        			Log.e("FlyRtmpPlayer", "Message not implemented: " + statusMsg.getMessageType());
	        			break;
        		}
        	}
        	
        	// Player message
        	else if(statusMsg.getSenderId() == 12) {
        		switch(statusMsg.getMessageType()) {
        			case 1:
        				statusCallback.engineStart();
        				break;
        			// Full trace from stop() with audio playing: stopPlay leads here with
        			// playerRunning true, so the receiver is stopped. The receiver's stop message
        			// then clears the flag, finds the player idle and calls engineStop once.
        			case 2:
        				// Player is running?
	                	if (playerRunning) {
	                		// Stop receiver
	                		audioReceiver.stop();
	                	} else {
	                		statusCallback.engineStop();
	                	}
        				break;
	        		default:
	        			Log.e("FlyRtmpPlayer", "Message not implemented: " + statusMsg.getMessageType());
	        			break;
        		}
        	}
            
            // Any status message counts as handled, even one whose sender or type is not
            // recognised.
            return true;
        }
        
        // Error / unknown message
    	Log.e("FlyRtmpPlayer", "Unknown message received!");
		return false;
	}

	/*
	 * Create and start audio player
     */
	private boolean doPublisherStart() {
		// info[0] is the sample rate and info[1] is a second audio setting for the player. info[2]
		// and info[3] are the source video width and height.
		int[] info = audioReceiver.getAudioVideoInfo();
		Log.i("FlyRtmpPlayer", "AudioVideoInfo: "+ Arrays.toString(info));
		// Audio
		if( info[0] == 0 ) {
			// Error
			Log.e("FlyRtmpPlayer", "initPlayer falied! Sample rate == 0!");
			return false;
		}
		// A sample rate of 0 is rejected above, before the audio player is set up.
		if( !audioPlayer.initPlayer( info[0], info[1] ) ) {
			// Error
			Log.e("FlyRtmpPlayer", "initPlayer falied!");
			return false;
		}

		// Video
		setSourceVideoSize( info[2], info[3] );
		
		// Update minimal player buffer size
		audioReceiver.setAudioBufferSize(audioPlayer.getAudioBufferSize());
		
		// Start playback
        audioPlayer.startPlay();

        return true;
	}
	
	/**
	 * The view is built once on first request; min has an effect only on that first call.
	 */
	public SurfaceView getVideoView(Point min) {
		if( videoView == null ) {
			videoView = new VideoStreamsView( mainContext, min );
		}
		return videoView;
	}
	
	/**
	 * The display flag is off during the resize, so frames arriving meanwhile are not queued.
	 */
	public void setVideoViewSize( int x, int y ) {
		if( videoView != null ) {
			turnOnDisplay(false);
			videoView.setScreenSize(x, y);
			videoView.clearView();
			turnOnDisplay(true);
		}
	}

	public Point getSourceVideoSize() {
		return frameSize;
	}
	
	/**
	 * The black image is rebuilt only when the new size differs from both the stored size and the
	 * image's own size. The view's remote size is reset on every call whose size is positive, even
	 * when that size is unchanged.
	 */
	private void setSourceVideoSize( int width, int height ) {
		if( width != frameSize.x || height != frameSize.y ) {
			frameSize.x = width;
			frameSize.y = height;
			if( blackImage == null 
					|| blackImage.width != width 
					|| blackImage.height != height ) {
				Log.i("FlyRtmpPlayer", "createBlackImage: " + width + "x" + height);

				blackImage = VideoRenderer.I420Frame.createBlackImage(width, height);
			}
		}
		if( videoView != null 
				&& frameSize.x > 0 
				&& frameSize.y > 0 ) {
			// The runnable reads frameSize when it runs on the view's queue, not when it is
			// queued.
			videoView.queueEvent(new Runnable() {
				@Override
				public void run() {
					videoView.setSize(VideoStreamsView.Endpoint.REMOTE, frameSize.x,frameSize.y);
				}
			});
		}
	}

	protected void drawBackground() {
		Log.i("FlyRtmpPlayer", "drawBackground called. displayOn = " + displayOn);
		if( displayOn && videoView != null ) {
			videoView.queueFrame(VideoStreamsView.Endpoint.REMOTE, blackImage);
		}
	}

	/**
	 * The planes follow I420 layout: a full-size Y plane and U and V at quarter size. For example,
	 * 640x480 gives a Y plane of 307200 bytes, U and V planes of 76800 bytes each, and strides of
	 * 640, 320 and 320.
	 */
	@Override
	public void onRecvVideoData(byte[] y, byte[] u, byte[] v, int width, int height) {
		ByteBuffer[] yuvPlanes = new ByteBuffer[3];
		// ByteBuffer.wrap shares the given arrays, so the queued frame points at the caller's
		// bytes rather than a copy.
		yuvPlanes[0] = ByteBuffer.wrap(y, 0, width*height);
		yuvPlanes[1] = ByteBuffer.wrap(u, 0, width*height/4);
		yuvPlanes[2] = ByteBuffer.wrap(v, 0, width*height/4);

		int[] strides = {width, width/2, width/2};

		// Frames are dropped while the display is off or before a view exists.
		if( displayOn && videoView != null ) {
			VideoRenderer.I420Frame i420Frame = new VideoRenderer.I420Frame(width, height, strides, yuvPlanes);
			videoView.queueFrame(VideoStreamsView.Endpoint.REMOTE, i420Frame);
		}
	}
}
