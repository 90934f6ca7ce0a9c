// Stand-in for RxFFmpeg (io.microshow.rxffmpeg.RxFFmpegCommandList), which no registry serves:
// collects the ffmpeg arguments in order.
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

public class RxFFmpegCommandList {
    private final List<String> args = new ArrayList<>();

    public RxFFmpegCommandList append(String arg) {
        args.add(arg);
        return this;
    }

    public String[] build() {
        return args.toArray(new String[0]);
    }
}
