/*
 * Keeps the splash-screen info in memory, first loaded from the local database, and refreshes the
 * database from the server in the background. getLocalSplashInfoModel returns the cached model if
 * there is one. Otherwise it reads one stored row, caches it, starts a refresh task and returns
 * the stored row. A refreshed result is only written to the database and never replaces the
 * in-memory model, so new splash info appears on a later run, once the cache is empty again.
 */
package com.calsavex.funmily.manager;

import android.content.Context;
import android.util.Log;

import com.calsavex.children.application.MApplication;
import com.calsavex.children.dbhelper.SplashInfoDbHelper;
import com.calsavex.children.task.GetSplashInfoTask;
import com.calsavex.funmily.model.SplashInfoModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

public final class SplashManager {

    private static final String TAG = "SplashManager";


    /**
     * Checked only against null. If the database has no row, this stays null, so every later call
     * reads the database again and starts another task.
     */
    private static SplashInfoModel model;

    public interface OnGetSplashInfoListener {
        void onGetGuideInfo(SplashInfoModel model);

        void onGetGuideInfoFailed(String errorMsg, int errorType);
    }

    public static SplashInfoModel getLocalSplashInfoModel(Context context) {
        if (model != null) {
            return model;
        }
        model = new SplashInfoDbHelper().searchOne();
        startGetSplashInfoTask(context);
        return model;
    }

    public static void startGetSplashInfoTask(Context context) {
        GetSplashInfoTask task = new GetSplashInfoTask(MApplication.getInstance(), new GetSplashInfoTask.GetGuidePageInfoRequest(0), new OnTaskCompleteListener<SplashInfoModel>() {
            @Override
            public void onTaskComplete(SplashInfoModel result) {
                Log.d(TAG, "onTaskComplete: result" + result.toString());
                SplashInfoDbHelper helper = new SplashInfoDbHelper();
                SplashInfoModel local = helper.searchOne();
                // The fetched info is saved only when there is no stored record or the version
                // differs. For example, stored version 3 and fetched 3 skips the write, while
                // fetched 4 overwrites it.
                if (local != null
                        && local.version == result.version) {
                } else {
                    helper.saveOrUpdateSplashInfo(result, true);
                }
            }

            @Override
            public void onTaskLoadMoreComplete(SplashInfoModel result) {
                Log.d(TAG, "onTaskLoadMoreComplete: result=>" + result.toString());
            }

            @Override
            public void onTaskFailed(String errorMsg, int errorType) {
                Log.d(TAG, "onTaskFailed: error：" + errorMsg.toString());
            }

            @Override
            public void onTaskCancel() {
                Log.d(TAG, "onTaskCancel: cancel");
            }
        });

        task.start();
    }
}
