/*
 * Probes a device's audio capabilities and records what it finds in audioInfo. startTest runs four
 * stages in order. It reads the minimum record and playback buffer sizes, lists the media codecs
 * and picks an AAC encoder, test-records from MIC and CAMCORDER, and encodes silence to AAC. The
 * order matters: testRecording sizes its AudioRecord from the buffer size stored by the first
 * stage, and testAacEncoding opens the encoder by the name stored by the codec scan. Every stage
 * writes the shared severity field only by setting it to 2 or raising it to at least 1, so it
 * keeps the worst result.
 */
package com.lorvalio.ysmplayer.test;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;

import com.lorvalio.ysmplayer.FlyMediaUtils;
import com.lorvalio.ysmplayer.utils.SimpleLogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioEncodingTest {

	/**
	 * Shared result object; each stage stores its findings here, and getAudioInfo exposes it.
	 */
	private AudioInfo audioInfo = new AudioInfo();
	private SimpleLogUtil logger = new SimpleLogUtil("AudioTest");
	private int sampleRate = 44100; 
	private int channelCount = 2;
	private int bitrate = 128000;
	
	// 测试程序运行结果: 0: 正常(全部功能可用), 1: 可支持(部分功能不可用), 2: 不可支持(全部功能不可用)
	private int severity = 0; 
	/**
	 * The same MIME type drives the codec scan, createEncoderByType and the MediaFormat used for
	 * the encoding test.
	 */
	private String mimeType = "audio/mp4a-latm";  // for AAC
	
	public SimpleLogUtil getLogger()
	{
		return logger;
	}
	
	public int getSeverity()
	{
		return severity;
	}
	
	public AudioInfo getAudioInfo()
	{
		return audioInfo;
	}
	
	public int startTest()
	{
		// The stages run in a fixed order because later stages read values that earlier stages
		// store in audioInfo.
		getStaticAudioInfo();
		
		getAudioCodecInfo();
		
		testRecording(MediaRecorder.AudioSource.MIC);
		testRecording(MediaRecorder.AudioSource.CAMCORDER);
		
		testAacEncoding();
		
		return severity;
	}
	
	public void stopTest()
	{		
	}
	
	/**
	 * get static information: min buffer size
	 * @return severity
	 */
	private int getStaticAudioInfo()
	{
		logger.info("Enter getStaticAudioInfo.");

		// Queried for 44100 Hz mono 16-bit PCM. An error code sets severity to 2 and leaves the
		// stored size unset; otherwise testRecording later sizes its recorder with this value.
		int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
	    		AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
	    		
	    if( AudioRecord.ERROR_BAD_VALUE == bufferSize || AudioRecord.ERROR == bufferSize )  {
	    	logger.error("AudioRecord.getMinBufferSize return: %d", bufferSize);
	    	severity = 2;
	    } else {
	    	audioInfo.setRecorderMinBufferSize(bufferSize);
	    }
			    
	    int outputBufferSize = AudioTrack.getMinBufferSize(sampleRate, 
	    		AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
	    if( AudioRecord.ERROR_BAD_VALUE == outputBufferSize || AudioRecord.ERROR == outputBufferSize )  {
	    	logger.error("AudioTrack.getMinBufferSize return: %d", outputBufferSize);
	    	severity = 2;
	    } else {
	    	audioInfo.setPlayerMinBufferSize(outputBufferSize);
	    }
	    
	    // Bluetooth connection state is stored alongside the buffer sizes.
	    boolean hasBluetooth = FlyMediaUtils.isBluetoothConnected();
	    audioInfo.setIsBluetoothConnected(hasBluetooth);
	    
		return severity;
	}

	/**
	 * get dynamic audio codec information
	 * @return severity
	 */
    private int getAudioCodecInfo()
    {
    	// Below API 16, the stage returns without touching severity or audioInfo.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
    		return severity;
    	
    	logger.info("Enter getAudioCodecInfo.");
    	
    	List<String> encoderList = new ArrayList<String>();
	    List<String> decoderList = new ArrayList<String>();
		MediaCodecInfo aacEncoder = null;
		boolean aacEncFound = false;
		// Each codec becomes a string such as "name [ audio/mp4a-latm, ]" in either the encoder
		// list or the decoder list. The first encoder that lists mimeType becomes aacEncoder, and
		// later encoders are still listed but no longer checked.
		for(int i = 0, n = MediaCodecList.getCodecCount(); i < n; ++i) {
			MediaCodecInfo tmpInfo  = MediaCodecList.getCodecInfoAt(i);
			String info = tmpInfo.getName();
			String[] supportedTypes = tmpInfo.getSupportedTypes();
			if(supportedTypes != null){
				info += " [ ";
				for (String type : supportedTypes) {
				    info += type + ", " ;
				}
				info += "]";
			}
				
			if( tmpInfo.isEncoder() ) {
				if (!aacEncFound) {
	    			// 此处假设，编码器中只找到一个aac编码器，若找到多个，须根据一定规则选择某一个，多个对于库内部使用难以对外封装，且不利于维护
					String[] types = tmpInfo.getSupportedTypes();
					for(int j = 0; j < types.length && !aacEncFound; ++j) {
						if( types[j].equals(mimeType) ) {
							aacEncFound = true;
							aacEncoder = tmpInfo;
						}	
					}
				}
				encoderList.add(info);
			}
			else
				decoderList.add(info);
		}

		String[] encoderinfo = new String[encoderList.size()];
		String[] decoderinfo = new String[decoderList.size()];
		audioInfo.setAudioMediaEncoderInfo(encoderList.toArray(encoderinfo));
		audioInfo.setAudioMediaDecoderInfo(decoderList.toArray(decoderinfo));
	
	
		// The AAC encoder is opened twice, by the name found above and by MIME type, just to read
		// each codec's name, and each is released afterwards. Below API 18, toString stands in for
		// getCodecInfo. Any null codec or exception sets severity to 2.
		try {
			if( null != aacEncoder ) {
				audioInfo.setAacEncoderName(aacEncoder.getName());
				MediaCodec mediaCodec = MediaCodec.createByCodecName(aacEncoder.getName());
				if( null == mediaCodec ) {
					logger.error("MediaCodec.createByCodecName return null: %s", aacEncoder.getName());
			    	severity = 2;
				} else {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
						audioInfo.setAacMediaCodecInfoByName(mediaCodec.toString());
					} else {
						audioInfo.setAacMediaCodecInfoByName(mediaCodec.getCodecInfo().getName());
					}
					mediaCodec.release();
				}
			}
			
			MediaCodec mediaCodecType = MediaCodec.createEncoderByType(mimeType);
			if( null == mediaCodecType ) {
				logger.error("MediaCodec.createEncoderByType return null: %s", mimeType);
		    	severity = 2;
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					audioInfo.setAacMediaCodecInfoByType(mediaCodecType.toString());
				} else {
					audioInfo.setAacMediaCodecInfoByType(mediaCodecType.getCodecInfo().getName());
				}
				mediaCodecType.release();
			}
		} catch (Exception e) {
			logger.error("Get MediaCodec failed: %s", e.getMessage());
	    	severity = 2;
		}

		return severity;
    }
    
    /**
     * check whether the audio source can obtain audio data or not
     * @return severity
     */
    private int testRecording(int audioSource) {
    	
    	// Opens a 44100 Hz mono 16-bit recorder on the given source and makes three reads, each
    	// half the minimum buffer size. The three read results are stored in audioInfo under the
    	// source.
    	logger.info("Enter getAudioCodecInfo: audioSource=%d", audioSource);
    	
    	 AudioRecord audioRecord = null;
         try {
        	 audioRecord = new AudioRecord(audioSource, sampleRate,
                	AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioInfo.getRecorderMinBufferSize());
            // The early return still runs the finally block, so the recorder is released.
            if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            	logger.error("new AudioRecord failed with state: " + audioRecord.getState());
            	severity = 2;
            	return severity;
            }
            
            // For example, a minimum buffer of 3528 bytes gives reads of 1764 bytes.
            int bufferSize = audioInfo.getRecorderMinBufferSize() / 2;
            byte[] buf = new byte[bufferSize];
            Integer[] data = new Integer[3];
            boolean isRecording = true;

            try {
            	audioRecord.startRecording(); // 此处可能会抛出状态异常
            } catch(IllegalStateException e) {
            	logger.error("AudioSource "+ audioSource + " startRecording Exception: " + e.getMessage());
            	severity = 2;
            	isRecording = false;
            }
            
            int i = 0;
            // Exactly three reads are made. An error code raises severity but is still stored as
            // that read's result.
            while(isRecording && (i < 3)) {
            	int bufferReadResult = audioRecord.read(buf, 0, bufferSize);
            	
            	if (bufferReadResult == AudioRecord.ERROR_BAD_VALUE || bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
            		logger.error("AudioSource "+ audioSource + " read failed with error: " + bufferReadResult);
            		severity = 2;
                }
            	data[i++] = bufferReadResult;
            }
            
            // Results are stored and the recorder stopped only when startRecording succeeded.
            if( isRecording ) {
            	audioInfo.addRecorderFirstThreeBufferSizes(audioSource, data);
            	try {
            		audioRecord.stop();  // 此处可能会抛出状态异常
                } catch(IllegalStateException e) {
                	logger.error("AudioSource " + audioSource + " stop Exception: " + e.getMessage());
                	severity = 2;
                }
            }
         } catch(IllegalArgumentException e) {
        	 // Reached when the AudioRecord constructor rejects its arguments; the finally block
        	 // still releases any recorder.
        	 logger.error("AudioSource "+ audioSource + " Exception: " + e.getMessage());
        	 severity = 2;
         } finally {
        	 if(null != audioRecord)
        		 audioRecord.release();
         }
	         
		return severity;
    }
    
    /**
     * test ability of encoding to AAC formatting
     */
    private int testAacEncoding() {
    	// Below API 16 nothing is tested and severity stays as it was.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
    		return severity;
		
    	logger.info("Enter testAacEncoding.");
    	
		MediaCodec mediaCodec = null;
	    try {
	        // Opens the encoder by the name the codec scan stored, as AAC-LC at 128 kbit/s stereo.
	        // If configure fails, the type-based encoder is tried and severity becomes at least 1.
	        // If that also fails, severity becomes 2.
	        mediaCodec = MediaCodec.createByCodecName(audioInfo.getAacEncoderName());
	        MediaFormat mediaFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
	        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate); // 128000
	        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate); // 44100
	       
	        // 尝试设置编码profile为AAC
	        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
	        try {
	        	mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
	        }catch (Exception e) {
	        	logger.warn("mediaCodec.configure exception 1: " + e.getMessage());
	        	severity = Math.max(severity, 1); // 此时Severity至少为1
				mediaCodec = MediaCodec.createEncoderByType(mimeType);
				mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			}
	    } catch (Exception e) {
    		logger.error("mediaCodec.configure exception 2: " + e.getMessage());
    		severity = 2;
	    }
	      	       
        // Feeds 100 chunks of 1024 zero bytes, draining output after each one, and times the whole
        // loop. A null codec makes start throw, which lands in the catch below with severity 2.
        boolean encodingSuccessful = false;
		int count = 100;
        byte[] s = new byte[1024];
        long startTime = System.currentTimeMillis();
        try {        	
            mediaCodec.start();
            while (count-- > 0) {
            	offerEncoder(mediaCodec, s);
            	boolean aacOutput = getEncoder(mediaCodec);
            	if(aacOutput)
            		encodingSuccessful = true;
            }
            long encodingTime = System.currentTimeMillis()- startTime;
            audioInfo.setEncodingTime(encodingTime);
            mediaCodec.stop();
        } catch (Exception e) {
        	logger.error("mediaCodec.configure exception: " + e.getMessage());
        	severity = 2;
	    } finally {            
	    	if(null != mediaCodec)   		
                mediaCodec.release();
        }
        // No non-empty, non-config output in all 100 rounds raises severity to at least 1.
        if(!encodingSuccessful) {
        	logger.warn("mediaCodec.encoding falied!");
        	severity = Math.max(severity, 1);
        }
        
        return severity;
    }

    /**
     * Drains every output buffer that is ready. The first dequeue waits up to 20 microseconds and
     * later ones do not wait. A codec-config buffer only marks the SPS as found, while any other
     * buffer with size above 0 counts as encoded output. Each buffer is released so the codec can
     * reuse it.
     */
    private boolean getEncoder(MediaCodec mediaCodec) {
    	boolean aacOutput = false;
        try {
        	MediaCodec.BufferInfo mediaBufInfo = new MediaCodec.BufferInfo();
        	int outputBufIndex = mediaCodec.dequeueOutputBuffer(mediaBufInfo, 20);
            while (outputBufIndex >= 0) {
                int outBitsSize  = mediaBufInfo.size;
                
                if ((mediaBufInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                	audioInfo.setAacSpsFound(true);
                } else {
					if(outBitsSize > 0)
	                	aacOutput = true;
                }
                mediaCodec.releaseOutputBuffer(outputBufIndex, false);
                outputBufIndex = mediaCodec.dequeueOutputBuffer(mediaBufInfo, 0);
            }
        } catch (Exception e) { 
        	logger.error("offerEncoder exception: " + e.getMessage());
        	severity = 2;
	    }
        
        return aacOutput;
    }
    
    /**
     * Queues one input chunk if an input buffer is free right now; otherwise the chunk is dropped.
     * The queued size is the buffer position after the copy, so 1024 bytes queue as 1024. The
     * timestamp is wall-clock milliseconds times 1000.
     */
    private void offerEncoder(MediaCodec mediaCodec, byte[] input) {
        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            int inputBufIndex = mediaCodec.dequeueInputBuffer(0);
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
                inputBuffer.clear();
                inputBuffer.put(input);
                long presentationTimeUs = System.currentTimeMillis();
                mediaCodec.queueInputBuffer(inputBufIndex, 0, inputBuffer.position(), presentationTimeUs*1000, 0);
            }
        } catch (Exception e) {
        	logger.error("offerEncoder exception: " + e.getMessage());
        	severity = 2;
	    }
    }
}
