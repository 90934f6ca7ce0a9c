package com.calsavex.children.manager;

import android.app.Activity;

import com.calsavex.children.model.ChildBannerInfoModel;
import com.calsavex.children.model.ChildBannerModel;
import com.calsavex.children.task.GetChildBannerTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

/**
 * 儿童模块(首页、发现、课件首页)的banner
 */
public abstract class StudentHomeBannerManager {

    /**
     * 从网络加载banner
     *
     * @param activity   上下文
     * @param moduleType 模块类型(101发现 102首页 11、13...课件首页)
     */
    public void loadBannerFromNet(Activity activity, int moduleType) {
        if (activity == null) {
            return;
        }
        GetChildBannerTask.GetChildBannerRequest request = new GetChildBannerTask.GetChildBannerRequest(moduleType);
        GetChildBannerTask task = new GetChildBannerTask(activity, request, new OnTaskCompleteListener<ChildBannerInfoModel>() {
            @Override
            public void onTaskComplete(ChildBannerInfoModel result) {
                if (result != null && result.list != null && !result.list.isEmpty()) {
                    onBannerLoaded(result.list);
                } else {
                    onBannerLoaded(new ArrayList<ChildBannerModel>());
                }
            }

            @Override
            public void onTaskLoadMoreComplete(ChildBannerInfoModel result) {

            }

            @Override
            public void onTaskFailed(String msg, int code) {
                onBannerLoadError(msg);
            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.needLast = true;
        task.start();
    }

    public abstract void onBannerLoaded(ArrayList<ChildBannerModel> childBannerModels);

    public abstract void onBannerLoadError(String errorMsg);
}
