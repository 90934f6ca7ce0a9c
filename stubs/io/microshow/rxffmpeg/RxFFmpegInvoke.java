// Stand-in for RxFFmpeg (io.microshow.rxffmpeg.RxFFmpegInvoke), which no registry serves.
// NO FFMPEG IS AVAILABLE HERE: the command is not transcoded. The stand-in copies the input file (the argument
// after "-i") unchanged to the output file (the last argument), on a worker thread, and reports progress, finish,
// error (no input, copy failed) or cancel (worker interrupted) to the subscriber on the main thread.
package io.microshow.rxffmpeg;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class RxFFmpegInvoke {
    private static final String TAG = "RxFFmpegInvoke";
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** The run of one command; it starts when subscribed to. */
    public Command runCommandRxJava(String[] args) {
        return new Command(args);
    }

    public final class Command {
        private final String[] args;

        Command(String[] args) {
            this.args = args == null ? new String[0] : args;
        }

        public void subscribe(final RxFFmpegSubscriber subscriber) {
            if (debug) {
                Log.d(TAG, "ffmpeg " + Arrays.toString(args) + " (copy only, no ffmpeg here)");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    copy(args, subscriber);
                }
            }, "rxffmpeg").start();
        }
    }

    private static void copy(String[] args, final RxFFmpegSubscriber s) {
        String in = null;
        for (int i = 0; i < args.length - 1; i++) {
            if ("-i".equals(args[i])) {
                in = args[i + 1];
            }
        }
        String out = args.length > 0 ? args[args.length - 1] : null;
        if (in == null || out == null || out.equals(in)) {
            error(s, "no input or output file in the command");
            return;
        }
        File src = new File(in);
        File dst = new File(out);
        if (!src.isFile()) {
            error(s, "input not found: " + in);
            return;
        }
        long durationUs = 0;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(in);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) {
                durationUs = Long.parseLong(d) * 1000L;
            }
        } catch (Exception ignored) {
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
        long total = src.length();
        boolean cancelled = false;
        try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            byte[] buf = new byte[64 * 1024];
            long done = 0;
            int last = -1;
            int n;
            while ((n = is.read(buf)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    cancelled = true;
                    break;
                }
                os.write(buf, 0, n);
                done += n;
                final int percent = total > 0 ? (int) (done * 100 / total) : 100;
                if (percent != last) {
                    last = percent;
                    final long time = durationUs * percent / 100;
                    main(new Runnable() {
                        @Override
                        public void run() {
                            s.onProgress(percent, time);
                        }
                    });
                }
            }
        } catch (Exception e) {
            dst.delete();
            error(s, String.valueOf(e));
            return;
        }
        if (cancelled) {
            dst.delete();
            main(new Runnable() {
                @Override
                public void run() {
                    s.onCancel();
                }
            });
            return;
        }
        main(new Runnable() {
            @Override
            public void run() {
                s.onFinish();
            }
        });
    }

    private static void error(final RxFFmpegSubscriber s, final String message) {
        main(new Runnable() {
            @Override
            public void run() {
                s.onError(message);
            }
        });
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
