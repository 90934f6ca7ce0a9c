/*
 * Loads the list of provinces, each with its cities, once and keeps it in a static cache.
 * getProvinces answers from the cache when it is filled; otherwise it starts a GetCityTask. The
 * task reports to the caller through OnGetProvincesListener, on success or failure. The cache is
 * filled only when a task that was given a listener succeeds.
 */
package com.calsavex.funmily.manager;

import android.content.Context;

import com.calsavex.children.application.MApplication;
import com.calsavex.children.task.myMsgHandler.GetCityTask;
import com.calsavex.funmily.model.ProvinceModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;
import java.util.List;

public final class CityManager {

    /**
     * Stays null until a task started with a listener succeeds. After that, every getProvinces
     * call is answered from it without a new request.
     */
    private static List<ProvinceModel> provinces;

    public static void getProvinces(Context context, OnGetProvincesListener listener) {
        if (provinces != null) {
            if (listener != null) {
                listener.onGetProvinces(provinces);
            }
        }else {
            // Each call made while the cache is empty starts its own task, so two early callers
            // cause two requests.
            startGetCitysTask(context, listener);
        }
    }

    public static void startGetCitysTask(Context context, final OnGetProvincesListener listener) {
        GetCityTask task = new GetCityTask(MApplication.getInstance(), new GetCityTask.GetCityRequest(0, "CN"), new OnTaskCompleteListener<ArrayList<ProvinceModel>>() {
            @Override
            public void onTaskComplete(ArrayList<ProvinceModel> result) {
                if (listener != null) {
                    // Assigned inside the listener check, so a task started with a null listener
                    // fetches the data but leaves the cache empty.
                    provinces = result;
                    listener.onGetProvinces(result);
                }
            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<ProvinceModel> result) {

            }

            @Override
            public void onTaskFailed(String errorMsg, int errorType) {
                if (listener != null) {
                    listener.onGetProvincesFailed(errorMsg, errorType);
                }
            }

            @Override
            public void onTaskCancel() {
            }
        });
        if (listener != null) {
            // These task flags are changed only when someone is waiting for the result. A task
            // started without a listener keeps the task's default flags.
            task.needOnlyLast = true;
            task.needRestart = false;
        }
        task.start();
    }

    public interface OnGetProvincesListener {
        void onGetProvinces(List<ProvinceModel> provinces);

        void onGetProvincesFailed(String errorMsg, int errorType);
    }
}
