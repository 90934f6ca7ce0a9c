// Stand-in state shared by the RTMP publisher shadows (native library "audiomixer", no registry serves it). There is
// no RTMP client here: "connect" is a plain TCP connect to the server's host and port (so an unreachable server fails
// as on a device), the media handed to the publisher is counted (fps, bandwidth) and not sent, and "save to file"
// writes the published PCM audio to the file as WAV.
package com.lorvalio.ysmplayer.shadows;

import java.io.IOException;

final class RtmpStandIn {
    static final int PUBLISHER_DISCONNECT = 0;
    static final int PUBLISHER_CONNECT = 1;
    static final int PUBLISHER_ERROR = 4;
    static final int ERROR_NETWORK = -2;

    int sampleRate = 44100;
    int channels = 1;
    boolean connected = false;
    boolean audioMuted = false;
    boolean videoMuted = false;
    long startTime = 0;
    long videoFrames = 0;
    long bytesSent = 0;
    String saveFile;
    NativeStandIn.WavWriter fileWriter;
    boolean filePaused = false;

    int connect(Object publisher, String host, int port) {
        if (!NativeStandIn.reachable(host, port)) {
            NativeStandIn.callback(publisher, "publisherEventCallback", PUBLISHER_ERROR, ERROR_NETWORK);
            return ERROR_NETWORK;
        }
        connected = true;
        startTime = System.currentTimeMillis();
        videoFrames = 0;
        bytesSent = 0;
        NativeStandIn.callback(publisher, "publisherEventCallback", PUBLISHER_CONNECT, 0);
        return 0;
    }

    void disconnect(Object publisher) {
        if (connected) {
            connected = false;
            NativeStandIn.callback(publisher, "publisherEventCallback", PUBLISHER_DISCONNECT, 0);
        }
    }

    synchronized void audio(byte[] pcm, int length) {
        if (audioMuted) {
            return;
        }
        bytesSent += length;
        if (fileWriter != null && !filePaused) {
            try {
                fileWriter.write(pcm, 0, Math.min(length, pcm.length));
            } catch (IOException ignored) {
            }
        }
    }

    synchronized void video(int size) {
        if (!videoMuted) {
            videoFrames++;
            bytesSent += size;
        }
    }

    synchronized void audioCompressed(int size) {
        if (!audioMuted) {
            bytesSent += size;
        }
    }

    synchronized boolean startSaveToFile(String path) {
        stopSaveToFile();
        try {
            fileWriter = new NativeStandIn.WavWriter(path, sampleRate, channels);
        } catch (IOException e) {
            return false;
        }
        saveFile = path;
        filePaused = false;
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        return true;
    }

    synchronized int stopSaveToFile() {
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException ignored) {
            }
            fileWriter = null;
        }
        return 0;
    }

    int fps() {
        long seconds = (System.currentTimeMillis() - startTime) / 1000;
        return startTime == 0 || seconds <= 0 ? 0 : (int) (videoFrames / seconds);
    }

    double bandwidth() {
        long ms = System.currentTimeMillis() - startTime;
        return startTime == 0 || ms <= 0 ? 0 : bytesSent * 8000.0 / ms;
    }

    // microseconds; the video recorders start their timestamps from it
    long videoStartTime() {
        return connected || fileWriter != null ? startTime * 1000 : 0;
    }
}
