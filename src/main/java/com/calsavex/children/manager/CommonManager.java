/*
 * Fetches the server's tab-bar theme and applies it to the home screen's navigation. The stored
 * version under "version2" is sent with the request. The reply's colors restyle the navigation
 * labels. Its zip URL leads either to reusing an unpacked folder, when the version matches and the
 * folder exists, or to download, unzip, delete of the zip, and applying the icons on the UI
 * thread. setTableBar and setViewStateList turn each pair of PNGs in that folder into a
 * selected/unselected drawable for one tab icon.
 */
package com.calsavex.children.manager;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.te.GetTableBarTask;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.FileDownLoadManager;
import com.obtazo.library.util.PreferencesUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 公共的管理类
 */
public class CommonManager {

    /**
     * 获取tabbar的html5资源
     *
     * @param mContext      上下文
     * @param tabIcons      主页底部的四个按钮
     * @param navigationTxt 设置导航按钮的文字
     */
    public static void startGetTableBarTask(final Activity mContext, final ImageView[] tabIcons, final TextView[] navigationTxt) {
        // The same stored version goes into the request and is compared later with the server's
        // version to decide whether to download again.
        final String version = PreferencesUtil.readString("version2");
        GetTableBarTask.GetTableBarRequest request = new GetTableBarTask.GetTableBarRequest(version);
        GetTableBarTask task = new GetTableBarTask(mContext, request, new OnTaskCompleteListener<String>() {
            @Override
            public void onTaskComplete(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // If the reply has no "items" object, nothing changes; a reply that is not
                    // JSON is caught as JSONException.
                    JSONObject item = obj.optJSONObject("items");
                    if (item != null) {
                        final String versionNew = item.optString("version");
                        final String zipUrl = item.optString("zipUrl");

                        //获取选中和未选中的颜色值，改变文字
                        try {
                            // Both colors must be present. A malformed one makes Color.parseColor
                            // throw, which this inner catch handles, so the icon update below
                            // still runs.
                            String defaultColor = item.optString("unselected");
                            String selectedColor = item.optString("selected");
                            if (!TextUtils.isEmpty(defaultColor) && !TextUtils.isEmpty(selectedColor)) {
                                // Order matters because ColorStateList uses the first matching
                                // state set: selected, then pressed, both get the selected color,
                                // and the empty set at the end matches every other state as the
                                // default.
                                int[] mColorValues = new int[3];
                                mColorValues[0] = Color.parseColor(selectedColor);
                                mColorValues[1] = Color.parseColor(selectedColor);
                                mColorValues[2] = Color.parseColor(defaultColor);
                                int[][] states = new int[3][];
                                states[0] = new int[]{android.R.attr.state_selected};
                                states[1] = new int[]{android.R.attr.state_pressed};
                                states[2] = new int[]{};
                                ColorStateList mColorStateList = new ColorStateList(states, mColorValues);     //颜色的selector

                                for (int i = 0; i < navigationTxt.length; i++) {
                                    navigationTxt[i].setTextColor(mColorStateList);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The folder name is the part between the last slash and ".zip". For
                        // example, "a/b/tab_v3.zip" gives "tab_v3". A URL with no ".zip" skips the
                        // icon step altogether.
                        int index = zipUrl.indexOf(".zip");
                        if (index != -1) {
                            String fileName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1, index);
                            //绝对路径  用于后缀拼接
                            final File file = new File(Constants.getHtml5Path(), fileName);
                            //后缀名路径
                            final String path = file.getParentFile().getPath() + File.separator + fileName;

                            //本地存在此文件夹并且服务器上的版本一致
                            if (versionNew.equals(version) && file.exists()) {
                                setTableBar(path, tabIcons);
                            } else {
                                // The zip is downloaded into the HTML5 directory, so its parent
                                // directory is where it gets unpacked.
                                FileDownLoadManager.download(zipUrl, null, Constants.getHtml5Path(), new FileDownLoadManager.DownloadObserver() {
                                    @Override
                                    public void onDownloadFinish(String url, File file) {
                                        // The new version is saved as soon as the download
                                        // finishes, before unzipping. After that, later calls
                                        // avoid downloading again only if the folder exists.
                                        PreferencesUtil.writeString("version2", versionNew);
                                        //下载成功的回调
                                        FileUtils.unzip(file, file.getParentFile().getPath(), new FileUtils.unZipFinishListener() {
                                            @Override
                                            public void onZipSuccess() {
                                                // The zip is deleted only after a successful
                                                // extraction; a failed unzip leaves it in place.
                                                file.delete();
                                                // Skips the UI update if the activity is gone or
                                                // finishing, because the icon views belong to it.
                                                if (mContext == null || mContext.isFinishing()) return;
                                                // The unzip callback may not run on the main thread,
                                                // and view updates must be posted there.
                                                mContext.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setTableBar(path, tabIcons);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onZipFailed() {
                                                // On failure only a toast is shown, and the icons
                                                // keep their current drawables.
                                                ToastUtil.showErrorToast(Util.getString(R.string.part_res_get_fail));
                                            }
                                        });
                                    }
                                });
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The failure and cancel handlers are empty, so in those cases the tab bar keeps its
            // current look.
            @Override
            public void onTaskLoadMoreComplete(String result) {

            }

            @Override
            public void onTaskFailed(String msg, int code) {

            }

            @Override
            public void onTaskCancel() {

            }
        });

        // Nothing is sent until start is called; everything above is run from the completion
        // callback.
        task.start();
    }

    /**
     * 设置下载的文件对应tabbar四个按钮的位置
     *
     * @param path     下载的文件的路径
     * @param tabIcons 主页底部四个按钮
     */
    public static void setTableBar(String path, ImageView[] tabIcons) {
        //设置图片
        setViewStateList(path, tabIcons[0], "home_s.png", "home_u.png");
        // tabIcons needs at least four entries, in the order home, dynamic, found, mine, matching
        // the file-name prefixes; a file pair missing on disk leaves that icon as it was.
        setViewStateList(path, tabIcons[1], "dynamic_s.png", "dynamic_u.png");
        setViewStateList(path, tabIcons[2], "found_s.png", "found_u.png");
        setViewStateList(path, tabIcons[3], "mine_s.png", "mine_u.png");
    }


    /**
     * Replaces the icon only when both PNGs exist in folderPath; otherwise the ImageView is left
     * unchanged.
     */
    public static void setViewStateList(String folderPath, ImageView iv, String selected, String unSelected) {
        final File selectedimg = new File(folderPath, selected);
        final File unSelectedimg = new File(folderPath, unSelected);

        //选中和未选中的图片都存在
        if (selectedimg.exists() && unSelectedimg.exists()) {

            Drawable selectedDrawable = Drawable.createFromPath(selectedimg.getPath());
            Drawable unSelectedDrawable = Drawable.createFromPath(unSelectedimg.getPath());
            //创建
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The selected state is added before the wildcard because StateListDrawable uses the
            // first match, so a wildcard added first would hide the selected image.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            stateListDrawable.addState(StateSet.WILD_CARD, unSelectedDrawable);
            iv.setImageDrawable(stateListDrawable);

        }
    }

}
