// Stand-in for UMeng social SDK (com.umeng.socialize.media.UMImage), which no registry serves:
// the picture of a share (a URL, a drawable or a file). Nothing is sent anywhere.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    public enum CompressStyle {
        QUALITY, SCALE
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    private final Object source;

    public UMImage(Context context, String url) {
        this.source = url;
    }

    public UMImage(Context context, int resId) {
        this.source = resId;
    }

    public UMImage(Context context, File file) {
        this.source = file;
    }

    @Override
    public String toString() {
        return "UMImage{" + source + ", " + compressStyle + "}";
    }
}
