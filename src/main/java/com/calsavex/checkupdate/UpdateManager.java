package com.calsavex.checkupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.calsavex.children.common.Constants;
import com.obtazo.library.R;
import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.ThreadPoolManager;
import com.obtazo.library.util.DigestUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查：向版本服务查询最新版本，有新版本时弹框提示（强制更新不可取消），下载安装包、校验md5后交给Installer安装
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    /** 版本服务地址（与接口服务同一配置） */
    public static String server = "";
    /** 环境：0-正式 1-cn 2-dev，大于0时打印日志 */
    public static int v;
    /** 版本服务里本应用的类型 */
    private static int type;

    private static boolean checking;
    private static boolean checked;

    public static void setServiceAndType(int v, int type) {
        UpdateManager.v = v;
        UpdateManager.type = type;
        server = AbsApplication.getInstance().getString(R.string.server_url);
    }

    public static void checkUpdate(final Activity activity) {
        if (checking || checked || activity == null || activity.isFinishing() || TextUtils.isEmpty(server)) {
            return;
        }
        checking = true;
        final PackageInfo info = getPackageInfo(activity);
        String playerId = Constants.getUser() == null ? "" : Constants.getUser().playerId;
        GetLastVersionMsgTask.GetLastVersionMsgRequest request = new GetLastVersionMsgTask.GetLastVersionMsgRequest(type, playerId, info == null ? "" : info.versionName);
        GetLastVersionMsgTask task = new GetLastVersionMsgTask(activity, request, new OnTaskCompleteListener<GetLastVersionMsgResult>() {
            @Override
            public void onTaskComplete(GetLastVersionMsgResult result) {
                checking = false;
                int current = info == null ? 0 : info.versionCode;
                if (result == null || result.version_code <= current || TextUtils.isEmpty(result.file_name)) {
                    checked = true;
                    return;
                }
                if (!activity.isFinishing()) {
                    showUpdateDialog(activity, result);
                }
            }

            @Override
            public void onTaskLoadMoreComplete(GetLastVersionMsgResult result) {
            }

            @Override
            public void onTaskFailed(String error, int state) {
                checking = false;
            }

            @Override
            public void onTaskCancel() {
                checking = false;
            }
        });
        task.start();
    }

    private static void showUpdateDialog(final Activity activity, final GetLastVersionMsgResult result) {
        final boolean force = result.forceUpdate == 1;
        checking = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_found) + " " + result.version_name)
                .setMessage(result.version_note)
                .setCancelable(!force)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(activity, result);
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checking = false;
                    checked = true;
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    checking = false;
                    checked = true;
                }
            });
        }
        builder.show();
    }

    private static void download(final Activity activity, final GetLastVersionMsgResult result) {
        final boolean force = result.forceUpdate == 1;
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(activity.getString(R.string.update_downloading));
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();

        final String url = result.file_name.startsWith("http") ? result.file_name
                : (server.endsWith("/") ? server : server + "/") + result.file_name;
        final File apk = new File(activity.getCacheDir(), "update_" + result.version_code + ".apk");
        ThreadPoolManager.httpExecute(new Runnable() {
            @Override
            public void run() {
                final boolean ok = downloadFile(url, apk, activity, progressDialog);
                final boolean md5Ok = ok && (TextUtils.isEmpty(result.md5) || result.md5.equalsIgnoreCase(DigestUtil.getMd5ByFile(apk)));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        checking = false;
                        if (!ok) {
                            ToastUtil.showErrorToast(activity.getString(R.string.update_download_fail));
                        } else if (!md5Ok) {
                            apk.delete();
                            ToastUtil.showErrorToast(activity.getString(R.string.update_md5_fail));
                        } else {
                            checked = !force;
                            Installer.installApk(activity.getApplicationContext(), apk, false);
                        }
                    }
                });
            }
        });
    }

    private static boolean downloadFile(String url, File file, Activity activity, final ProgressDialog progressDialog) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            final long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        final int progress = (int) (done * 100 / total);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(progress);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "download apk fail: " + url, e);
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static PackageInfo getPackageInfo(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
