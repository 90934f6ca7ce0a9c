/*
 * Base screen for a feed item's detail page. It combines a refreshable list with a header, a
 * bottom bar, a video player sized 16:9 to the screen width, a report dialog and share popups.
 * onCreate builds the parts in a fixed order: list and adapter, then header and bottom bar, then
 * the subclass's bundle data, then the video controller. Subclasses supply each part through the
 * abstract hooks. The video controller's portrait or full-screen state decides back navigation,
 * list touch handling, and whether the bottom bar and feedback icon show. Reporting chains two
 * tasks: a DNS lookup fills otherInfo, then report() sends a JSON payload built from the report
 * fields.
 */
package com.calsavex.children.activity.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.BaseVideoController;
import com.calsavex.children.activity.controller.DynamicVideoController;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.activity.login.LoginActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dialog.CoursewareControllerDialog;
import com.calsavex.children.dialog.ReportDialog;
import com.calsavex.children.task.GetDnsTask;
import com.calsavex.children.task.SendReportTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.ReFreshListView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callbacks of the share popup, video errors, the report dialog, courseware
 * feedback and video screen changes, so those components report back to this activity.
 */
public abstract class AbsDynamicActivity extends ChildrenBaseActivity implements SharePopupWindow.ShareCompleteListener, BaseVideoController.VideoErrorListener, ReportDialog.onReportItemClickListener, CoursewareControllerDialog.OnFeedBackClickListener, DynamicVideoController.OnVideoScreenChange {

    private static final String TAG = "AbsDynamicActivity";
    protected Uri videoUri;
    protected String videoCover;

    protected ImageView iv_back;
    protected ImageView iv_btn_menu;
    protected ImageView ivFeedBack;

    protected LayoutInflater inflater;
    public ReFreshListView refreshListView;

    View emptyView;
    private LinearLayout infoHeadView;
    protected FrameLayout layoutBottom;
    //视频
    DynamicVideoController videoController;
    //分享
    SharePopupWindow mSharePopWindow;

    /**
     * Code of the report item the user picked; set in onItemClick and sent as the top-level
     * "code".
     */
    protected String feedCode;
    /**
     * Result of the DNS lookup task, or an empty string when that task fails; passed to
     * SendReportRequest alongside the JSON.
     */
    protected String otherInfo;
    protected String reportError; //错误类型
    protected String reportTitle;
    /**
     * reportType, reportUid and reportUrl are sent as info.type, info.uid and info.url but are not
     * assigned in this class.
     */
    protected String reportType;
    protected String reportUid;
    protected String reportUrl;

    /**
     * Called first in initListView, before the empty view is attached; it should give
     * refreshListView its adapter.
     */
    protected abstract void setListViewAdapter();

    /**
     * The returned view is cast to LinearLayout and added as a list header, so it must be a
     * LinearLayout.
     */
    protected abstract ViewGroup initHeadView();

    /**
     * Called on every onStart, so the list reloads each time the screen becomes visible again.
     */
    protected abstract void loadListData();

    /**
     * Receives the layout_bottom container after the header is added.
     */
    protected abstract void initBottomView(FrameLayout layoutBottom);

    /**
     * Runs after list, header and bottom bar exist but before initVideo, so videoController is
     * still null here.
     */
    protected abstract void handBundleData();

    /**
     * Returning null leaves the list without an empty view.
     */
    protected abstract View getEmptyView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNeedGestureDetector(false);
        // The no-title feature must be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
        setContentView(R.layout.activity_class_dynamic);
        inflater = LayoutInflater.from(this);

