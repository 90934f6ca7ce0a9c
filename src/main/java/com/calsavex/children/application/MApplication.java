/*
 * Starts the app. It installs itself as the default uncaught-exception handler and sets up crash
 * reporting, and in the main process only it also starts the IM client, the activity compat hooks,
 * the stored user, the server-URL fetch and the IM login. It builds the app's private folder tree
 * and registers each model class with its database helper. It also offers storage checks,
 * recursive cache cleanup and sizing, and two logout paths. The user held in Constants is shared
 * state: initApplication loads it, imLogin and the token task read and update it, and relogin
 * clears it.
 */
package com.calsavex.children.application;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.chong.message.FileMessage;
import com.chong.message.ImgMessage;
import com.chong.message.ImgTextMessage;
import com.chong.message.LBSMessage;
import com.chong.message.TxtMessage;
import com.chong.message.VideoMessage;
import com.chong.message.VoiceMessage;
import com.calsavex.checkupdate.UpdateManager;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.LoadingActivity;
import com.calsavex.children.activity.login.LoginActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.HomeBannerDbHelper;
import com.calsavex.children.dbhelper.SongsCacheDbHelper;
import com.calsavex.children.dbhelper.SplashInfoDbHelper;
import com.calsavex.children.dbhelper.SplashPageDbHelper;
import com.calsavex.children.dbhelper.UserDbHelper;
import com.calsavex.children.dbhelper.VideoCopyDbHelper;
import com.calsavex.children.manager.UMengManager;
import com.calsavex.children.model.ChildrenHomeBannerModel;
import com.calsavex.children.model.SongImgCacheEntity;
import com.calsavex.children.model.User;
import com.calsavex.children.service.ChildRongService;
import com.calsavex.children.task.GetRongMsgTokenTask;
import com.calsavex.children.task.GetServerUrlTask;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.funmily.model.ServerUrlModel;
import com.calsavex.funmily.model.SplashInfoModel;
import com.calsavex.funmily.model.SplashPageModel;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.abs.AbsDbHelper;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.ViewDefaultSettingManager;
import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imlib.RongIMClient;

import java.io.File;

public final class MApplication extends AbsApplication implements Thread.UncaughtExceptionHandler{

    /**
     * These folder fields are filled in by onInitFilePath. Until it has run, they and their
     * getters return null.
     */
    private File LOCAL_SONG;
    private File PERSIONAL;
    private File PIP;
    private File SIGHT;
    private File SIGHT_COVER;
    private File PHOTOS;
    private File VIDEO_CALL;
    private File BOX_ALBUM;
    private File COURSE_PIP;
    private File DOWNLOAD_COURSEWARE;
    private File EXERCISE;
    private File EXERCISE_COVER;
    private File UPLOAD_COURSE_COVER;

    public static boolean isInGuideState = false;
    /**
     * Returned by getDB_NAME for the base class.
     */
    public static final String DB_NAME = "com_calsavex_family.db";

    @Override
    public void onCreate() {
        // Set before super.onCreate so it is already false while the base class starts up.
        needMaa = false;
        super.onCreate();
        Log.e("MApplication", "onCreate");
        // Assigned here so getInstance and the static helpers below, such as the toasts in
        // isSdcardEnough, have a context.
        instance = this;
        // From now on, an uncaught exception on any thread ends in uncaughtException, which
        // reports it and kills the process.
        Thread.setDefaultUncaughtExceptionHandler(this);
        initBugLy(this);
        getDEVICEID();
        // Secondary processes get only crash reporting and the device id. Everything that touches
        // the user, the IM client or activities runs only in the main process.
        if (isOnMainProcess()) {
            initRongYun();
            UpdateManager.setServiceAndType(Constants.v, 612);
            MActivityCompat.init();
            initApplication();
            imLogin();
        }
    }

    public void initBugLy(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        boolean isOnMainProcess = isOnMainProcess();
        strategy.setUploadProcess(isOnMainProcess);
        // Reports are uploaded only when this is the main process, as set on the strategy above.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setIsDevelopmentDevice(context, false);
        Constants.getUser();
        CrashReport.putUserData(context, "deviceId", getDEVICEID());
        CrashReport.putUserData(context, "versionCode", String.valueOf(VERSION_CODE));
    }

