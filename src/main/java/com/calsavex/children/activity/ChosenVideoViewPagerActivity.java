/*
 * Pages full-screen through a list of chosen videos passed in the launching intent, with the title
 * tracking the current item. Leaving a page stops that page's video, and idle scroll states at
 * either end show a first or last toast. The more button opens a share popup that shares the
 * current item or forwards it to a classroom share screen. The popup can also delete the item
 * after a confirmation dialog. A successful delete removes the item from the list, refreshes the
 * pager, broadcasts a refresh to the list screen, and closes the viewer when nothing is left.
 */
package com.calsavex.children.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.calsavex.children.Fragment.ChosenContentFragment;
import com.calsavex.children.Fragment.ChosenVideoPlayFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.activity.my.ShareToClassroomActivity;
import com.calsavex.children.adapter.VideoViewPagerAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ChosenContentModel;
import com.calsavex.children.task.DeleteChosenContentTask;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.children.widget.NoScrollViewPager;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.ToastUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.util.List;

public class ChosenVideoViewPagerActivity extends ChildrenBaseActivity implements ChosenVideoPlayFragment.OnScreenChangeListener, SharePopupWindow.ShareClickListener {
    private NoScrollViewPager viewPager;
    private VideoViewPagerAdapter adapter;
    public View layTitle;
    private List<ChosenContentModel> list;
    /**
     * Index of the page last shown, used to stop its playback when another page is selected. It is
     * -1 until the first intent is handled.
     */
    private int lastPosition = -1;
    /**
     * Cleared when a drag starts and set by settling or idle. An idle state reached with it still
     * false means a drag ended without the pager moving.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        init();
        // Routing the launch intent through onNewIntent means a later intent rebuilds the adapter
        // and list the same way.
        onNewIntent(getIntent());
    }

    private void init() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        layTitle = findViewById(R.id.titleLay);
        setBtnTitleRightImage(R.drawable.nav_btn_more);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        int position = intent.getIntExtra("position", 0);
        list = (List<ChosenContentModel>) intent.getSerializableExtra("list");
        adapter = new VideoViewPagerAdapter(getFragmentManager(), list);
        adapter.setOnScreenChangeListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && list.size() > 0) {
                            setTitle(list.get(position).collectName);
                            if (lastPosition < list.size()) {
                                ((ChosenVideoPlayFragment) adapter.getItem(lastPosition)).stop();
                                lastPosition = position;
                            }
                            lastPosition = position;
                        }
                    }
                });
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Example with five items on index 4: dragging further gives DRAGGING then IDLE
                // with no SETTLING. The flag is still false and 4 equals 5-1, so the last-item
                // toast shows. A real page change passes through SETTLING and shows no toast.
                switch (arg0) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (viewPager == null) {
                            return;
                        }
                        if (lastPosition == viewPager.getAdapter().getCount() - 1 && !flag) {
                            ToastUtil.showOkToast(getString(R.string.lastted));
                        }
                        if (lastPosition == 0 && !flag) {
                            ToastUtil.showOkToast(getString(R.string.firsted));
                        }
                        flag = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        flag = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        flag = true;
                        break;
                    default:
                        break;
                }
            }

        });
        setTitle(list.get(position).collectName);
        lastPosition = position;
    }

    @Override
    public void onBtnTitleRightClick(View v) {
        super.onBtnTitleRightClick(v);
        // Shares the item at the current pager index, using the logged-in user's nickname as the
        // author.
        share(this, list.get(viewPager.getCurrentItem()).collectCover, Constants.getUser().nickName, list.get(viewPager.getCurrentItem()).collectName, list.get(viewPager.getCurrentItem()).uid);
    }

    SharePopupWindow mSharePopWindow;

    public void share(final Activity activity, String collectCover, String nickName, String shareTitle, String shareId) {
        if (activity == null) {
            return;
        }
        // The popup is created once and reused for later shares.
        if (null == mSharePopWindow) {
            mSharePopWindow = new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share_collection, this);
        }

        UMImage image;
        // TextUtils.isEmpty covers both null and empty covers, which fall back to a bundled
        // default image.
        if (!TextUtils.isEmpty(collectCover)) {
            image = new UMImage(activity, collectCover);
        } else {
            image = new UMImage(activity, R.drawable.icon_share_default);
        }
        String description = SharePopupWindow.getCompositionShareRandomTitle();
        // Wraps the item name in CJK double angle brackets and appends the nickname, so "Dance" by
        // "Amy" becomes 《Dance》@Amy.
        String title = "\u300a" + shareTitle + "\u300b@" + nickName;
        String url = Constants.SHARE_URL_VIDEO + shareId + "&targetType=1002";
        mSharePopWindow.showShareView(url, description + " - " + title,
                image, description, title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the UMeng share SDK so platform share callbacks can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {

        list = null;

        super.finish();
    }

    DeleteChosenContentTask.DeleteChosenContentRequest deleteChosenContentRequest;
    DeleteChosenContentTask deleteChosenContentTask;

    /**
     * The task, request and listener are built once. Each call rewrites the request's type and uid
     * and records deleteIndex from the current page before starting. The success callback removes
     * whatever index was recorded at that time.
     */
    private void deleteSelectedContent(int type) {
        if (deleteChosenContentTask == null) {
            deleteChosenContentRequest = new DeleteChosenContentTask.DeleteChosenContentRequest();
            deleteChosenContentTask = new DeleteChosenContentTask(
                    ChosenVideoViewPagerActivity.this.getActivity(),
                    deleteChosenContentRequest, new OnTaskCompleteListener<Boolean>() {
                @Override
                public void onTaskComplete(Boolean data) {
                    if (!isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bounds check keeps a stale or unset deleteIndex from
                                // removing the wrong entry or throwing.
                                if (deleteIndex > -1 && deleteIndex < list.size())
                                    list.remove(deleteIndex);
                                ToastUtil.showOkToast(Util.getString(R.string.delete_success));
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // When the last item is deleted the viewer closes with the finish
                                // animation, since the pager has nothing left to show.
                                if (list.size() == 0) {
                                    setHasFinishAnimation(true);
                                    finish();
                                }
                                // Tells the chosen-content list screen to reload after the delete.
                                sendBroadcast(new Intent(ChosenContentFragment.DELETE_REFRESH_ACTION));
                            }
                        });
                    }
                }

                @Override
                public void onTaskCancel() {
                }

                @Override
                public void onTaskFailed(
                        String message, int reqType) {
                }

                @Override
                public void onTaskLoadMoreComplete(Boolean data) {

                }
            });
        }
        deleteChosenContentRequest.type = type;
        deleteChosenContentRequest.uid = list.get(viewPager.getCurrentItem()).uid;
        deleteIndex = viewPager.getCurrentItem();
        deleteChosenContentTask.needToast = true;
        deleteChosenContentTask.start();
    }

    private int deleteIndex = -1;

    // 屏幕全屏
    @Override
    public void onScreenChange(boolean isNotFullScreen) {
        if (isNotFullScreen) {
            setFullScreen(false);
            layTitle.setVisibility(View.VISIBLE);
            viewPager.setEnableScroll(true);
        } else {
            setFullScreen(true);
            layTitle.setVisibility(View.GONE);
            viewPager.setEnableScroll(false);
        }
    }

    @Override
    public void clickShareClass() {
        // Forwards the current item's cover and video URL as extras to the classroom share screen.
        Intent intent = new Intent(ChosenVideoViewPagerActivity.this, ShareToClassroomActivity.class);
        intent.putExtra("PARAM_VIDEO_COVER", list.get(viewPager.getCurrentItem()).collectCover);
        intent.putExtra("PARAM_VIDEO_PATH", list.get(viewPager.getCurrentItem()).collectUrl);
        startActivity(intent);
    }

    @Override
    public void clickDelete() {
        // Only the confirm button triggers a delete, with type 2. Cancel has a null listener and
        // just dismisses the dialog.
        BaseDialog.getDialog(getActivity(),
                Util.getString(R.string.delete_video),
                Util.getString(R.string.are_you_sure_delete_video),
                Util.getString(R.string.cancel),
                null,
                Util.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedContent(2);
                    }
                }).show();
    }

    @Override
    public void clickCollection() {

    }

    @Override
    public void clickSave() {

    }

    @Override
    public void clickLock() {

    }

    @Override
    public void clickCancelHomeWork() {

    }
}
