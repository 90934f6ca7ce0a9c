/*
 * Abstract base that loads home-screen banners from the local database or the network and always
 * sends a non-empty list to onBannerLoaded. Stored or fetched rows are passed through as they are.
 * Otherwise a single placeholder is sent: the default image when there is no data or the request
 * is cancelled, and the no-network image when the request fails. Subclasses supply the display
 * through onBannerLoaded, and network results are also written to the database, so a later
 * loadBannerFromLocal call returns them.
 */
package com.calsavex.children.manager;

import android.content.Context;

import com.calsavex.children.R;
import com.calsavex.children.dbhelper.HomeBannerDbHelper;
import com.calsavex.children.model.ChildrenHomeBannerModel;
import com.calsavex.children.task.GetHomeBannerInfoTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

public abstract class HomeBannerManager {

    /**
     * The placeholders use ids "-1" and "-2" and fixed drawables, so consumers can tell them apart
     * from server banners.
     */
    ChildrenHomeBannerModel noNetModel;// 无网的图片
    ChildrenHomeBannerModel defaultModel;// 默认图片
    ArrayList<ChildrenHomeBannerModel> dbModels;// 数据库中取出的banner信息

    public HomeBannerManager() {
        // The placeholders are built here, before any load can need them.
        initDefault();
    }

    /**
     * 初始化默认数据
     */
    private void initDefault() {
        noNetModel = new ChildrenHomeBannerModel("-1", R.drawable.ic_children_home_banner_no_net, "#E8E9E9", -1);
        defaultModel = new ChildrenHomeBannerModel("-2", R.drawable.ic_children_home_banner_default, "#E8E9E9", -2);
    }

    /**
     * 从本地加载图片
     */
    public void loadBannerFromLocal() {
        dbModels = new HomeBannerDbHelper().searchAll();

        // A null or empty database result falls back to a one-item list holding the default
        // placeholder.
        if (dbModels == null || dbModels.isEmpty()) {
            ArrayList<ChildrenHomeBannerModel> models = new ArrayList<ChildrenHomeBannerModel>();
            models.add(defaultModel);
            onBannerLoaded(models);
        } else {
            onBannerLoaded(dbModels);
        }
    }

    /**
     * 从网络加载图片
     *
     * @param context 上下文
     */
    public void loadBannerFromNet(Context context) {
        GetHomeBannerInfoTask.GetHomeBannerInfoRequest bannerInfoRequest = new GetHomeBannerInfoTask.GetHomeBannerInfoRequest();
        GetHomeBannerInfoTask bannerInfoTask = new GetHomeBannerInfoTask(context, bannerInfoRequest, new OnTaskCompleteListener<ArrayList<ChildrenHomeBannerModel>>() {
            @Override
            public void onTaskLoadMoreComplete(ArrayList<ChildrenHomeBannerModel> result) {

            }

            @Override
            public void onTaskComplete(ArrayList<ChildrenHomeBannerModel> result) {

                // Only a non-empty result is stored; null or empty gives the default placeholder.
                if (result != null && !result.isEmpty()) {
                    HomeBannerDbHelper dbHelper = new HomeBannerDbHelper();
                    try {
                        // A failed save is ignored, and the fetched banners are still delivered.
                        dbHelper.saveOrUpdate(result, true);
                    } catch (Exception e) {

                    }
                    // dbModels is replaced with the network result, so it holds the latest real
                    // banners.
                    dbModels = result;
                    onBannerLoaded(dbModels);
                } else {

                    ArrayList<ChildrenHomeBannerModel> models = new ArrayList<ChildrenHomeBannerModel>();
                    models.add(defaultModel);
                    onBannerLoaded(models);
                }
            }

            @Override
            public void onTaskFailed(String msg, int code) {

                // A failed request shows the no-network placeholder, not cached rows.
                ArrayList<ChildrenHomeBannerModel> models = new ArrayList<ChildrenHomeBannerModel>();
                models.add(noNetModel);

                onBannerLoaded(models);

            }

            @Override
            public void onTaskCancel() {

                // Cancellation gives the default placeholder rather than the no-network one.
                ArrayList<ChildrenHomeBannerModel> models = new ArrayList<ChildrenHomeBannerModel>();
                models.add(defaultModel);

                onBannerLoaded(models);
            }
        });
        bannerInfoTask.start();

    }

    /**
     * Receives either real banners or a fresh one-item placeholder list, never null or empty from
     * this class.
     */
    public abstract void onBannerLoaded(ArrayList<ChildrenHomeBannerModel> dbModels);

    public abstract void onBannerLoadError(String error);
}
