/*
 * Installs a downloaded APK, either silently through the pm command or by handing it to the system
 * installer activity. For the interactive path, a PACKAGE_REPLACED receiver is registered first.
 * When that receiver sees this app's own package replaced, it deletes the APK held in the static
 * apk field and reboots through PowerManager. That field is shared between installApk and the
 * receiver, so a later call changes which file gets deleted.
 */
package com.calsavex.checkupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.obtazo.library.R;
import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.util.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Installer {

    private static File apk;

    public static void installApk(final Context context, File fName, boolean silent) {

        // The field is assigned before the existence check, so even a null or missing file
        // replaces the remembered APK.
        apk = fName;

        Log.e("path", String.valueOf(fName));
        if (null == fName || !fName.exists()) {
            return;
        }
        if (silent) {
            installSilent(fName.getAbsolutePath());
        } else {
            // The receiver is registered before the installer starts, so it is already active when
            // the replacement broadcast arrives.
            context.registerReceiver(new UpdateCompleteReceiver(), getUpdateFilter());
            Intent installIntent = new Intent("android.intent.action.VIEW");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            // From API 24 a file URI cannot be handed to another app, so a FileProvider content
            // URI with a read grant is used instead. Its authority is the package name plus
            // ".fileProvider" and has to match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= 24) {
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", fName);
            } else {
                uri = Uri.fromFile(fName);
            }
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        }
    }

    /**
     * Returns 1 for an unusable path and 0 when pm's standard output contains "Success" or
     * "success". Otherwise it returns 2, including when the process fails to start; pm's exit code
     * is never read.
     */
    public static int installSilent(String apkPath) {
        File file = new File(apkPath);
        // A null path already throws NullPointerException from the File constructor above, so this
        // check only screens out empty, zero-length, missing or non-regular paths.
        if (apkPath == null || apkPath.length() == 0 || file.length() <= 0 || !file.exists() || !file.isFile()) {
            return 1;
        }

        ToastUtil.showOkToast(AbsApplication.getInstance().getString(R.string.update_ing));
        // With -r, pm replaces the already installed package and keeps its data.
        String[] args = {"pm", "install", "-r", apkPath};
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        int resultStatus = 2;
        try {
            process = processBuilder.start();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String sucStr;
            String errStr;
            // Standard output is read to its end before standard error, and readLine blocks until
            // pm closes the stream, so this method waits for the install to finish.
            while ((sucStr = successResult.readLine()) != null) {
                successMsg.append(sucStr);
            }
            while ((errStr = errorResult.readLine()) != null) {
                errorMsg.append(errStr);
            }
        } catch (IOException ef) {
            ef.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        if (successMsg.toString().contains("Success") || successMsg.toString().contains("success")) {
            resultStatus = 0;
        }
        Log.d("test-test", "successMsg:" + successMsg + ", ErrorMsg:" + errorMsg);
        return resultStatus;
    }

    private static IntentFilter getUpdateFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addDataScheme("package");
        return filter;
    }

    private static final class UpdateCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PowerManager pm;
            // The data URI of PACKAGE_REPLACED has the form "package:<name>", so the
            // scheme-specific part is the replaced package's name, which is compared here with
            // this app's own name.
            if (action.equals("android.intent.action.PACKAGE_REPLACED") && intent.getData().getSchemeSpecificPart().equals(AbsApplication.getInstance().getPackageName())) {
                pm = (PowerManager) AbsApplication.getInstance().getSystemService(Context.POWER_SERVICE);
                if (pm == null) {
                    return;
                }
                if (apk != null && apk.exists()) {
                    Log.d("Installer", "onReceive: Apk delete result=>" + apk.delete());
                }
                // reboot succeeds only for callers holding the REBOOT permission; otherwise it
                // throws a SecurityException.
                pm.reboot("");
            }
        }
    }
}
