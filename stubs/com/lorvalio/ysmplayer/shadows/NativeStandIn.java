// Stand-in helpers for the native library "audiomixer" (libaudiomixer.so of the ysmplayer media engine), which no
// registry serves. Used by the Robolectric shadows in this package: handle ids, the engine's Java callbacks
// (called on the real object the way the native code does), 16-bit PCM WAV files (the only container the stand-in
// reads and writes) and a TCP reachability check for the RTMP stand-ins.
package com.lorvalio.ysmplayer.shadows;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

public final class NativeStandIn {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private NativeStandIn() {
    }

    /** a new engine handle (>= 0 means created) */
    public static int newId() {
        return nextId.getAndIncrement();
    }

    /** calls a (private/protected) Java callback method of the real object, as the native side does through JNI */
    public static void callback(Object target, String method, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        m.invoke(target, args);
                        return;
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("callback " + method + " failed", e);
                    }
                }
            }
        }
        throw new IllegalStateException("no callback " + method + " on " + target.getClass());
    }

    /** a plain TCP connect to the RTMP server, true when it accepts */
    public static boolean reachable(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 1000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /** writes 16-bit PCM into a WAV file; the header sizes are filled in by close() */
    public static final class WavWriter {
        private final RandomAccessFile file;
        private final int sampleRate;
        private final int channels;
        private long dataBytes = 0;

        public WavWriter(String path, int sampleRate, int channels) throws IOException {
            File f = new File(path);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            this.file = new RandomAccessFile(f, "rw");
            this.file.setLength(0);
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.file.write(header(0));
        }

        public synchronized void write(byte[] pcm, int offset, int length) throws IOException {
            file.write(pcm, offset, length);
            dataBytes += length;
        }

        public synchronized long getDataBytes() {
            return dataBytes;
        }

        /** milliseconds of audio written */
        public synchronized long getDurationMs() {
            return dataBytes * 1000 / ((long) sampleRate * channels * 2);
        }

        public synchronized void close() throws IOException {
            file.seek(0);
            file.write(header(dataBytes));
            file.close();
        }

        private byte[] header(long dataSize) {
            ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes());
            b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                    .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2))
                    .putShort((short) 16);
            b.put("data".getBytes()).putInt((int) dataSize);
            return b.array();
        }
    }

    /** reads the 16-bit PCM of a WAV file */
    public static final class WavReader {
        public final int sampleRate;
        public final int channels;
        private final RandomAccessFile file;
        private final long dataStart;
        private final long dataSize;
        private long position = 0;

        public WavReader(String path) throws IOException {
            file = new RandomAccessFile(path, "r");
            byte[] riff = new byte[12];
            file.readFully(riff);
            if (!new String(riff, 0, 4).equals("RIFF") || !new String(riff, 8, 4).equals("WAVE")) {
                file.close();
                throw new IOException("not a WAV file: " + path);
            }
            int rate = 0, ch = 0, bits = 0;
            long start = -1, size = 0;
            byte[] chunk = new byte[8];
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunk);
                String id = new String(chunk, 0, 4);
                long len = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[(int) len];
                    file.readFully(fmt);
                    ByteBuffer f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    ch = f.getShort(2);
                    rate = f.getInt(4);
                    bits = f.getShort(14);
                } else if (id.equals("data")) {
                    start = file.getFilePointer();
                    size = Math.min(len, file.length() - start);
                    break;
                } else {
                    file.seek(file.getFilePointer() + len + (len & 1));
                }
            }
            if (start < 0 || bits != 16 || rate <= 0 || ch <= 0) {
                file.close();
                throw new IOException("unsupported WAV (16-bit PCM only): " + path);
            }
            sampleRate = rate;
            channels = ch;
            dataStart = start;
            dataSize = size;
        }

        public long getDurationMs() {
            return dataSize * 1000 / ((long) sampleRate * channels * 2);
        }

        public long getPositionMs() {
            return position * 1000 / ((long) sampleRate * channels * 2);
        }

        public void seekMs(long ms) throws IOException {
            long frame = (long) sampleRate * channels * 2;
            position = Math.max(0, Math.min(dataSize, ms * frame / 1000 / (channels * 2) * (channels * 2)));
        }

        /** up to length bytes of PCM, -1 at the end */
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (position >= dataSize) {
                return -1;
            }
            int n = (int) Math.min(length, dataSize - position);
            file.seek(dataStart + position);
            file.readFully(buffer, offset, n);
            position += n;
            return n;
        }

        /** reads the next sample frame converted to the given channel count (16-bit values); false at the end */
        public boolean readFrame(short[] out, int outChannels) throws IOException {
            byte[] raw = new byte[channels * 2];
            if (read(raw, 0, raw.length) < raw.length) {
                return false;
            }
            ByteBuffer b = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
            int sum = 0;
            short[] in = new short[channels];
            for (int i = 0; i < channels; i++) {
                in[i] = b.getShort();
                sum += in[i];
            }
            for (int i = 0; i < outChannels; i++) {
                out[i] = channels == outChannels ? in[i] : (short) (sum / channels);
            }
            return true;
        }

        public void close() {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }
}
