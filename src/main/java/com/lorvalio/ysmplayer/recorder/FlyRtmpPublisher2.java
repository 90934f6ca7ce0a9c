/*
 * Wraps a native publisher, identified by an integer handle, that streams audio and video to an
 * RTMP server and can also save them to a file. Capture code pushes raw PCM, YUV or RGBA frames,
 * or already-encoded H.264/AAC data, through the receiver callbacks, and each is forwarded to the
 * matching native method. Publisher events arriving in publisherEventCallback update isConnected
 * and are posted as FlyMediaStatusMessage objects to the supplied Handler. The expected order is
 * initPublisher, setCodecInfo, initAudioCodec/initVideoCodec, startPublish, then stopPublish,
 * uninitCodecs and destroyPublisher.
 */
package com.lorvalio.ysmplayer.recorder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvalio.ysmplayer.FlyMediaStatusMessage;

public class FlyRtmpPublisher2 implements IFlyMediaCompressedDataReceiver {
	/**
	 * Native handle passed to every n_ call; -1 means no publisher, and only initPublisher and
	 * destroyPublisher change it.
	 */
	private int				publisherId		= -1;
	/**
	 * These codec defaults are what setCodecInfo sends for any argument given as zero or negative.
	 */
	private int				sampleRate		= 11025;
	private int				numChannels		= 1;
	private int				videoWidth		= 320;
	private int				videoHeight		= 240;
	private int				frameRate		= 15;								// frame per second
	private int				keyFrameInterval= 30;								// in frame/IDR
	/**
	 * Set true by onConnect, false by onDisconnect and stopPublish.
	 */
	private boolean 		isConnected  	= false;
	/**
	 * Gate for most receive callbacks: set by initAudioCodec, cleared by uninitCodecs; PCM audio
	 * in onRecvAudioData is forwarded regardless.
	 */
	private boolean 		isStart			= false;
	private Handler			messageHandler	= null;
	
	/**
	 * Event codes accepted by publisherEventCallback; they differ from the message types sent to
	 * the Handler (1, 2, 3, 7).
	 */
	private static final int PUBLISHER_DISCONNECT	= 0;
	private static final int PUBLISHER_CONNECT		= 1;
	private static final int PUBLISHER_START		= 2;
	private static final int PUBLISHER_STOP			= 3;
	private static final int PUBLISHER_ERROR		= 4;
	
	static {
		// Loads the library backing all n_ methods once, when the class is initialised.
		try {
			System.loadLibrary("audiomixer");
		} catch (Exception e) {
			Log.i("FlyRtmpPublisher", "loadLibrary failed: " + e.getMessage());
		}
	}
	
	public FlyRtmpPublisher2(Handler messageHandler) {
		this.messageHandler = messageHandler;
	}
	
	/**
	 * Only DISCONNECT, CONNECT and ERROR change state or notify the Handler; START and STOP are
	 * just logged, and unknown codes get a warning.
	 */
	private void publisherEventCallback(int event, int param) {
		Log.i(this.toString(), "Got me: " + event + " " + param);
		switch (event) {
		case PUBLISHER_DISCONNECT:
			onDisconnect();	//将触发相关操作
			break;
		case PUBLISHER_CONNECT:
			onConnect();
			break;
		case PUBLISHER_START:
			Log.i(this.toString(), "Event: PUBLISHER_START");
			break;
		case PUBLISHER_STOP:
			Log.i(this.toString(), "Event: PUBLISHER_STOP");
			break;
		case PUBLISHER_ERROR:
			onError(param);
			break;
		default:
			Log.w(this.toString(), "Unhandled Publisher event: " + event);
			break;
		}
	}
	
	/**
	 * Destroys any existing handle first, so calling twice does not leave two native publishers;
	 * the rate is stored only on success and reaches native code on the next setCodecInfo.
	 */
	public boolean initPublisher(int rate) {
		if(this.publisherId >= 0) {
			n_DestroyPublisher(this.publisherId);
		}
		
		this.publisherId = n_CreatePublisher();
		if(this.publisherId < 0) {
			Log.i(this.toString(), "n_CreatePublisher return: " + this.publisherId);
			return false;
		}
		
		this.sampleRate = rate;
		return true;
	}
	
