/*
 * Shows a paged, three-column grid of chosen pictures or videos, depending on the PARAM_TYPE
 * argument, and lets the user delete or save the selected items. init binds the views and calls
 * initListView, which starts the first load. getListData builds one GetChosenContentTask on first
 * use and reuses it for both pull-to-refresh (offset 0) and load-more (offset equal to the current
 * list size), and results are applied on the UI thread. Delete sends the selected uids, joined
 * with commas, through a reused DeleteChosenContentTask and then drops those items from the
 * adapter. Save downloads every selected url and registers each finished file with the media
 * store. A broadcast on DELETE_REFRESH_ACTION is registered in onAttach, unregistered in
 * onDestroy, and triggers a debounced reload.
 */
package com.calsavex.children.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.adapter.ChosenContentAdapter;
import com.calsavex.children.decoration.GridSpacingItemDecoration;
import com.calsavex.children.model.ChosenContentModel;
import com.calsavex.children.task.DeleteChosenContentTask;
import com.calsavex.children.task.GetChosenContentTask;
import com.calsavex.children.utils.AlbumNotifyHelper;
import com.calsavex.children.view.BaseDialog;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.interfaces.LoadMoreable;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnLoadMoreListener;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.FileDownLoadManager;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.recycler.RefreshRecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * 作用:精选里面的内容页，包括图片，视频
 */

public class ChosenContentFragment extends AbsFragment implements View.OnClickListener {

    /**
     * Argument key read in init. Its int value should be TYPE_PIC or TYPE_VIDEO, because every
     * check here tests type == TYPE_PIC and sends any other value down the video branch.
     */
    public static final String PARAM_TYPE = "PARAM_TYPE";
    public static final int TYPE_PIC = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Holds TYPE_PIC only until init overwrites it from the arguments. If the key is absent,
     * Bundle.getInt returns 0, which takes the video branches.
     */
    private int type = TYPE_PIC;

    private RefreshRecyclerView gridView;

    ChosenContentAdapter chosenContentAdapter = new ChosenContentAdapter();

    /**
     * Progress counters for a save run. downLoadFiles resets both, totalCount to the number
     * selected and curCount to 0, and the observer raises curCount per finished file until the two
     * match.
     */
    private int totalCount = 0;
    private int curCount = 0;
    /**
     * Created on the first save and reused for every later download, so one observer serves all
     * files of all runs.
     */
    FileDownLoadManager.DownloadObserver downloadObserver;
    /**
     * Created lazily on the first finished video and reused to read each video's duration and
     * size.
     */
    MediaMetadataRetriever mmr;

    View line;
    LinearLayout lay_tools;
    TextView tvDelete, tvSave;

    /**
     * Empty-state views. The data callbacks show at most one of them, picked by type.
     */
    View videoEmptyView, imageEmptyView;

    /**
     * Action that makes this grid reload. The receiver registered in onAttach listens for it.
     */
    public static String DELETE_REFRESH_ACTION = "com.calsavex.action.delete_refresh";
    private MyRefreshBroadcast myReceiver;

    public void onSelect() {
        super.onSelect();
    }


    @Override
    protected int getViewId() {
        return R.layout.child_fragment_chosen_content;
    }

