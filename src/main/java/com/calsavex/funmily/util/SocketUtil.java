/*
 * Keeps a TCP connection to a box at the given address on its own thread, which the constructor
 * starts, and turns the JSON messages it receives into SocketListener callbacks. Each received
 * chunk goes raw to onReceive. When a chunk looks like a JSON object, its "items" object becomes a
 * RemoteBean whose type, subType and value select one callback, and most callbacks are posted
 * through MainHandlerUtil. A Timer writes the heartbeat "1" every mHeartBeatPeriod milliseconds to
 * whatever output stream is current, and send writes caller text to that same stream. After any
 * failure or close, the socket is torn down and retried every 5 seconds until setStop is called or
 * MAX_RETRY passes go by without data.
 */
package com.calsavex.funmily.util;

import android.text.TextUtils;
import android.util.Log;

import com.calsavex.funmily.model.RemoteBean;
import com.obtazo.library.util.MainHandlerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketUtil extends Thread {
    public static final String TAG = SocketUtil.class.getSimpleName();
    /**
     * Counts passes of the connect loop, and each pass is followed by a 5 s sleep, so 300 passes
     * without received data take at least 300 × 5 s = 25 minutes before the thread gives up.
     */
    private int MAX_RETRY = 300;// 最大重试次数
    /**
     * Every successful read sets this back to 0, so it counts only the passes since the last
     * received data.
     */
    private int mTryCount = 0;// 当前第几次重试

    private String mIp;
    private int mPort;

    /**
     * Volatile because setStop reads it from another thread to close the socket and unblock a
     * pending read.
     */
    private volatile Socket mClient = null;
    /**
     * Written by the socket thread and read by the heartbeat timer and by send; it is null
     * whenever no connection is open, and both of those treat null as not connected.
     */
    private OutputStream out = null;
    private InputStream input = null;
    private SocketListener mSocketListener;
    /**
     * One read fills at most 20480 bytes, and each read result is handled as one whole message,
     * whatever its boundaries.
     */
    private byte[] buffer = new byte[20480];

    /**
     * java.util.Timer starts its own thread when constructed, so the heartbeat thread exists from
     * construction on and is cancelled only at the end of run.
     */
    private Timer mHeartBeatTimer = new Timer();
    private boolean isConnected = false;

    /**
     * Remembers the last box presence that was reported, so onBoxOnline and onBoxOffline fire only
     * on a change; it is not reset when the socket reconnects.
     */
    private boolean isBoxOnline = false;//盒子是否上线

    /**
     * The connect thread starts here immediately, so a listener set afterwards misses anything
     * processed before setSocketListener runs.
     */
    public SocketUtil(String ip, int port) {
        mIp = ip;
        mPort = port;
        start();
    }

    /**
     * Volatile so the socket thread, the heartbeat timer and callers of setStop all see the same
     * stop request.
     */
    public volatile boolean mStop = false;

    /**
     * interrupt cuts short the 5 s retry sleep, and closing the socket makes a blocked read throw,
     * so the loop soon reaches its stop check. The field is copied to a local first because run
     * may set mClient to null at the same time.
     */
    public void setStop() {
        mStop = true;
        interrupt();
        Socket client = mClient;
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True after setStop, and also once run has finished, including when the retries ran out.
     */
    public boolean isStoped() {
        return mStop;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Read only when run schedules the timer; the constructor has already started the thread, so a
     * change made afterwards may come too late to matter.
     */
    public int mHeartBeatPeriod = 60000;// 60秒一次心跳

    // 心跳计时器
    private TimerTask mHeartBeat = new TimerTask() {
        @Override
        public void run() {
            if (!mStop && out != null) {
                try {
                    System.out.println("--- heart beat ---");
                    out.write("1".getBytes(UTF8));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void run() {
        super.run();

        // Scheduled once for the whole life of the thread, with no initial delay, so the first
        // ticks usually find out still null and do nothing.
        mHeartBeatTimer.schedule(mHeartBeat, 0, mHeartBeatPeriod);

        while (mTryCount < MAX_RETRY && !mStop) {
            try {

                // Blocks until connected or throws an IOException subtype such as
                // ConnectException; the catch blocks below handle every such failure the same way.
                mClient = new Socket(mIp, mPort);
                // A read that waits 600000 ms (10 minutes) with no data throws
                // SocketTimeoutException, which reports a disconnect and leads to a reconnect.
                mClient.setSoTimeout(600000);
                mClient.setKeepAlive(true);

                out = mClient.getOutputStream();
                input = mClient.getInputStream();

                // isConnected becomes true here and is cleared only in the else branch and in the
                // IOException catches.
                if (mClient.isConnected()) {
                    isConnected = true;

                    while (!mStop && out != null && input != null) {
                        int len = input.read(buffer);
                        // -1 means the peer closed the stream. Breaking out goes straight to the
                        // finally cleanup and the retry sleep, without calling onDisconnect.
                        if (len == -1) {
                            break;
                        }
                        String rev = new String(buffer, 0, len, UTF8).trim();
                        if (mSocketListener != null) {
                            // Called directly on this socket thread for every chunk, JSON or not,
                            // before any parsing.
                            mSocketListener.onReceive(rev);
                        }

                        // Only text framed as one JSON object is parsed. A chunk that passes this
                        // test but is not valid JSON throws JSONException, which closes this
                        // connection and retries after the sleep, without calling onDisconnect.
                        if (rev.startsWith("{") && rev.endsWith("}")) {
                            JSONObject obj_item = new JSONObject(rev);
                            JSONObject obj = obj_item.optJSONObject("items");
                            // The first branch whose type, subType and value all match wins; for
                            // example, type 9, subType 7 and value 1 select onSongResume.
                            RemoteBean remote = new RemoteBean(obj);

                            // 切歌
                            if (remote.subType == 2 && remote.type == 9) {
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onSongChange();
                                        }
                                    });
                                }
                            } else if (remote.subType == 3 && remote.type == 9 && remote.value == 0) {
                                // 重唱
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onSongRestart();
                                        }
                                    });
                                }
                            } else if (remote.subType == 5 && remote.type == 9) {
                                if (mSocketListener != null) {

                                }
                            } else if (remote.subType == 6 && remote.type == 9) {
                                if (mSocketListener != null) {

                                }
                            } else if (remote.subType == 7 && remote.type == 9 && remote.value == 0) {
                                // 云辣暂停
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onSongPause();
                                        }
                                    });
                                }
                            } else if (remote.subType == 7 && remote.type == 9 && remote.value == 1) {
                                // 云辣取消暂停
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onSongResume();
                                        }
                                    });
                                }
                            } else if (remote.subType == 8 && remote.type == 9 && remote.value == 0) {
                                // 打开回放
                                if (mSocketListener != null) {
                                    // Unlike most branches, the two playback callbacks run
                                    // directly on this socket thread instead of being posted.
                                    Log.e(TAG, "onPlayBackOpen");
                                    mSocketListener.onPlayBackOpen();
                                }
                            } else if (remote.subType == 9 && remote.type == 9 && remote.value == 0) {
                                // 关闭回放
                                if (mSocketListener != null) {
                                    Log.e(TAG, "onPlayBackClose");
                                    mSocketListener.onPlayBackClose();
                                }
                            } else if (remote.subType == 12 && remote.type == 9) {
                                if (mSocketListener != null) {

                                }
                            } else if (remote.subType == 13 && remote.type == 9 && remote.value == 0) {
                                // 伴唱
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onSongAcc();
                                        }
                                    });
                                }
                            } else if (remote.subType == 13 && remote.type == 9 && remote.value == 1) {
                                // 原唱
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onSongOri();
                                        }
                                    });
                                }
                            } else if (remote.subType == 0 && remote.type == 13 && remote.value == 0) {
                                if (mSocketListener != null) {
                                    // 摄像头关
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onCameraClose();
                                        }
                                    });
                                }
                            } else if (remote.subType == 0 && remote.type == 13 && remote.value == 1) {
                                // 摄像头开
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onCameraOpen();
                                        }
                                    });
                                }
                            } else if (remote.subType == 0 && remote.type == 6) {
                                // 设备音量
                                final int volume = remote.value;
                                // For type 6 the value field itself is the volume, copied into the
                                // final local above so the posted Runnable can capture it.
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onVolumeChange(volume);
                                        }
                                    });
                                }
                            } else if (remote.subType == 0 && remote.type == 14 && remote.value == 1) {
                                // Fires only on a change: two value-1 messages in a row give a
                                // single onBoxOnline, because the flag is already true when the
                                // second arrives.
                                if (!isBoxOnline && mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onBoxOnline();
                                        }
                                    });
                                }
                                isBoxOnline = true;
                            } else if (remote.subType == 0 && remote.type == 14 && remote.value == 2) {
                                // Likewise, offline is reported only if the box was last seen
                                // online.
                                if (isBoxOnline && mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onBoxOffline();
                                        }
                                    });
                                }
                                isBoxOnline = false;
                            } else if (remote.subType == 0 && remote.type == 15) {
                                // 盒子改名
                                if (mSocketListener != null) {
                                    // Copied into a final local so the posted Runnable can deliver
                                    // the new name taken from msg.
                                    final String name = remote.msg;
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onBoxNameChange(name);
                                        }
                                    });
                                }
                            } else if (remote.type == 16 && remote.subType == 0 && remote.value == 0) {
                                // app切到后台
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onBoxAppBackGround();
                                        }
                                    });
                                }
                            } else if (remote.type == 16 && remote.subType == 0 && remote.value == 1) {
                                // app切到前台
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onBoxAppForeground();
                                        }
                                    });
                                }
                            } else if (remote.subType == 15 && remote.type == 9 && remote.value == 0) {
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 录像开始
                                            mSocketListener.onRecordChange();
                                        }
                                    });
                                }
                            } else if (remote.type == 2 && remote.value == 1) {
                                // Type 2 ignores subType: value 1 means opened and value -1 means
                                // closed. No earlier branch uses type 2, so the order of branches
                                // does not matter here.
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onLiveOpened();
                                        }
                                    });
                                }
                            } else if (remote.type == 2 && remote.value == -1) {
                                if (mSocketListener != null) {
                                    MainHandlerUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSocketListener.onLiveClosed();
                                        }
                                    });
                                }
                            }
                        }
                        // Runs after every read, including non-JSON chunks, so MAX_RETRY limits
                        // only the passes made without data.
                        resetRetryNum();// 成功接收到数据的话，重置次数
                    }
                } else {
                    // Reports a disconnect only if a connection had been up.
                    if (isConnected) {
                        mSocketListener.onDisconnect();
                    }
                    isConnected = false;
                }
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException and ConnectException are IOException subtypes, so Java
                // needs them caught before the general IOException. All three report onDisconnect
                // even when no connection was ever made, so an unreachable box gives one
                // onDisconnect per attempt.
                if (mSocketListener != null) {
                    mSocketListener.onDisconnect();
                }
                isConnected = false;
                System.out.println("SocketTimeoutException --->" + e.toString());
            } catch (ConnectException e) {
                if (mSocketListener != null) {
                    mSocketListener.onDisconnect();
                }
                isConnected = false;
                System.out.println("ConnectException --->" + e.toString());
            } catch (IOException e) {
                if (mSocketListener != null) {
                    mSocketListener.onDisconnect();
                }
                isConnected = false;
                System.out.println("IOException --->" + e.toString());
            } catch (JSONException e) {
                // Bad JSON is only printed; the finally block still closes the connection, and the
                // loop then reconnects.
                e.printStackTrace();
            } finally {
                // Runs on every exit from the try, including the normal end of the read loop. It
                // nulls each field so the heartbeat and send see no connection; a field stays set
                // only if its close throws.
                if (out != null) {
                    try {
                        out.close();
                        out = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                        input = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (mClient != null) {
                    try {
                        mClient.close();
                        mClient = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // Skips the wait when stopping. setStop's interrupt wakes a sleep in progress with
                // InterruptedException, and the loop condition then sees mStop.
                if (!mStop) {
                    System.out.println("sleep 5 second and try again ~");
                    Thread.sleep(5000);
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Counted even after a pass that read data; resetRetryNum already returned the count
            // to 0 during that pass, so it becomes 1 here.
            mTryCount++;
            System.out.println("try reconnect:" + mTryCount);
        }

        // Reached when stopped or after MAX_RETRY passes. It reports a final onDisconnect, ends
        // the heartbeat timer's thread and sets mStop, so isStoped shows the end even when the
        // retries ran out. A Thread cannot be started twice, so reconnecting needs a new
        // SocketUtil.
        System.out.println("-------------socket on the end ---------------");
        if (mSocketListener != null) {
            mSocketListener.onDisconnect();
        }
        if (mHeartBeat != null) {
            mHeartBeat.cancel();
        }

        if (mHeartBeatTimer != null) {
            mHeartBeatTimer.cancel();
        }
        mStop = true;
    }

    /**
     * 重置重连次数
     */
    private void resetRetryNum() {
        this.mTryCount = 0;
    }

    public void setSocketListener(SocketListener socketListener) {
        this.mSocketListener = socketListener;
    }

    /**
     * Charset name shared by the heartbeat, send and read decoding. As an instance field it is
     * initialised before the constructor body calls start.
     */
    public String UTF8 = "utf-8";

    /**
     * Writes on the caller's thread, straight to the current stream, with no delimiter. It drops
     * null or empty data and anything sent while out is null, and a write failure is only printed.
     */
    public void send(String data) {
        if (out == null || TextUtils.isEmpty(data)) {
            System.out.println("has not connect to the server");
            return;
        }
        try {
            out.write(data.getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * onReceive, onDisconnect, onPlayBackOpen and onPlayBackClose are called on the socket thread;
     * the other callbacks are posted through MainHandlerUtil.
     */
    public interface SocketListener {
        public void onReceive(String msg);

        public void onDisconnect();

        /**
         * 切歌
         */
        public void onSongChange();

        /**
         * 重唱
         */
        public void onSongRestart();

        /**
         * 暂停
         */
        public void onSongPause();

        /**
         * 继续
         */
        public void onSongResume();

        /**
         * 原唱
         */
        public void onSongOri();

        /**
         * 伴唱
         */
        public void onSongAcc();

        /**
         * 摄像机开
         */
        public void onCameraOpen();

        /**
         * 摄像机关
         */
        public void onCameraClose();

        /**
         * 音量改变
         */
        public void onVolumeChange(int volume);

        /**
         * 盒子上线
         */
        public void onBoxOnline();

        /**
         * 盒子下线
         */
        public void onBoxOffline();

        /**
         * 直播打开
         */
        public void onLiveOpened();

        /**
         * 直播结束
         */
        public void onLiveClosed();

        /**
         * 盒子改名
         */
        public void onBoxNameChange(String newName);

        /**
         * 盒子APP切到后台
         */
        public void onBoxAppBackGround();

        /**
         * 录像开始
         */
        public void onRecordChange();

        /**
         * 盒子APP切到前台
         */
        public void onBoxAppForeground();

        /**
         * Fired for type 9, subType 8, value 0.
         */
        public void onPlayBackOpen();

        /**
         * Fired for type 9, subType 9, value 0.
         */
        public void onPlayBackClose();
    }
}