    /**
     * Requests an IM token for the stored user's playerId. A non-empty result is saved on the
     * user, persisted, and followed by another imLogin call, which now takes the service branch.
     * An empty result or a failure ends the chain, so imLogin and this method cannot loop on each
     * other.
     */
    private void getRongMsgToken() {
        if (Constants.getUser() != null) {
            GetRongMsgTokenTask.GetRongMsgTokenRequest request = new GetRongMsgTokenTask.GetRongMsgTokenRequest(Constants.getUser().playerId);
            GetRongMsgTokenTask task = new GetRongMsgTokenTask(this, request, new OnTaskCompleteListener<String>() {
                @Override
                public void onTaskComplete(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        Constants.getUser().rongMsgToken = data;
                        UserDbHelper.saveUser(Constants.getUser());
                        imLogin();
                    }
                }

                @Override
                public void onTaskLoadMoreComplete(String t) {

                }

                @Override
                public void onTaskFailed(String error, int state) {

                }

                @Override
                public void onTaskCancel() {

                }
            });
            task.needRestart = true;
            task.start();
        }
    }

    public void initRongYun() {
        // Runs only in the package's own process or the "io.rong.push" process. Any exception
        // during setup is printed and swallowed, so startup goes on without the IM client.
        if (getApplicationInfo().packageName.equals(getCurProcessName()) || "io.rong.push".equals(getCurProcessName())) {
            try {
                RongIMClient.init(this);
                RongIMClient.registerMessageType(FileMessage.class);
                RongIMClient.registerMessageType(ImgMessage.class);
                RongIMClient.registerMessageType(ImgTextMessage.class);
                RongIMClient.registerMessageType(LBSMessage.class);
                RongIMClient.registerMessageType(TxtMessage.class);
                RongIMClient.registerMessageType(VideoMessage.class);
                RongIMClient.registerMessageType(VoiceMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs in to IM in two steps. Without a token it fetches one first and is called again once
     * the token arrives. With a token it starts ChildRongService with the login type. Without a
     * stored user it does nothing.
     */
    public void imLogin() {
        User user = Constants.getUser();
        if (user != null) {
            if (TextUtils.isEmpty(user.rongMsgToken)) {
                getRongMsgToken();
            } else {
                Intent intent = new Intent(this, ChildRongService.class);
                intent.putExtra("type", ChildRongService.ServiceType.login);
                try {
                    // The exception is caught so that a refused service start cannot crash the
                    // caller.
                    startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onInitFilePath() {
        // Songs go under the app's file folder when hasSdCard reports true, and otherwise into the
        // cache folder.
        if (hasSdCard()) {
            LOCAL_SONG = getLocalSong();
        } else {
            LOCAL_SONG = getCacheDir();
        }
        PHOTOS = getPhoto();

        // Every folder from here on is nested under "personal" and created if it is missing.
        PERSIONAL = new File(getFileDirPath(), "personal");
        if (!PERSIONAL.exists()) {
            PERSIONAL.mkdirs();
        }

        PIP = new File(PERSIONAL, "PIP");
        if (!PIP.exists()) {
            PIP.mkdirs();
        }

        SIGHT = new File(PERSIONAL, "SIGHT");
        if (!SIGHT.exists()) {
            SIGHT.mkdirs();
        }
        SIGHT_COVER = new File(PERSIONAL, "SIGHT_COVER");
        if (!SIGHT_COVER.exists()) {
            SIGHT_COVER.mkdirs();
        }

        VIDEO_CALL = new File(PERSIONAL, "VIDEO_CALL");
        if (!VIDEO_CALL.exists()) {
            VIDEO_CALL.mkdirs();
        }
        BOX_ALBUM = new File(PERSIONAL, "BOX_ALBUM");
        if (!BOX_ALBUM.exists()) {
            BOX_ALBUM.mkdirs();
        }
        COURSE_PIP = new File(PERSIONAL, "COURSE_PIP");
        if (!COURSE_PIP.exists()) {
            COURSE_PIP.mkdirs();
        }
        EXERCISE = new File(PERSIONAL, "EXERCISE");
        if (!EXERCISE.exists()) {
            EXERCISE.mkdirs();
        }
        DOWNLOAD_COURSEWARE = new File(PERSIONAL, "DOWNLOAD_COURSEWARE");
        if (!DOWNLOAD_COURSEWARE.exists()) {
            DOWNLOAD_COURSEWARE.mkdirs();
        }
        EXERCISE_COVER = new File(PERSIONAL, "EXERCISE_COVER");
        if (!EXERCISE_COVER.exists()) {
            EXERCISE_COVER.mkdirs();
        }
        UPLOAD_COURSE_COVER = new File(PERSIONAL, "UPLOAD_COURSE_COVER");
        if (!UPLOAD_COURSE_COVER.exists()) {
            UPLOAD_COURSE_COVER.mkdirs();
        }
        // This must come after PHOTOS is set, because the background thread moves files into
        // getPhotos().
        reNamePhotos();
    }

    private File getLocalSong() {
        File file = new File(getFileDirPath(), "banzou");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private File getPhoto() {
        File file = new File(getFileDirPath(), "sync_photos");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public File getLOCAL_SONG() {
        return LOCAL_SONG;
    }

    public File getPersonal() {
        return PERSIONAL;
    }

    public File getPIP() {
        return PIP;
    }

    public File getVIDEO_CALL() {
        return VIDEO_CALL;
    }

    public File getCOURSE_PIP() {
        return COURSE_PIP;
    }

    public File getSIGHT_COVER() {
        return SIGHT_COVER;
    }

    public File getSIGHT() {
        return SIGHT;
    }

    public File getPhotos() {
        return PHOTOS;
    }

    public File getBOX_ALBUM() {
        return BOX_ALBUM;
    }

    public String getPhotosPath() {
        return PHOTOS.getPath();
    }

    public String getPersonalPath() {
        return PERSIONAL.getPath();
    }

    public String getVideoCallPath() {
        return VIDEO_CALL.getPath();
    }

    public String getBoxAlbum() {
        return BOX_ALBUM.getPath();
    }

    public String getDownloadCourseware() {
        return DOWNLOAD_COURSEWARE.getPath();
    }

    public String getExercise() {
        return EXERCISE.getPath();
    }

    public String getExerciseCover() {
        return EXERCISE_COVER.getPath();
    }

    public String getUploadCoursewareCover() {
        return UPLOAD_COURSE_COVER.getPath();
    }

    /**
     * Calls the base set-up first, then maps each of the six model classes to the helper that
     * stores it.
     */
    @Override
    public void initDB() {
        super.initDB();
        AbsDbHelper.registerDB(User.class, UserDbHelper.class);
        AbsDbHelper.registerDB(VideoCopysModel.class, VideoCopyDbHelper.class);
        AbsDbHelper.registerDB(SplashInfoModel.class, SplashInfoDbHelper.class);
        AbsDbHelper.registerDB(SplashPageModel.class, SplashPageDbHelper.class);
        AbsDbHelper.registerDB(SongImgCacheEntity.class, SongsCacheDbHelper.class);
        AbsDbHelper.registerDB(ChildrenHomeBannerModel.class, HomeBannerDbHelper.class);
    }

    /**
     * True when the current process name equals the package name.
     */
    public static boolean isOnMainProcess() {
        return PROCESS_NAME.equals(PACKAGENAME);
    }

    /**
     * Returns true only when external storage is present and has at least 100 MiB free. Otherwise
     * it shows a toast and returns false. For example, 20,000 free blocks of 4,096 bytes make
     * 81,920,000 bytes, which is 78 MiB after integer division, so the result is false.
     */
    public static boolean isSdcardEnough() {
        if (hasSdCard()) {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            long avaSize = fs.getAvailableBlocksLong()
                    * fs.getBlockSizeLong();
            if (avaSize / (1024 * 1024) < 100) {
                Toast.makeText(
                        getInstance(),
                        Util.getString(R.string.not_enough_space),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        } else {
            Toast.makeText(getInstance(),
                    Util.getString(R.string.not_find_sdcard),
                    Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Total size of external storage in bytes, or 0 when there is no card.
     */
    public static long getTotalExternalSize() {
        if (hasSdCard()) {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            long blockSize = fs.getBlockSizeLong();
            long blockCount = fs.getBlockCountLong();
            return blockCount * blockSize;
        }
        return 0;
    }


    /**
     * Loads the first stored user into Constants, only if one exists. The helper is closed right
     * after the read. Then it starts the server-URL fetch, checks free storage (which can toast at
     * launch), and sets the list-view defaults.
     */
    private void initApplication() {
        UMengManager.initShare();
        UserDbHelper dbHelper = new UserDbHelper();
        User user = dbHelper.searchOne();
        dbHelper.close();
        if (user != null) {
            Constants.setUser(user);
        }
        getServerUrlTask();
        isSdcardEnough();
        ViewDefaultSettingManager.refresh_icon_res = R.drawable.icon_pulltorefresh;
        ViewDefaultSettingManager.loadmore_text_nomore = Util.getString(R.string.not_more) + "(>_<)";
        ViewDefaultSettingManager.loadmore_text_color = getResources().getColor(R.color.color_9b9b9b);
        ViewDefaultSettingManager.loadmore_text_size = 14;
    }

    /**
     * Kept so that each retry restarts the same task object instead of building a new one.
     */
    GetServerUrlTask task;

    private void getServerUrlTask() {
        if (task == null) {
            task = new GetServerUrlTask(this, null, new OnTaskCompleteListener<ServerUrlModel>() {

                @Override
                public void onTaskComplete(ServerUrlModel data) {
                }

                @Override
                public void onTaskLoadMoreComplete(ServerUrlModel data) {

                }

                @Override
                public void onTaskFailed(String error, int state) {
                    // On failure the fetch is retried on the main handler 5000 ms later. There is
                    // no limit on the number of retries.
                    MainHandlerUtil.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            getServerUrlTask();
                        }
                    }, 5000);
                }

                @Override
                public void onTaskCancel() {

                }
            });
        }
        task.start();
    }

    public static MApplication getInstance() {
        return (MApplication) instance;
    }

    /**
     * Reports the crash and then ends the app. Only the main process, the one set to upload
     * reports, waits 1000 ms before exiting.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        CrashReport.postCatchedException(ex, thread);

        if (isOnMainProcess()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        exitApp();
    }

    /**
     * Finishes every tracked activity, then kills the current process. System.exit follows as a
     * second way to stop.
     */
    public static void exitApp() {
        ActivityMgr.getInstance().finishActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void reStart() {
        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0x0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
    }

    /**
     * Does nothing when activity is null. Otherwise it clears the stored user, opens LoginActivity
     * from the given activity, drops the user from Constants, and tells ChildRongService to log
     * out.
     */
    public void relogin(AbsActivity activity) {
        if (activity != null) {
            new UserDbHelper().logout();
            activity.setNeedRestrictStarting(false);
            activity.setHasFinishAnimation(true);
            activity.startActivity(new Intent(activity, LoginActivity.class));
            Constants.setUser(null);
            Intent intent = new Intent(this, ChildRongService.class);
            intent.putExtra("type", ChildRongService.ServiceType.logout);
            startService(intent);
        }
    }

    /**
     * Same logout steps with no activity. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
     * started from the application context.
     */
    public void relogin() {
        new UserDbHelper().logout();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Constants.setUser(null);
        Intent intent1 = new Intent(this, ChildRongService.class);
        intent1.putExtra("type", ChildRongService.ServiceType.logout);
        startService(intent1);
    }

    @Override
    public String getDB_NAME() {
        return DB_NAME;
    }

    @Override
    public void startClearCacheFolder() {
        // Deletion runs on its own thread and logs the count of deleted entries when it finishes.
        new Thread() {
            @Override
            public void run() {
                if (getCachePath() != null) {
                    LogUtil.i("nero", "共删除：" + clearCacheFolder(new File(getCachePath())));
                }
            }
        }.start();
    }

    /**
     * Deletes depth-first: a subfolder is emptied before its own delete is tried, because a folder
     * only deletes once it is empty. Both files and folders are counted, and dir itself is kept.
     * For example, a.txt plus sub/b.txt counts b.txt, sub and a.txt, for 3.
     */
    public int clearCacheFolder(final File dir) {
        int deletedFiles = 0;
        if (dir != null && dir.listFiles() != null) {
            for (File child : dir.listFiles()) {
                if (child != null) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child);
                    }
                    if (child.delete()) {
                        deletedFiles++;
                    }
                }
            }
        }
        return deletedFiles;
    }

    /**
     * Adds up child lengths recursively. Each subfolder adds its contents plus its own length()
     * value.
     */
    public long getCacheFileSize(final File dir) {
        long size = 0;
        if (dir != null && dir.listFiles() != null) {
            for (File child : dir.listFiles()) {
                if (child != null) {
                    if (child.isDirectory()) {
                        size += getCacheFileSize(child);
                    }
                    size += child.length();
                }
            }
        }
        return size;
    }

    /**
     * On a background thread, moves every entry of the old "photos" folder into the sync_photos
     * folder under the same name. It then passes each new path to scanFile. If the old folder is
     * missing, nothing happens.
     */
    private void reNamePhotos() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                File path = new File(getFileDirPath(), "photos");
                if (path.exists() && path.isDirectory()) {
                    if (path.listFiles() != null) {
                        File[] files = path.listFiles();
                        for (File file : files) {
                            File dest = new File(MApplication.getInstance().getPhotos(), file.getName());
                            FileUtil.renameTo(file, dest);
                            com.calsavex.funmily.util.Util.scanFile(MApplication.getInstance(), dest.getAbsolutePath());
                        }
                    }
                }
            }
        }).start();
    }
}
