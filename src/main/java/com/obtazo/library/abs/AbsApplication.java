package com.obtazo.library.abs;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * Application基类：保存包名、进程名、版本信息，初始化文件目录和数据库
 */
public class AbsApplication extends Application {

    private static final String TAG = "AbsApplication";

    protected static AbsApplication instance;

    public static String PACKAGENAME;
    public static String PROCESS_NAME;
    public static String VERSION;
    public static int VERSION_CODE;

    /** 子类在super.onCreate()之前设置 */
    protected boolean needMaa = true;

    private String deviceId;

    public static AbsApplication getInstance() {
        return instance;
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PACKAGENAME = getPackageName();
        PROCESS_NAME = getCurProcessName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(PACKAGENAME, 0);
            VERSION = info.versionName;
            VERSION_CODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "version", e);
        }
        onInitFilePath();
        initDB();
    }

    /** 初始化文件目录，子类重写 */
    protected void onInitFilePath() {
    }

    /** 打开数据库，子类重写时先调用super再注册表 */
    public void initDB() {
        AbsDbHelper.openDatabase(this, getDB_NAME());
    }

    public String getDB_NAME() {
        return getPackageName().replace('.', '_') + ".db";
    }

    /** 文件存储目录（有sd卡时在sd卡上） */
    public String getFileDirPath() {
        File dir = hasSdCard() ? getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** 缓存目录（有sd卡时在sd卡上） */
    public String getCachePath() {
        File dir = hasSdCard() ? getExternalCacheDir() : null;
        if (dir == null) {
            dir = getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getCurProcessName() {
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }
        return getPackageName();
    }

    public String getDEVICEID() {
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                deviceId = "";
            }
        }
        return deviceId;
    }

    /** 清理缓存目录，子类重写 */
    public void startClearCacheFolder() {
    }
}