	/**
	 * Resets the handle to -1 after destroying, so a later initPublisher skips the destroy step.
	 */
	public boolean destroyPublisher() {
		n_DestroyPublisher(this.publisherId);
		this.publisherId = -1;
		return true;
	}
	
	public int getVideoFps() {
		return n_GetFps(this.publisherId);
	}
	
	public double getBW() {	//获取推流的实时带宽
		return n_GetBandwidth(this.publisherId);
	}
	
	public void setVideoQuality(int q) {	//设置视频画质
		n_SetVideoQuality(this.publisherId, q);
	}
	
	public void setAudioBitrate(int rate) {	//设置音频码率
		n_SetAudioBitrate(this.publisherId, rate);
	}
	
	/**
	 * Each non-positive argument keeps the stored value, e.g. setCodecInfo(44100, 0, 640, 480, 0,
	 * 0) with defaults sends 44100, 1, 640, 480, 15, 30; the stored size also decides scaling in
	 * onRecvVideoData.
	 */
	public void setCodecInfo(int smRate, int channels, int w, int h, int fps, int kif) {
		if(smRate > 0)	this.sampleRate 		= smRate;
		if(channels > 0)this.numChannels 		= channels;
		if(h > 0)		this.videoHeight 		= h;
		if(w > 0)		this.videoWidth 		= w;
		if(fps > 0)		this.frameRate 			= fps;
		if(kif > 0)		this.keyFrameInterval 	= kif;
		
		n_SetCodecInfo(this.publisherId, this.sampleRate, this.numChannels, 
				this.videoWidth, this.videoHeight, this.frameRate, this.keyFrameInterval);
	}
	
	public void setHardwareEncoding(boolean hardware) {
		n_SetHardwareEncoding(this.publisherId, hardware);
	}
	
	public void muteAudio(boolean mute) {
		n_MuteAudio(this.publisherId, mute);
	}
	
	public void muteVideo(boolean mute) {
		n_MuteVideo(this.publisherId, mute);
	}
	
	public void setAudioOnlyMode(boolean audioOnly) {
		n_SetAudioOnly(this.publisherId, audioOnly);
	}
	
	public void setSaveAudioToSeparateFile(boolean save) {
		n_SetSaveAudioToSeparateFile(this.publisherId, save);
	}
	
	/**
	 * isStart is set before the native init and stays true even if it returns an error.
	 */
	public int initAudioCodec() {
		isStart = true;	//使Rtmp2开始接收回调的编码后数据。
		return n_InitAudioCodec(this.publisherId);
	}
	
	public int initVideoCodec() {
		return n_InitVideoCodec(this.publisherId);
	}
	
	public void uninitCodecs() {
		isStart = false;
		n_UninitCodecs(this.publisherId);
	}
	
