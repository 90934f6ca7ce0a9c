// Stand-in for the ChinaNetCenter (WangSu) WCS Android uploader (com.chinanetcenter.wcs.android.http.AsyncHttpClient),
// which no registry serves. Runs each upload as a multipart/form-data POST over HttpURLConnection on its own
// worker thread, reports progress while the file is written, and hands the JSON reply (or the failure) to the
// listener on the main looper. cancelRequests stops the running uploads (the connection is cut) and no
// callback follows. Uploads are not tied to a Context here, so cancelRequests stops all of this client's uploads.
package com.chinanetcenter.wcs.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chinanetcenter.wcs.android.entity.OperationMessage;
import com.chinanetcenter.wcs.android.listener.FileUploaderListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AsyncHttpClient {

    private final List<Request> running = new ArrayList<>();

    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        List<Request> list;
        synchronized (running) {
            list = new ArrayList<>(running);
            running.clear();
        }
        for (Request r : list) {
            r.cancel(mayInterruptIfRunning);
        }
    }

    /** POSTs the file and the token as multipart/form-data to url on a worker thread. */
    public void postFile(String url, String token, File file, FileUploaderListener listener) {
        Request r = new Request(url, token, file, listener);
        synchronized (running) {
            running.add(r);
        }
        r.thread.start();
    }

    private final class Request implements Runnable {
        final String url;
        final String token;
        final File file;
        final FileUploaderListener listener;
        final Thread thread;
        volatile boolean cancelled;
        volatile HttpURLConnection conn;

        Request(String url, String token, File file, FileUploaderListener listener) {
            this.url = url;
            this.token = token;
            this.file = file;
            this.listener = listener;
            this.thread = new Thread(this, "wcs-upload");
        }

        void cancel(boolean interrupt) {
            cancelled = true;
            HttpURLConnection c = conn;
            if (c != null) {
                c.disconnect();
            }
            if (interrupt) {
                thread.interrupt();
            }
        }

        @Override
        public void run() {
            try {
                upload();
            } catch (Exception e) {
                fail(0, String.valueOf(e));
            } finally {
                synchronized (running) {
                    running.remove(this);
                }
            }
        }

        private void upload() throws Exception {
            if (url == null || url.length() == 0) {
                fail(0, "upload url not set");
                return;
            }
            if (file == null || !file.isFile()) {
                fail(0, "file not found: " + file);
                return;
            }
            String boundary = "----wcs" + UUID.randomUUID().toString().replace("-", "");
            String name = file.getName().replace("\"", "");
            byte[] head = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"token\"\r\n\r\n"
                    + (token == null ? "" : token) + "\r\n"
                    + "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            final long total = file.length();

            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            conn = c;
            if (cancelled) {
                return;
            }
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setConnectTimeout(15000);
            c.setReadTimeout(60000);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.setFixedLengthStreamingMode(head.length + total + tail.length);
            int lastPercent = -1;
            try (OutputStream out = c.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(head);
                byte[] buf = new byte[8192];
                long written = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buf, 0, n);
                    written += n;
                    int percent = total > 0 ? (int) (written * 100 / total) : 100;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress((int) written, (int) total);
                    }
                }
                out.write(tail);
                out.flush();
            }
            if (cancelled) {
                return;
            }
            final int status = c.getResponseCode();
            InputStream body = status >= 400 ? c.getErrorStream() : c.getInputStream();
            String text = body == null ? "" : readAll(body);
            c.disconnect();
            if (cancelled) {
                return;
            }
            if (status < 200 || status >= 300) {
                fail(status, text);
                return;
            }
            final JSONObject json;
            try {
                json = text.trim().length() == 0 ? new JSONObject() : new JSONObject(text);
            } catch (Exception e) {
                fail(status, "reply is not JSON: " + text);
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(status, json);
                }
            });
        }

        private void progress(final int written, final int total) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(written, total);
                }
            });
        }

        private void fail(int status, String message) {
            final OperationMessage m = new OperationMessage(status, message);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(m);
                }
            });
        }

        private void post(final Runnable r) {
            if (cancelled || listener == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        r.run();
                    }
                }
            });
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = i.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
