/*
 * Pages through a list of chosen-content images passed in the intent, and offers share,
 * share-to-classroom and delete actions from a popup. onNewIntent rebuilds the adapter from the
 * "list" and "position" extras, keeps the title in step with the current page, and shows a toast
 * when the user drags against the first or last page. The list, adapter and pager are shared by
 * every action, and the actions always work on the pager's current item. A delete records the
 * current index before it starts, and the completion callback uses that index to remove the item
 * and refresh or close the screen.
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
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.activity.my.ShareToClassroomActivity;
import com.calsavex.children.adapter.ImageFilePagerAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ChosenContentModel;
import com.calsavex.children.task.DeleteChosenContentTask;
import com.calsavex.children.view.BaseDialog;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.ToastUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.util.List;

public class ImageViewPagerActivity extends ChildrenBaseActivity implements SharePopupWindow.ShareClickListener {

    private ViewPager viewPager;
    private ImageFilePagerAdapter adapter;
    private List<ChosenContentModel> list;
    private int deleteIndex;
    /**
     * Index of the last page selected, -1 until the first onPageSelected; the edge toasts compare
     * against it.
     */
    int lastPosition = -1;
    /**
     * False while a drag is in progress and true after settling or going idle. An edge toast can
     * only appear when the pager goes straight from dragging to idle without settling, which is
     * what a drag against the first or last page does.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        init();
        // The first launch and later relaunches go through the same setup path.
        onNewIntent(getIntent());
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        setBtnTitleRightImage(R.drawable.nav_btn_more);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int position = intent.getIntExtra("position", 0);
        // The list may be null when the extra is missing; the title code checks for null and
        // empty.
        list = (List<ChosenContentModel>) intent.getSerializableExtra("list");

        // A new adapter is built each time, so a relaunch replaces the shown content completely.
        viewPager.setAdapter(adapter = new ImageFilePagerAdapter(list));
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The final position is captured, and the title and lastPosition are updated
                // together on the UI thread.
                ImageViewPagerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && !list.isEmpty()) {
                            setTitle(list.get(position).collectName);
                            lastPosition = position;
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (viewPager == null) return;
                        // With 5 items the last index is 4, so settling on index 4 by a drag that
                        // did not settle gives the "last" toast; a single-item list can show both
                        // toasts.
                        if (lastPosition == viewPager.getAdapter().getCount() - 1 && !flag) {
                            ToastUtil.showOkToast(Util.getString(R.string.lastted));
                        }
                        if (lastPosition == 0 && !flag) {
                            ToastUtil.showOkToast(Util.getString(R.string.firsted));
                        }
                        flag = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        flag = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        flag = true;
                        break;
                }
            }
        });
        // The starting page's title is set here directly, with the same null and empty guard as
        // the listener.
        if (list != null && !list.isEmpty())
            setTitle(list.get(position).collectName);
    }

    @Override
    public void onBtnTitleRightClick(View v) {
        super.onBtnTitleRightClick(v);
        // The current item's collectUrl becomes the share icon, the logged-in user's nickname the
        // title, and the item's uid the id.
        share(this, list.get(viewPager.getCurrentItem()).collectUrl, Constants.getUser().nickName, list.get(viewPager.getCurrentItem()).uid);
    }

    public void share(Activity context, String iconUrl, String title, String sharedId) {
        if (context == null) return;
        // The popup is created once and then reused, with this activity as its click listener.
        if (mSharePopWindow == null) {
            mSharePopWindow = new SharePopupWindow(context, SharePopupWindow.ShareType.child_share_collection, this);
        }
        // An empty URL falls back to the bundled default share icon.
        UMImage shareIcon = !TextUtils.isEmpty(iconUrl) ? new UMImage(context, iconUrl) : new UMImage(context, R.drawable.icon_share_default);
        mSharePopWindow.showShareView(shareIcon);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so the share SDK can finish the flows it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // The list is cleared on finish; page callbacks that still arrive see null and skip their
        // updates.
        list = null;
        super.finish();
    }

    SharePopupWindow mSharePopWindow;

    @Override
    public void clickCancelHomeWork() {

    }

    DeleteChosenContentTask deleteChosenContentTask;
    DeleteChosenContentTask.DeleteChosenContentRequest deleteChosenContentRequest;

    /**
     * The task and request are created on the first delete and reused after that, so each call
     * only overwrites the request fields. On success the recorded index is removed, the screen
     * closes when nothing is left or the adapter refreshes otherwise, and DELETE_REFRESH_ACTION is
     * broadcast in both cases.
     */
    private void deleteSelectedContent(int isExpression) {
        if (deleteChosenContentTask == null) {
            deleteChosenContentRequest = new DeleteChosenContentTask.DeleteChosenContentRequest();
            deleteChosenContentTask = new DeleteChosenContentTask(getActivity(), deleteChosenContentRequest, new OnTaskCompleteListener<Boolean>() {
                @Override
                public void onTaskComplete(Boolean aBoolean) {
                    if (!isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bounds check skips the removal if the list has shrunk since
                                // the delete started.
                                if (deleteIndex > -1 && deleteIndex < list.size()) {
                                    list.remove(deleteIndex);
                                }
                                ToastUtil.showOkToast(Util.getString(R.string.delete_success));
                                if (list.size() == 0) {
                                    getActivity().finish();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                sendBroadcast(new Intent(ChosenContentFragment.DELETE_REFRESH_ACTION));
                            }
                        });

                    }
                }

                @Override
                public void onTaskLoadMoreComplete(Boolean aBoolean) {

                }

                @Override
                public void onTaskCancel() {

                }

                @Override
                public void onTaskFailed(String s, int i) {

                }
            });
        }

        // The type comes from the caller; clickDelete passes 1.
        deleteChosenContentRequest.type = isExpression;
        deleteChosenContentRequest.uid = adapter.getItem(viewPager.getCurrentItem()).uid;
        // The index is recorded at start, because the user may swipe before the task completes.
        deleteIndex = viewPager.getCurrentItem();
        deleteChosenContentTask.needToast = true;
        deleteChosenContentTask.start();
    }

    @Override
    public void clickShareClass() {
        Intent intent = new Intent(this, ShareToClassroomActivity.class);
        // The current item's URL goes as PARAM_VIDEO_COVER with PARAM_TYPE 1.
        intent.putExtra("PARAM_VIDEO_COVER", list.get(viewPager.getCurrentItem()).collectUrl);
        intent.putExtra("PARAM_TYPE", 1);
        startActivity(intent);
    }

    @Override
    public void clickDelete() { //删除被选中的照片
        // The cancel button has no listener, so only the confirm button starts a delete.
        BaseDialog.getDialog(getActivity(), Util.getString(R.string.delete_picture), Util.getString(R.string.are_you_sure_delete_picture), Util.getString(R.string.cancel), null, Util.getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelectedContent(1);
            }
        }).show();
    }

    /**
     * Collection, lock and save are popup actions this screen does not handle.
     */
    @Override
    public void clickCollection() {

    }

    @Override
    public void clickLock() {

    }

    @Override
    public void clickSave() {

    }

}
