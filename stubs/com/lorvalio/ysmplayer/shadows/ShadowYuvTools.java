// Stand-in (Robolectric shadow) for com.lorvalio.ysmplayer.utils.YuvTools, the colour conversions of the native
// library "audiomixer" (no registry serves it), done in Java: RGBA bytes (Android bitmap / glReadPixels order) to
// I420 or NV12 with BT.601 coefficients, optionally rotated (0/90/180/270 clockwise) and mirrored. The static
// initializer (System.loadLibrary) is replaced by nothing.
package com.lorvalio.ysmplayer.shadows;

import com.lorvalio.ysmplayer.utils.YuvTools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YuvTools.class)
public class ShadowYuvTools {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void ARGBtoYUVI420(byte[] rgba, int width, int height, byte[] yuv) {
        convert(rgba, width, height, yuv, 0, false, false);
    }

    @Implementation
    protected static void RBGAtoYUVI420withRotation(byte[] rgba, int width, int height, byte[] yuv, int rotation,
            boolean mirror) {
        convert(rgba, width, height, yuv, rotation, mirror, false);
    }

    @Implementation
    protected static void RBGAtoNV12withRotation(byte[] rgba, int width, int height, byte[] nv12, int rotation,
            boolean mirror) {
        convert(rgba, width, height, nv12, rotation, mirror, true);
    }

    private static void convert(byte[] rgba, int width, int height, byte[] out, int rotation, boolean mirror,
            boolean nv12) {
        boolean swap = rotation == 90 || rotation == 270;
        int outWidth = swap ? height : width;
        int outHeight = swap ? width : height;
        int ySize = outWidth * outHeight;
        int cWidth = outWidth / 2;
        for (int oy = 0; oy < outHeight; oy++) {
            for (int ox = 0; ox < outWidth; ox++) {
                int x = mirror ? outWidth - 1 - ox : ox;
                int sx, sy;
                switch (rotation) {
                    case 90:
                        sx = oy;
                        sy = height - 1 - x;
                        break;
                    case 180:
                        sx = width - 1 - x;
                        sy = height - 1 - oy;
                        break;
                    case 270:
                        sx = width - 1 - oy;
                        sy = x;
                        break;
                    default:
                        sx = x;
                        sy = oy;
                        break;
                }
                int p = (sy * width + sx) * 4;
                int r = rgba[p] & 0xff, g = rgba[p + 1] & 0xff, b = rgba[p + 2] & 0xff;
                out[oy * outWidth + ox] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((ox & 1) == 0 && (oy & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int c = (oy / 2) * cWidth + ox / 2;
                    if (nv12) {
                        out[ySize + c * 2] = (byte) u;
                        out[ySize + c * 2 + 1] = (byte) v;
                    } else {
                        out[ySize + c] = (byte) u;
                        out[ySize + ySize / 4 + c] = (byte) v;
                    }
                }
            }
        }
    }
}
