// Stand-in for the modified GPUImage 1.x (jp.co.cyberagent.android.gpuimage.GPUImageFilter, old package) the
// ysmplayer recorder was written against; no registry serves that fork. No shader is run: the filter only keeps
// the byte buffers the recorder lends it for read-back (offer) and gives them back (take).
package jp.co.cyberagent.android.gpuimage;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GPUImageFilter {
    private final ConcurrentLinkedQueue<ByteBuffer> imageBuffers = new ConcurrentLinkedQueue<>();

    public void offerImageByteBuffer(ByteBuffer buffer) {
        if (buffer != null) {
            imageBuffers.offer(buffer);
        }
    }

    /** @return a lent buffer, or null when the filter holds none */
    public ByteBuffer takeImageByteBuffer() {
        return imageBuffers.poll();
    }
}
