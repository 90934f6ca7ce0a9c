// Stand-in for the ImageBlur JNI class (com.accumulation.imageblurring.app.jni.ImageBlur, native lib JNI_ImageBlur),
// which no registry serves: the same blur in plain Java (a box blur, run horizontally then vertically, twice),
// done in place. Null, recycled or immutable bitmaps are left as they are.
package com.accumulation.imageblurring.app.jni;

import android.graphics.Bitmap;

public class ImageBlur {

    public static void blurBitMap(Bitmap bitmap, int radius) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pix, tmp, w, h, radius);   // rows of pix -> columns of tmp (transposed)
            boxBlur(tmp, pix, h, w, radius);   // and back
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
    }

    /** blurs each row of src (w x h) with a window of 2r+1 and writes it transposed into dst (h x w) */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int c = src[row + clamp(i, w)];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int cOut = src[row + clamp(x - r, w)];
                int cIn = src[row + clamp(x + r + 1, w)];
                sa += (cIn >>> 24) - (cOut >>> 24);
                sr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                sg += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                sb += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