    @Override
    protected void init() {
        // The fragment must be created with an arguments bundle, since getInt is called on it
        // directly.
        type = getArguments().getInt(PARAM_TYPE);

        gridView = (RefreshRecyclerView) findViewById(R.id.gridView);

        line = findViewById(R.id.line);
        lay_tools = (LinearLayout) findViewById(R.id.lay_tools);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvSave = (TextView) findViewById(R.id.tv_save);
        videoEmptyView = findViewById(R.id.lay_chosen_video_empty);
        imageEmptyView = findViewById(R.id.lay_chosen_image_empty);

        tvDelete.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // Runs last because it starts the first load, whose callbacks touch the views bound above.
        initListView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //监听广播
        myReceiver = new MyRefreshBroadcast();
        // Registered on the activity, so it must be unregistered on the same activity; onDestroy
        // does this.
        activity.registerReceiver(myReceiver, new IntentFilter(DELETE_REFRESH_ACTION));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The flag switches the adapter's selection mode and shows or hides the divider and the
     * delete/save toolbar together.
     */
    public void setSelecting(boolean isAdmin) {
        chosenContentAdapter.setSelecting(isAdmin);
        line.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        lay_tools.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
    }

    private void initListView() {
        // Both the decoration and the layout manager use 3 columns, so the 5 dp spacing lines up
        // with the grid's columns.
        int spacing = DipUtil.getIntDip(5);
        gridView.getRecyclerView().addItemDecoration(new GridSpacingItemDecoration(3, spacing, true, 0));

        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridView.getRecyclerView().setLayoutManager(linearLayoutManager);

        // Load-more appends the next page; pull-to-refresh, below, reloads from offset 0.
        gridView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreable loadMoreable) {
                getListData(true);
            }
        });

        gridView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onHeaderRefresh(Refreshable refreshable) {
                getListData(false);
            }
        });

        // The adapter learns the media type before it is attached, and the first page is then
        // requested.
        chosenContentAdapter.setType(type);
        gridView.getRecyclerView().setAdapter(chosenContentAdapter);
        getListData(false);
    }


    /**
     * Public hook for outer code to reload from the first page.
     */
    public void syncCompleted() {
        getListData(false);
    }

    /**
     * Both are built once, on the first getListData call. Later calls only rewrite type and start
     * on the same request before starting the task again.
     */
    GetChosenContentTask.GetChosenContentRequest getChosenContentRequest;
    GetChosenContentTask getChosenContentTask;
    private void getListData(boolean append) {
        if (getChosenContentTask == null) {
            getChosenContentRequest = new GetChosenContentTask.GetChosenContentRequest();
            getChosenContentTask = new GetChosenContentTask(getActivity(), getChosenContentRequest, new OnTaskCompleteListener<ArrayList<ChosenContentModel>>() {
                @Override
                public void onTaskComplete(final ArrayList<ChosenContentModel> contents) {
                    // View updates happen only while isFinishing() is false, and they are posted
                    // to the UI thread.
                    if (!isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For a null or empty page, the grid stays visible, paging stops,
                                // and the empty view matching type is shown.
                                if (contents == null || contents.isEmpty()) {
                                    gridView.setVisibility(View.VISIBLE);
                                    gridView.setHasMore(false);

                                    if (type == TYPE_PIC) {
                                        videoEmptyView.setVisibility(View.GONE);
                                        imageEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        videoEmptyView.setVisibility(View.VISIBLE);
                                        imageEmptyView.setVisibility(View.GONE);
                                    }


                                } else {
                                    // Any non-empty page enables load-more, even a short one.
                                    // Paging only stops when a later append returns nothing.
                                    gridView.setHasMore(true);

                                    videoEmptyView.setVisibility(View.GONE);
                                    imageEmptyView.setVisibility(View.GONE);
                                }

                                // Replaces the whole list, so a refresh discards pages appended
                                // earlier.
                                chosenContentAdapter.setList(contents);

                                gridView.refreshComplete();
                            }
                        });
                    }
                }

                @Override
                public void onTaskLoadMoreComplete(final ArrayList<ChosenContentModel> contents) {
                    if (!isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty append ends paging. Otherwise the items are appended
                                // after the existing ones and the grid is redrawn.
                                if (contents == null || contents.size() == 0) {
                                    gridView.setHasMore(false);
                                } else {
                                    gridView.setHasMore(true);
                                    chosenContentAdapter.addAll(contents);
                                    chosenContentAdapter.notifyDataSetChanged();
                                }
                                gridView.loadMoreComplete();
                            }
                        });
                    }
                }

                @Override
                public void onTaskCancel() {
                    // Only the load-more indicator is closed here.
                    gridView.loadMoreComplete();
                }

                @Override
                public void onTaskFailed(String retMsg, int retCode) {

                }
            });
        }

        // Offsets come from the adapter size. For example, with 30 items shown, load-more requests
        // start 30, while a refresh always requests start 0. The append flag is passed on to the
        // task's start call.
        getChosenContentRequest.type = type;
        if (append) {
            getChosenContentRequest.start = chosenContentAdapter.getList().size();
        } else {
            getChosenContentRequest.start = 0;
        }
        getChosenContentTask.start(append);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delete:
                // With nothing selected, delete only shows a toast that names the media kind.
                if (chosenContentAdapter.getSelectedModels().isEmpty()) {
                    ToastUtil.showOkToast(Util.getString(R.string.please_choose_delete) + (type == TYPE_PIC ? Util.getString(R.string.picture) : Util.getString(R.string.video)));
                    return;
                }

                // Confirmation dialog. Its message joins the delete label, the media kind, the
                // confirm text, the selected count and a unit string. Deletion runs only from the
                // confirm button's listener; the cancel button has no listener.
                BaseDialog.getDialog(getActivity(), Util.getString(R.string.delete) + (type == TYPE_PIC ? Util.getString(R.string.picture) : Util.getString(R.string.video)),
                        Util.getString(R.string.delete) + (type == TYPE_PIC ? Util.getString(R.string.picture) : Util.getString(R.string.video)) + Util.getString(R.string.are_you_sure_delete_2)
                                + chosenContentAdapter.getSelectedModels().size() + (type == TYPE_PIC ? Util.getString(R.string.zhang_picture) : Util.getString(R.string.zhang_video)),
                        Util.getString(R.string.cancel), null, Util.getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Builds a comma-separated uid list, so uids 7 and 9 become "7,9".
                                // The emptiness guard keeps deleteCharAt from being called with
                                // index -1 on an empty buffer.
                                StringBuffer strUid = new StringBuffer();
                                for (ChosenContentModel models : chosenContentAdapter.getSelectedModels()) {
                                    strUid.append(models.uid).append(",");
                                }
                                if (!chosenContentAdapter.getSelectedModels().isEmpty()) {
                                    strUid.deleteCharAt(strUid.length() - 1);
                                }
                                deleteSelectedContent(strUid.toString());
                            }
                        }).show();
                break;
            case R.id.tv_save:
                // Save passes the current selection; downLoadFiles itself handles an empty
                // selection.
                downLoadFiles(chosenContentAdapter.getSelectedModels());
                break;
        }
    }

    /**
     * Same build-once-and-reuse pattern as the list task.
     */
    DeleteChosenContentTask.DeleteChosenContentRequest deleteChosenContentRequest;
    DeleteChosenContentTask deleteChosenContentTask;
    private void deleteSelectedContent(String uid) {
        if (deleteChosenContentTask == null) {
            deleteChosenContentRequest = new DeleteChosenContentTask.DeleteChosenContentRequest();

            deleteChosenContentTask = new DeleteChosenContentTask(getActivity(), deleteChosenContentRequest, new OnTaskCompleteListener<Boolean>() {
                @Override
                public void onTaskComplete(Boolean data) {
                    if (!isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success, the selected models are removed from the adapter's
                                // own list, which is then set back and redrawn in selection mode.
                                ArrayList<ChosenContentModel> contents = chosenContentAdapter.getList();
                                contents.removeAll(chosenContentAdapter.getSelectedModels());

                                chosenContentAdapter.setList(contents);
                                chosenContentAdapter.setSelecting(true);

                                // Shows the matching empty view only when the deletion emptied the
                                // list; the paging state is left as it was.
                                if (contents.isEmpty()) {
                                    if (type == TYPE_PIC) {
                                        videoEmptyView.setVisibility(View.GONE);
                                        imageEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        videoEmptyView.setVisibility(View.VISIBLE);
                                        imageEmptyView.setVisibility(View.GONE);
                                    }
                                }

                                ToastUtil.showOkToast(Util.getString(R.string.delete_success));
                            }
                        });
                    }
                }

                @Override
                public void onTaskLoadMoreComplete(Boolean data) {

                }

                @Override
                public void onTaskCancel() {
                }

                @Override
                public void onTaskFailed(String retMsg, int retCode) {
                }
            });
        }

        // The reused request is rewritten before every start, so each delete carries the current
        // type and uid list.
        deleteChosenContentRequest.type = type;
        deleteChosenContentRequest.uid = uid;
        deleteChosenContentTask.needToast = true;
        deleteChosenContentTask.start();
    }

    /**
     * Saves every selected item to the device. The counters are reset first, and an empty
     * selection or missing network stops the run with a toast before any download begins.
     */
    public void downLoadFiles(final ArrayList<ChosenContentModel> chosenContentModels) {
        totalCount = chosenContentModels.size();
        curCount = 0;
        if (totalCount == 0) {
            ToastUtil.showOkToast(Util.getString(R.string.please_choose_need_download) + (type == TYPE_PIC ? Util.getString(R.string.picture) : Util.getString(R.string.video)));
            return;
        }
        if (!HttpManger.isNetworkAvailable()) {
            ToastUtil.showErrorToast(Util.getString(R.string.not_can_connect_net));
            return;
        }

        // Built once. It reads the type field when each download finishes, not when the observer
        // was created.
        if (downloadObserver == null) {
            downloadObserver = new FileDownLoadManager.DownloadObserver() {
                @Override
                public void onDownloadFinish(String url, File file) {
                    // Each finished file gets a media-scanner broadcast on its parent directory.
                    // It is then inserted into the media store as an image or as a video with
                    // metadata.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        //通知系统刷新图库
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(file.getParentFile());
                        intent.setData(uri);
                        getActivity().sendBroadcast(intent);

                        if (type == TYPE_PIC) {
                            AlbumNotifyHelper.insertImageToMediaStore(getActivity(), file.getPath(), System.currentTimeMillis());
                        } else {
                            if (mmr == null) {
                                mmr = new MediaMetadataRetriever();
                            }
                            mmr.setDataSource(getActivity(), Uri.fromFile(file));
                            // MediaMetadataRetriever returns these values as strings, or null when
                            // missing. Null becomes 0; for example, a duration of "12345" becomes
                            // 12345 ms.
                            String d = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), w = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), h = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            long duration = d == null ? 0 : Long.parseLong(d);
                            int width = w == null ? 0 : Integer.parseInt(w);
                            int height = h == null ? 0 : Integer.parseInt(h);
                            AlbumNotifyHelper.insertVideoToMediaStore(getActivity(), file.getPath(), System.currentTimeMillis(), width, height, duration);
                        }
                        // Only downloads that finish while the activity is alive are counted. With
                        // 3 selected, the success toast appears after the third such finish and
                        // selection mode is refreshed.
                        curCount++;
                        if (totalCount == curCount) {
                            if (!isFinishing()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chosenContentAdapter.setSelecting(true);
                                        ToastUtil.showOkToast(Util.getString(R.string.save_success));
                                    }
                                });
                            }
                        }
                    }
                }
            };
        }

        // Starts one download per model from its collectUrl, and every download reports to the
        // single shared observer.
        for (ChosenContentModel model : chosenContentModels) {
            FileDownLoadManager.download(model.collectUrl, downloadObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped in try because unregisterReceiver throws if the receiver is not registered.
        // Clearing the field stops a second call from unregistering again.
        try {
            if (getActivity()!=null && myReceiver != null) {
                getActivity().unregisterReceiver(myReceiver);
                myReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounces reloads: each broadcast cancels any pending refresh and schedules a new one 500 ms
     * later. Broadcasts at 0 ms and 300 ms therefore give a single reload at about 800 ms.
     */
    public class MyRefreshBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainHandlerUtil.removeCallbacks(refreshRunnable);
            MainHandlerUtil.postDelayed(refreshRunnable, 500);
        }
    }

    /**
     * Posted by the receiver; it reloads the grid from the first page.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            getListData(false);
        }
    };
}