	public boolean startPublish(String url) {
		if(url == null) {
			return false;
		}
		
		String[] strs = url.split("/");	//URL应该是类似这样rtmp://192.168.1.138[:1935]/fileName/test.flv
		if(strs.length < 5) {
			Log.e(this.toString(), "RTMP URL not correct: " + url);
			return false;
		}
		
		Log.i(this.toString(), "RTMP URL: " + url);
		
		String srv  = strs[2];
		String file = strs[strs.length-1];
		String app  = strs[3];
		// Joins every part between the server and the last part back into the app path.
		for(int i=4; i<strs.length-1; i++) {
			app = app + "/" + strs[i];
		}
		
		// 1935 is used when no port is given or the port text is not a number.
		int port = 1935;
		String[] subStr = srv.split(":");
		if(subStr.length > 1) {
			srv = subStr[0];
			try {
				port = Integer.parseInt(subStr[1]);
			} catch (NumberFormatException e) {
				port = 1935;
			}
		}
		
		int ret = n_ConnectToServer(this.publisherId, srv, port, app, file);
		// Any non-zero native result counts as failure and is only logged.
		if(ret != 0) {
			Log.e(this.toString(), "ConnectToServer failed: " + ret);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Does nothing when no Handler was given; the message is built with 3 as its constructor
	 * argument, and the type is 1 connect, 2 disconnect, 3 error (value carries the code) or 7
	 * after the H.264 header is sent.
	 */
	private void notifyStatusChange(int messageType, int intValue) {
		if(messageHandler != null) {
			FlyMediaStatusMessage msg = new FlyMediaStatusMessage(3);	//一个通知事件
			msg.setMessageType(messageType);
			msg.setIntValue(intValue);
			
			Message message = messageHandler.obtainMessage();
			message.obj = msg;
			messageHandler.sendMessage(message);
		}
	}
	
	/**
	 * Clears isConnected before the native disconnect rather than waiting for a disconnect event.
	 */
	public void stopPublish() {
		isConnected = false;
		n_DisConnectFromServer(this.publisherId);
	}
	
	public boolean startSaveToFile(String filePath) {
		return n_StartSaveToFile(this.publisherId, filePath);
	}
	
	public void stopSaveToFile() {
		n_StopSaveToFile(this.publisherId);
	}
	
	public boolean isSavingToFile() {
		return n_IsSavingToFile(this.publisherId);
	}
	
	/**
	 * pause and resume act only on file saving, not on the RTMP stream.
	 */
	public boolean pause() {
		return n_PauseSavingToFile(publisherId);
	}
	
	public boolean resume() {
		return n_ResumeSavingToFile(publisherId);
	}
	
	//callback:
	private void onConnect() {
		Log.i(this.toString(), "Event: onConnect");
		isConnected = true;
		notifyStatusChange(1, 0);
	}

	private void onDisconnect() {
		Log.i(this.toString(), "Event: onDisconnect");
		isConnected = false;
		notifyStatusChange(2, 0);
	}

	private void onError(int error) {
		Log.i(this.toString(), "Event: onError " + error);
		notifyStatusChange(3, error);
	}

	@Override
	public void onRecvAudioData(byte[] pcm, int pcmLen) {
		// Unlike the other data callbacks, this one does not check isStart.
		n_SendAudioData(this.publisherId, pcm, pcmLen);
	}
	
	@Override
	public void onRecvVideoData(byte[] y, byte[] u, byte[] v, int w,
			int h) {
		
		if(isStart == true) {
			// Matching frames go straight through; otherwise native code scales them, e.g. 640x480
			// input is sent as 320x240 with the default size.
			if(this.videoWidth == w && this.videoHeight == h) {
				n_SendVideoData(this.publisherId, y, u, v, w, h);
			} else {
				n_SendVideoDataWithScale(this.publisherId, y, u, v, w, h, this.videoWidth, this.videoHeight);
			}
		}
	}

	@Override
	public void onRecvVideoDataNV21(byte[] nv21, int h, int w, boolean isPortrait, int YUVFormat) {
		Log.e(this.toString(), "onRecvVideoDataNV21 not implemented!");
	}
	
	@Override
	public void onRecvVideoDataRGBA(byte[] rgba, int w, int h,
			boolean isPortrait, int format) {
		
		if(isStart == true) {
			// Compares pixel counts, not dimensions, so a 240x320 portrait frame passes for a
			// 320x240 setting unscaled, while a 640x480 frame is dropped with only a log.
			if(this.videoWidth*this.videoHeight != w*h) {	//我们暂时不支持送到这里的视频数据做缩放
				Log.e(this.toString(), "onRecvVideoDataRGBA: scale not implemented!");
			} else {
				n_SendVideoDataRGBA(this.publisherId, rgba, w, h, format, isPortrait);
			}
		}
	}
	

	@Override
	public void onRecvCompressedVideoData(byte[] data, int len, long ts,
			boolean isConfigData) {
		
		if(isStart == true) {
			n_SendCompressedVideoData(this.publisherId, data, len, ts, isConfigData);
		}
	}

	@Override
	public void onRecvCompressedAudioData(byte[] aac, int adts, long ts) {
		if(isStart == true) {
			n_SendCompressedAudioData(this.publisherId, aac, adts, ts);
		} 
	}

	@Override
	public void onRecvConfigurationData(byte[] confData, int confLen,
			byte[] videoSPS, int spsLen) {
		
		// Forwards the encoder configuration and SPS, then posts message type 7.
		if(isStart == true) {
			n_SendH264VideoHead(this.publisherId, confData, confLen, videoSPS, spsLen);
			notifyStatusChange(7, 0);
		}
	}

	/**
	 * Both readiness checks report isStart, so audio and video readiness cannot differ.
	 */
	@Override
	public boolean canReceiveData() {
		return this.isStart;
	}
	
	@Override
	public boolean canReceiveVideoData() {
		return this.isStart;
	}
	
	@Override
	public long getVideoStartTime() {
		long videoStartTime = n_GetVideoStartTime(this.publisherId);
		// Integer division truncates, e.g. 1234567 from native code becomes 1234.
		return videoStartTime/1000;
	}
	
	private native boolean n_IsSavingToFile(int nPubId);
	private native boolean n_PauseSavingToFile(int nPubId);
	private native boolean n_ResumeSavingToFile(int nPubId);
	private native void    n_UninitCodecs(int nPubId);
	private native int     n_GetFps(int nPubId);							//获得当前视频推流速度	
	private native double  n_GetBandwidth(int nPubId);						//获取推流的实时带宽
	
	private native int     n_CreatePublisher();
	private native int     n_DestroyPublisher(int nPubId);
	private native boolean n_StartSaveToFile(int nPubId, String path);
	private native int     n_StopSaveToFile(int nPubId);
	private native int     n_ConnectToServer(int nPubId, String srv, int port, String app, String file);
	private native void    n_DisConnectFromServer(int nPubId);
	private native void    n_MuteAudio(int nPubId, boolean mute);
	private native void    n_MuteVideo(int nPubId, boolean mute);
	private native void    n_SetAudioOnly(int nPubId, boolean audioOnly);
	private native void    n_SetAudioBitrate(int nPubId, int rate);
	private native void    n_SetVideoQuality(int nPubId, int q);			//设置视频画质
	private native void    n_SetCodecInfo(int nPubId, int smRate, int channels, 
			int w, int h, int fps, int kif);
	private native void    n_SetHardwareEncoding(int nPubId, boolean hw);	//android视频的硬编码
	private native void    n_SetSaveAudioToSeparateFile(int nPubId, boolean sep);
	private native int     n_InitAudioCodec(int nPubId);
	private native int     n_InitVideoCodec(int nPubId);
	private native void    n_SendAudioData(int nPubId, byte[] pcm, int pcmLen);	//发送pcm audio.
	private native void    n_SendVideoData(int nPubId, byte[] y, byte[] u, byte[] v, int w, int h);
	private native void    n_SendVideoDataWithScale(int nPubId, byte[] y, byte[] u, byte[] v, 
			int w, int h, int dstW, int dstH);	//发送yuv视频，并在这里做缩放
	private native void    n_SendVideoDataRGBA(int nPubId, byte[] rgba, int w, int h, 
			int format, boolean isPortrait);
	//下面是推送已经编好码的数据
	//h.264 video.
	private native void    n_SendCompressedVideoData(int nPubId, byte[] data, int len, long ts, boolean isConfigData);
	private native void    n_SendCompressedAudioData(int nPubId, byte[] aac, int adts, long ts);
	private native void    n_SendH264VideoHead(int nPubId, byte[] confData, int confLen, 
			byte[] videoSPS, int spsLen);
	private native long    n_GetVideoStartTime(int nPubId);
}
