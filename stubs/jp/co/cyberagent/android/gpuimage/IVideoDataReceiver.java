// Stand-in for the modified GPUImage 1.x (jp.co.cyberagent.android.gpuimage.IVideoDataReceiver) the ysmplayer
// recorder was written against; no registry serves that fork. The receiver of the frames read back from the renderer.
package jp.co.cyberagent.android.gpuimage;

import java.nio.ByteBuffer;

public interface IVideoDataReceiver {
    boolean canReceiveData();

    void onReadPixelData(ByteBuffer buffer, int width, int height, long timestamp);

    void onReadYuvData(byte[] data, int length, int rotation);
}
