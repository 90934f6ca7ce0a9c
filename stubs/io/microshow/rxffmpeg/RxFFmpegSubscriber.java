// Stand-in for RxFFmpeg (io.microshow.rxffmpeg.RxFFmpegSubscriber), which no registry serves.
// The real one is an RxJava subscriber; RxJava is not here, so it is a plain callback, called on the main thread.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {

    public abstract void onFinish();

    /** progress in percent, progressTime in microseconds of the input processed so far */
    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
