/*
 * Runs a long-lived started service that owns a chat message manager and does the manager's work
 * on a private background looper thread. onCreate builds that thread through initHandler, which
 * also has the manager connect. onStartCommand then posts each intent's typed request (send a
 * message, log out) to the same thread, so manager calls run one at a time. Below Android O it
 * registers a screen on/off receiver that starts the service again, and it restarts itself after
 * onDestroy or task removal. Memory callbacks rerun onCreate, which only builds what is still
 * missing.
 */
package com.calsavex.children.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.chong.message.ChongChatMessage;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.manager.message.ChildRongMessageManager;
import com.calsavex.children.model.User;

public final class ChildRongService extends Service {
    /**
     * Values carried as the serializable "type" extra. onStartCommand acts on sendMessage and
     * logout. reSendMessage and login only cause initRongService to run.
     */
    public enum ServiceType {
        reSendMessage,
        login,
        logout,
        sendMessage
    }

    public static String TAG = "ChildRongService";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients drive the service only through start intents.
        return null;
    }

    /**
     * Created lazily by initRongService and used from the handler thread.
     */
    private ChildRongMessageManager messageManager;
    /**
     * Non-null only while registered. This keeps onCreate from registering a second receiver and
     * tells the teardown paths whether to unregister.
     */
    private MyReceiver receiver;

    @Override
    public void onCreate() {
        initHandler();
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen on/off broadcasts reach only a receiver registered at runtime. On O and later
            // nothing is registered and receiver stays null.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                MApplication.getInstance().registerReceiver(receiver = new MyReceiver(),
                        filter);
            }
        }
    }

    private Looper looper;
    private Handler handler;

    /**
     * Sets up handler. The first call starts a worker thread and waits up to 3 seconds for it to
     * publish its Handler. If none appears, it calls itself again, which either wraps an
     * already-set looper in a new Handler or starts another worker.
     */
    private void initHandler() {
        if (handler == null) {
            if (looper == null) {
                new Thread() {
                    public void run() {
                        if (handler == null) {
                            // Looper.prepare must come before the no-argument Handler below,
                            // because that Handler binds to the current thread's looper.
                            Looper.prepare();
                            looper = Looper.myLooper();
                            if (handler == null) {
                                handler = new Handler();
                                // Wakes the thread waiting in initHandler once handler is set. If
                                // this runs before that thread starts waiting, the wait lasts
                                // until its 3-second timeout.
                                synchronized (ChildRongService.this) {
                                    ChildRongService.this.notifyAll();
                                }
                                // Connects the message manager on the worker thread once its loop
                                // starts.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        initRongService();
                                    }
                                });
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                // Keeps this thread processing posted Runnables. Nothing in this
                                // class quits the looper.
                                Looper.loop();
                            }
                        }
                    }
                }.start();
                try {
                    synchronized (this) {
                        // Returns on notifyAll from the worker or after 3000 ms, and the calling
                        // thread is blocked meanwhile.
                        this.wait(3000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The worker has not published a Handler in time, so retry.
                if (handler == null) {
                    initHandler();
                }
            } else {
                handler = new Handler(looper);
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // With no handler the intent is dropped.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null intent or one without a "type" extra does nothing.
                    if (intent == null || !intent.hasExtra("type")) {
                        return;
                    }
                    ServiceType serviceAction = (ServiceType) intent.getSerializableExtra("type");
                    // Runs before every command, so each request type, even those the switch
                    // ignores, triggers connectToServer.
                    initRongService();
                    switch (serviceAction) {
                        case sendMessage:
                            // Expects "message" and "toPlayer" serializable extras holding the
                            // chat message and the recipient.
                            messageManager.sendMessage(
                                    (ChongChatMessage) intent.getSerializableExtra("message"),
                                    (User) intent.getSerializableExtra("toPlayer"));
                            break;
                        case logout:
                            messageManager.logout();
                            break;
                    }
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reuses the manager singleton, points its context at this service on every call, and asks it
     * to connect. It runs on the handler thread both at worker start-up and for each start
     * command.
     */
    public void initRongService() {
        if (messageManager == null) {
            messageManager = ChildRongMessageManager.getInstance(this);
        }
        messageManager.context = this;
        messageManager.connectToServer();
    }

    @Override
    public void onLowMemory() {
        // Reruns onCreate, which rebuilds only what is missing because initHandler and the
        // receiver block both check for null first.
        onCreate();
    }

    @Override
    public void onTrimMemory(int level) {
        // Same as onLowMemory; the trim level is not looked at.
        onCreate();
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // The exception is swallowed so teardown continues.
                MApplication.getInstance().unregisterReceiver(receiver);
            } catch (Exception ex) {

            }
        }
        receiver = null;
        if (messageManager != null) {
            messageManager.releaseSound();
        }
        Log.e(TAG, "ChildRongService:onDestroy");
        // Restarts itself only below Android O, since from O on starting a service while the app
        // is in the background is restricted.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, getClass()));
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e(TAG, "onTaskRemoved:");
        // Same cleanup and restart as onDestroy, run when the app's task is removed.
        if (receiver != null) {
            try {
                MApplication.getInstance().unregisterReceiver(receiver);
            } catch (Exception ex) {

            }
        }
        if (messageManager != null) {
            messageManager.releaseSound();
        }
        receiver = null;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, getClass()));
        }
    }

    private final static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast received here, a screen on or off, starts the service. If the service
            // is already running, this only delivers an intent with no "type" extra, which
            // onStartCommand ignores.
            context.startService(new Intent(context, ChildRongService.class));
        }
    }
}