        // Without a user, login opens and finish() is requested, but finish only schedules
        // closing, so the setup below still runs.
        if (Constants.getUser() == null) {
            setHasFinishAnimation(true);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a video this closes the page. In normal portrait mode it also closes. In
                // landscape or full portrait, toback() on the controller handles the press
                // instead.
                if (videoController == null){
                    finish();
                }else {
                    if (videoController.isScreenPortrait()&&!videoController.isScreenPortFull()) {
                        finish();
                    }else {
                        videoController.toback();
                    }
                }
            }
        });
        iv_btn_menu = (ImageView) findViewById(R.id.iv_btn_menu);
        ivFeedBack = (ImageView) findViewById(R.id.iv_feed_back);
        setFeedBackVisible(true);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDialog reportDialog = new ReportDialog(AbsDynamicActivity.this);
                reportDialog.setOnReportItemClickListener(AbsDynamicActivity.this);
                reportDialog.show();
            }
        });

        initListView();
        initAnotherView();
        handBundleData();
        initVideo();
    }

    @Override
    public void onBackPressed() {
        // Same decision as the back icon, but with no video the default back handling runs.
        if (videoController==null){
            super.onBackPressed();
        }else {
            if (videoController.isScreenPortrait()&&!videoController.isScreenPortFull()) {
                this.finish();
            }else {
                videoController.toback();
            }
        }
    }

    private void initVideo() {
        videoController = (DynamicVideoController) findViewById(R.id.lay_dynamic_video);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoController.getLayoutParams();
        // Height is 9/16 of the screen width with integer division, e.g. 1080 * 9 / 16 = 607. The
        // cast requires the player's parent to be a RelativeLayout.
        params.height = DipUtil.getScreenWidth() * 9 / 16;
        videoController.requestLayout();
        videoController.initController(this);
        videoController.hideController();
        videoController.setErrorListener(this);
        videoController.setOnVideoScreenChange(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        loadListData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != videoController) {
            videoController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != videoController) {
            videoController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != videoController) {
            Log.d(TAG, "onDestroy: ");
            // finish() also destroys and nulls the controller, so whichever runs first releases it
            // and the null check stops a second destory() call.
            videoController.destory();
            videoController = null;
        }
        super.onDestroy();
    }

    /**
     * Dereferences videoController without a check, so it must only be called after initVideo in
     * onCreate and before finish().
     */
    public void setVideoCover(String videoCover) {
        videoController.setCover(videoCover);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != videoController) {
            // After the controller updates its orientation, portrait leaves full screen and shows
            // the feedback icon and bottom bar, while landscape goes full screen and hides both.
            videoController.changeOrientation();
            if(videoController.isScreenPortrait()) {
                setFullScreen(false);
                setFeedBackVisible(true);
                layoutBottom.setVisibility(View.VISIBLE);
            }
            else {
                setFullScreen(true);
                setFeedBackVisible(false);
                layoutBottom.setVisibility(View.GONE);
            }
        }
    }

    public void setFeedBackVisible(boolean visible){
        // A PersonDynamicActivity hides the feedback icon whatever value is passed.
        if (this instanceof PersonDynamicActivity){
            ivFeedBack.setVisibility(View.GONE);
            return;
        }
        if(visible){
            ivFeedBack.setVisibility(View.VISIBLE);
        }
        else{
            ivFeedBack.setVisibility(View.GONE);
        }
    }

    private void initAnotherView() {
        infoHeadView = (LinearLayout) initHeadView();
        refreshListView.addHeaderView(infoHeadView);

        layoutBottom = (FrameLayout) findViewById(R.id.layout_bottom);
        initBottomView(layoutBottom);
    }

    private void initListView() {
        refreshListView = (ReFreshListView) findViewById(R.id.refresh_listview);
        setListViewAdapter();
        emptyView = getEmptyView();
        if (null != emptyView) {
            refreshListView.setEmptyView(emptyView);
        }

        // Returning true consumes the touch, so the list only reacts to touches while a controller
        // exists and is in portrait. The check runs at touch time, not here, where the controller
        // is still null.
        refreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return videoController == null  || !videoController.isScreenPortrait();
            }
        });
    }

    @Override
    public void onProjectionClick() {

    }

    public void shareCourseWare(Activity activity, String coverUrl,String courseWareId,String playerId,String userName) {
        if (activity == null) return;
        // Created once, using the first activity passed in, then reused by both share methods.
        if (mSharePopWindow == null) {
            mSharePopWindow = new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share);
        }
        UMImage image;
        if (!TextUtils.isEmpty(coverUrl)) {
            try {
                coverUrl = URLEncoder.encode(coverUrl, "utf-8");
                coverUrl = coverUrl.replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");
                coverUrl = coverUrl.replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            image = new UMImage(activity, coverUrl);
        }else {
            image = new UMImage(activity, R.drawable.icon_share_default);
        }

        String title = Util.getString(R.string.good_teacher);
        String desc = "@" + userName;

        // Link is the courseware share base plus the id and "&playerId=", and the text reads
        // "<good_teacher> - @<userName>". Unlike shareVideo, no completion listener is set here.
        mSharePopWindow.showShareView(Constants.SHARE_URL_COURSEWARE + courseWareId + "&playerId="+playerId, title + " - " + desc, image, title, desc);
    }

    public void shareVideo(Activity activity, String imageUrl, String title, String videoId, String targetType, String name) {
        if (activity == null) return;
        if (mSharePopWindow == null) {
            mSharePopWindow = new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share);
        }
        // Completion goes to shareComplete, which does nothing.
        mSharePopWindow.setCompleteListener(this);
        UMImage image;
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                imageUrl = URLEncoder.encode(imageUrl, "utf-8");
                imageUrl = imageUrl.replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");
                imageUrl = imageUrl.replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            image = new UMImage(activity, imageUrl);
        } else {
            image = new UMImage(activity, R.drawable.icon_share_default);
        }
        String descrips = "";
        String shareTitle = "";
        if(targetType != null && targetType.equals("1007")){
            shareTitle = Util.getString(R.string.posted_a_new_update);
            descrips = Util.getString(R.string.click_to_view);

        }else{
            shareTitle = Util.getString(R.string.posted_a_new_update);
            descrips = Util.getString(R.string.click_to_view);

        }


        // Link is the video share base plus the video id and "&targetType=". Title and description
        // are the same for every targetType.
        mSharePopWindow.showShareView(Constants.SHARE_URL_VIDEO + videoId+"&targetType="+targetType, shareTitle + " - " + descrips, image, shareTitle, descrips);

    }

    @Override
    public void shareComplete() {
    }

    /**
     * Releases the player as soon as closing is requested, before the exit animation, rather than
     * waiting for onDestroy.
     */
    public void finish() {
        if (null != videoController) {
            Log.d(TAG, "onDestroy: ");
            videoController.destory();
            videoController = null;
        }
        super.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share SDK can finish flows that returned from another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //视频报错回调
    @Override
    public void onVideoError(int what, String extra) {
        // Keeps only the latest error as "what-extra", e.g. what 1 with extra "timeout" gives
        // "1-timeout"; it is sent later as info.error.
        reportError = what + "-" +extra;
    }

    //举报对话框监听
    @Override
    public void onItemClick(final String code, String title) {
        // Both report entry points lead here: the chosen item's code and title are stored, then
        // the DNS and report tasks run.
        feedCode = code;
        reportTitle = title;
        doReportTask();
    }

    public void doReportTask(){
        GetDnsTask.GetDnsRequest request = new GetDnsTask.GetDnsRequest();
        // Success and failure both go on to report(); a failure just sends an empty otherInfo. A
        // cancelled lookup sends nothing.
        GetDnsTask getDnsTask = new GetDnsTask(this, request, new OnTaskCompleteListener<String>() {
            @Override
            public void onTaskComplete(String data) {
                otherInfo = data;
                report();
            }

            @Override
            public void onTaskLoadMoreComplete(String data) {

            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskFailed(String message, int code) {
                otherInfo = "";
                report();
            }
        });
        getDnsTask.start();
    }
    public void report(){
        // Builds {"code": feedCode, "info": {"title", "uid", "type", "url", "error"}}. In
        // org.json, putting a null value removes the key, so unset fields are left out.
        JSONObject info = new JSONObject();
        try {
            info.put("code",feedCode);

            JSONObject infoObj = new JSONObject();

            infoObj.put("title",reportTitle);
            infoObj.put("uid",reportUid);
            infoObj.put("type",reportType);
            infoObj.put("url",reportUrl);
            infoObj.put("error",reportError);

            info.put("info",infoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SendReportTask.SendReportRequest request = new SendReportTask.SendReportRequest(info.toString(), otherInfo);
        SendReportTask sendReportTask = new SendReportTask(this, request, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean data) {

                // Only success shows the thank-you toast; failure and cancel are silent.
                ToastUtil.showErrorToast(Util.getString(R.string.thank_feedback));
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean data) {

            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskFailed(String message, int code) {

            }
        });
        sendReportTask.start();
    }

    @Override
    public void onFeedBackClick() {
        // Opens the same report dialog as the feedback icon.
        ReportDialog reportDialog = new ReportDialog(this);
        reportDialog.setOnReportItemClickListener(this);
        reportDialog.show();
    }

    @Override
    public void onChanged() {
        // The bottom bar shows only when the player is in normal portrait mode, matching the check
        // in onConfigurationChanged.
        if(videoController.isScreenPortFull() || videoController.isLandSpace()){
            layoutBottom.setVisibility(View.GONE);
        }
        else{
            layoutBottom.setVisibility(View.VISIBLE);
        }
    }
}
