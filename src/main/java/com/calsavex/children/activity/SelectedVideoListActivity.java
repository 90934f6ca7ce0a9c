/*
 * Shows featured videos in a three-column pull-to-refresh grid backed by SelectedVideoAdapter. One
 * GetChosenContentTask, built on the first getListData call, serves both header refresh and
 * load-more; only the request's start offset differs between them. Its completion callbacks post
 * to the UI thread to toggle the empty view and the list's has-more flag. The most recently
 * created instance is kept in a static field so other classes can reach it.
 */
package com.calsavex.children.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.SelectedVideoAdapter;
import com.calsavex.children.decoration.GridSpacingItemDecoration;
import com.calsavex.children.model.ChosenContentModel;
import com.calsavex.children.task.GetChosenContentTask;
import com.obtazo.library.interfaces.LoadMoreable;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnLoadMoreListener;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.recycler.RefreshRecyclerView;

import java.util.ArrayList;

public class SelectedVideoListActivity extends ChildrenBaseActivity {
    private SelectedVideoAdapter selectedVideoAdapter;
    private boolean isReSelectSelectedVideo;
    private RefreshRecyclerView refreshRecyclerView;
    public final static  int RESELECT = 66;
    /**
     * Assigned in onCreate to each new instance.
     */
    public static SelectedVideoListActivity selectedVideoListActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedVideoListActivity = this;
        setContentView(R.layout.activity_selected_video_list);

        setTitle(Util.getString(R.string.featured_video));
        // The caller must supply the isReSelectSelectVideo extra; it is unboxed to a boolean and
        // handed to the adapter.
        isReSelectSelectedVideo = (Boolean) getIntent().getSerializableExtra("isReSelectSelectVideo");

        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.selected_recycler);
        selectedVideoAdapter = new SelectedVideoAdapter(isReSelectSelectedVideo,this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
        refreshRecyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);

        // 5 dp converted to pixels, used as the spacing for the three-column grid.
        int dis = DipUtil.getIntDip(5);
        refreshRecyclerView.getRecyclerView().addItemDecoration(new GridSpacingItemDecoration(3, dis, true, 0));
        refreshRecyclerView.getRecyclerView().setAdapter(selectedVideoAdapter);

        refreshRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreable loadMoreable) {
                // Load-more asks for the next page, starting after the items already in the
                // adapter.
                getListData(true);
            }
        });
        refreshRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onHeaderRefresh(Refreshable refreshable) {
                getListData(false);
            }
        });
        initListView();
    }
    GetChosenContentTask getChosenContentTask;
    GetChosenContentTask.GetChosenContentRequest getChosenContentRequest;

    private void initListView(){
        getListData(false);
        emptyView = findViewById(R.id.lay_chosen_video_empty);
        // Until the first result arrives the list is hidden and the empty view shown;
        // onTaskComplete then makes the list visible.
        refreshRecyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void getListData(boolean isLoadMore){
        // The task and its request are built once and reused; later calls only update the request
        // fields before starting it.
        if(getChosenContentTask == null){
            getChosenContentRequest = new GetChosenContentTask.GetChosenContentRequest();
            // The progress indicator is shown only when the task is first created.
            refreshRecyclerView.showProgress();
            getChosenContentTask = new GetChosenContentTask(refreshRecyclerView,
                    getChosenContentRequest, new OnTaskCompleteListener<ArrayList<ChosenContentModel>>() {
                @Override
                public void onTaskComplete(ArrayList<ChosenContentModel> content) {
                    refreshRecyclerView.hideProgress();
                    // Skips the UI update if the activity is already finishing.
                    if (!isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshRecyclerView.setVisibility(View.VISIBLE);

                                // An empty first page turns off load-more and shows the empty
                                // view; a non-empty one hides it and allows paging.
                                if(content.isEmpty()){
                                    refreshRecyclerView.setHasMore(false);
                                    emptyView.setVisibility(View.VISIBLE);
                                }else {
                                    refreshRecyclerView.setHasMore(true);
                                    emptyView.setVisibility(View.GONE);

                                }
                            }
                        });

                    }

                }

                @Override
                public void onTaskFailed(String reason, int errorCode) {


                }

                @Override
                public void onTaskCancel() {
                    // On cancel both the progress indicator and any pending load-more state are
                    // cleared.
                    refreshRecyclerView.hideProgress();
                    refreshRecyclerView.loadMoreComplete();
                }

                @Override
                public void onTaskLoadMoreComplete(ArrayList<ChosenContentModel> content) {
                    refreshRecyclerView.hideProgress();
                    if (!isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshRecyclerView.hideProgress();
                                // A null or empty page ends paging; otherwise the adapter is
                                // refreshed and paging stays on.
                                if (content == null || content.size() == 0) {
                                    refreshRecyclerView.setHasMore(false);
                                } else {
                                    refreshRecyclerView.setHasMore(true);
                                    selectedVideoAdapter.notifyDataSetChanged();
                                }
                                refreshRecyclerView.loadMoreComplete();
                            }
                        });

                    }
                }
            });
        }
        // The request type is set to 2 on every call.
        getChosenContentRequest.type = 2;
        if(isLoadMore){
            // The load-more offset is the number of items already shown, e.g. 30 loaded items
            // request from 30; a refresh starts again at 0.
            getChosenContentRequest.start = selectedVideoAdapter.getList().size();
        }else {
            getChosenContentRequest.start = 0;
        }
        getChosenContentTask.start(isLoadMore);

    }
    private View emptyView;
}
