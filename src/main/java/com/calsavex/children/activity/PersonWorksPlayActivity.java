/*
 * Plays one child's video work full-screen-capable and offers a share/action menu for it. onCreate
 * reads the launch extras in init, then loads either a person-dynamic detail (stored in model) or,
 * for synthetic videos, a curriculum detail (stored in mCurriculumDynamic). Both paths end in
 * initVideo, which hands the file to DynamicVideoController. SharePopupWindow calls back into the
 * click* methods, which start server tasks that update model or mCurriculumDynamic and the cached
 * popup together. Lifecycle and back-press events are forwarded to the controller, and onDestroy
 * releases it along with the blurred background bitmap.
 */
package com.calsavex.children.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.accumulation.imageblurring.app.jni.ImageBlur;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.DynamicVideoController;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.curriculum.CurriculumDynamic;
import com.calsavex.children.model.dynamic.PersonDynamicDetailModel;
import com.calsavex.children.task.chongedu.AddWorkTask;
import com.calsavex.children.task.chongedu.DeleteWorkTask;
import com.calsavex.children.task.chongedu.h5WisdomTree.WisdomTreeShareInfoTask;
import com.calsavex.children.task.classwork.CancelHomeWorkTask;
import com.calsavex.children.task.classwork.SetPrivateTask;
import com.calsavex.children.task.courseware.DeleteExerciseTask;
import com.calsavex.children.task.curriculum.GetCurriculumDynamicDetailTask;
import com.calsavex.children.task.dynamic.GetPersonDynamicDetailTask;
import com.calsavex.children.view.BaseDialog;
import com.obtazo.library.listener.AsyncImageListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.ToastUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Acts as its own SharePopupWindow click and share-complete listener, so menu actions arrive in
 * the click* methods and shareComplete below.
 */
public class PersonWorksPlayActivity extends ChildrenBaseActivity implements SharePopupWindow.ShareClickListener, SharePopupWindow.ShareCompleteListener {
    /**
     * Values of the PARAM_TYPE extra; show() compares against them to pick the popup's ShareType
     * and which flags it receives.
     */
    public static final String TYPE_EXERCISE           = "TYPE_EXERCISE";
    public static final String TYPE_HOMEWORK           = "TYPE_HOMEWORK";
    public static final String TYPE_CURRICULUM_EXERICISE = "TYPE_CURRICULUM_EXERCISE";   //课程课件
    public static final String TYPE_SYNTHETIC_VIDEO      = "TYPE_SYNTHETIC_VIDEO";   //合成视频
    public static final String TYPE_SPRING_ACTIVITY        = "TYPE_SPRING_ACTIVITY"; //春季活动
    /**
     * Intent extra keys read in init; TYPE, URL, TARGET_ID and TARGET_TYPE must all be non-empty
     * or the activity finishes, while IS_SELF defaults to false and COVER may be absent.
     */
    public static final String PARAM_TYPE              = "PARAM_TYPE";
    public static final String PARAM_URL               = "PARAM_URL";
    public static final String PARAM_TARGET_ID         = "PARAM_TARGET_ID";
    public static final String PARAM_TARGET_TYPE       = "PARAM_TARGET_TYPE";
    public static final String PARAM_IS_SELF           = "PARAM_IS_SELF";
    public static final String PARAM_COVER             = "PARAM_COVER";
    private static final String TAG = "AbsDynamicActivity";

    /**
     * Bound in init only when the four required extras are present.
     */
    DynamicVideoController videoController;
    /**
     * Null until GetPersonDynamicDetailTask succeeds; when non-null, show() takes the work-sharing
     * branch rather than the curriculum one.
     */
    public PersonDynamicDetailModel model;
    private String type;
    private String url;
    private String cover;
    private String targetId;
    private String targetType;
    private boolean isSelf;
    private View titleLay;

    private SharePopupWindow mSharePopWindow;

    /**
     * Downloaded cover used as the blurred video background; this activity owns it and recycles it
     * in onDestroy.
     */
    private Bitmap bgBitmap;

    public static final String PARAM_VIDEO_MODEL         = "chosenContentVideo"; //课程课件对象
    /**
     * Filled by startCurriculumVideoTask; when set, addToCollection reads and writes its
     * collect_flag instead of model's collection state.
     */
    public CurriculumDynamic mCurriculumDynamic;
    /**
     * Lets the title's right button open the share menu for a synthetic video even though model
     * stays null on that path.
     */
    private boolean isVideoSynthesis;   //是否是合成视频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_person_works_play);
        needTitleBottomLine = false;

        if (getIntent() == null){
            setHasFinishAnimation(false);
            finish();
        }

        titleLay = findViewById(R.id.titleLay);

        // Must run before the type check below, because type, targetId and targetType are only
        // assigned inside init.
        init();

        // A synthetic video loads curriculum detail by targetId alone; every other type loads
        // person-dynamic detail by targetId and targetType.
        if (TextUtils.equals(TYPE_SYNTHETIC_VIDEO,type)){
            isVideoSynthesis = true;
            startCurriculumVideoTask();
        }else {
            startTask(targetId,targetType);
        }
    }

    /**
     * Copies the extras into fields and binds the video controller; when a required extra is empty
     * it finishes with the finish animation instead.
     */
    private void init() {

        type = getIntent().getStringExtra(PARAM_TYPE);
        url = getIntent().getStringExtra(PARAM_URL);
        targetId = getIntent().getStringExtra(PARAM_TARGET_ID);
        targetType = getIntent().getStringExtra(PARAM_TARGET_TYPE);
        isSelf = getIntent().getBooleanExtra(PARAM_IS_SELF,false);
        cover = getIntent().getStringExtra(PARAM_COVER);

        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(targetType)){
            videoController = (DynamicVideoController) findViewById(R.id.lay_dynamic_video);
            videoController.initController(getActivity());
            // Landscape sharing on the controller is turned off here and again in initVideo after
            // each init.
            videoController.setNeedLandShare(false);
            return;
        }
        setHasFinishAnimation(true);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.btn_back) {
            this.onBackPressed();
        }
    }

    @Override
    public void onBtnTitleRightClick(View v) {
        super.onBtnTitleRightClick(v);
        if(v.getId() == R.id.btn_title_right) {
            // The menu opens only once there is data to describe: a loaded model, or the
            // synthetic-video case.
            if (null != model || isVideoSynthesis) {
                show();
            }
        }
    }

    @Override
    public void clickSave() {
        // Saves from the person-dynamic file path, so it depends on model having been loaded.
        Util.SaveVideoToLocal(model.domain.file_path);
    }

    @Override
    public void clickCollection() {
        addToCollection();
    }

    @Override
    public void clickDelete() {
        // Deletion runs only from the dialog's positive "delete" button; the second button passes
        // a null listener.
        BaseDialog.getDialog(getActivity(), Util.getString(R.string.are_your_sure_delete_works),Util.getString(R.string.delete_after_not_visable),
                Util.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteExercising();
                    }
                },Util.getString(R.string.remind),null).show();
    }

    @Override
    public void clickLock() {
        setLock();
    }

    @Override
    public void clickCancelHomeWork() {
        // Same confirm pattern as clickDelete; setCancelled runs only if the user confirms the
        // withdrawal.
        BaseDialog.getDialog(getActivity(), Util.getString(R.string.are_you_sure_back_work),Util.getString(R.string.after_back_not_see),
                Util.getString(R.string.withdraw), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCancelled();
                    }
                },Util.getString(R.string.remind),null).show();
    }

    @Override
    public void clickShareClass() {

    }

    private void startTask(String targetId, String targetType){
        GetPersonDynamicDetailTask.GetPersonDynamicDetailRequest req = new GetPersonDynamicDetailTask.GetPersonDynamicDetailRequest(targetId,targetType);
        GetPersonDynamicDetailTask task = new GetPersonDynamicDetailTask(this, req, new OnTaskCompleteListener<PersonDynamicDetailModel>() {
            @Override
            public void onTaskComplete(PersonDynamicDetailModel result) {
                // Results arriving after the activity started finishing, or empty results, are
                // dropped so no views are touched.
                if (isFinishing() || result == null)
                    return;
                model = result;
                loadVideoData();
            }

            @Override
            public void onTaskLoadMoreComplete(PersonDynamicDetailModel result) {

            }

            @Override
            public void onTaskFailed(String message, int code) {
                // Failure code 108 shows the "work deleted" message, returns RESULT_OK to the
                // caller and closes the screen; other failure codes get no handling in this
                // listener.
                if (code == 108) {
                    ToastUtil.showErrorToast(Util.getString(R.string.work_has_delete));
                    setHasFinishAnimation(true);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.needToast = true;
        task.start();
    }

    private void startCurriculumVideoTask() {
        GetCurriculumDynamicDetailTask.GetCurriculumDynamicDetailRequest request = new GetCurriculumDynamicDetailTask.GetCurriculumDynamicDetailRequest(targetId);
        GetCurriculumDynamicDetailTask task = new GetCurriculumDynamicDetailTask(this, request, new OnTaskCompleteListener<CurriculumDynamic>() {
            @Override
            public void onTaskComplete(CurriculumDynamic result) {
                if (result != null) {
                    // Plays compFilePath with the cover from the launch intent, then replaces
                    // targetType with the curriculum's own type as a string, so later collect and
                    // share requests use that value.
                    initVideo(cover, result.compFilePath);
                    mCurriculumDynamic = result;
                    targetType = mCurriculumDynamic.targetType+"";
                }
            }

            @Override
            public void onTaskLoadMoreComplete(CurriculumDynamic result) {

            }

            @Override
            public void onTaskFailed(String message, int code) {

            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.start();
    }

    /**
     * Starts the cover download for the background and initialises the player right away, without
     * waiting for the image.
     */
    private void loadVideoData() {
        AsyncImageManager.downLoadAsync(model.domain.front_cover, new AsyncImageListener() {
            @Override
            public void onLoadBegin() {

            }

            @Override
            public boolean onLoadFinish(final ImageView v, final Bitmap bitmap) {
                if (isFinishing())
                    return true;
                if (bitmap != null) {
                    // The bitmap and view are handled in a posted Runnable on the UI thread, and
                    // finishing is checked again because the activity may close before it runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing())
                                return;
                            bgBitmap = bitmap;
                            // ImageBlur is called on bgBitmap with the value 20, and the same
                            // bitmap object is then wrapped as the controller's background.
                            ImageBlur.blurBitMap(bgBitmap, 20);
                            if (videoController != null && bgBitmap != null && !bgBitmap.isRecycled()) {
                                videoController.setBackground(new BitmapDrawable(bgBitmap));
                            }
                        }
                    });
                }
                return false;
            }
        }, null);
        initVideo(model.domain.front_cover, model.domain.file_path);
    }

    /**
     * Builds the popup on the first call and caches it, so the configuration below runs once;
     * later calls only show it again.
     */
    public void show() {
        if (mSharePopWindow == null) {
            SharePopupWindow.ShareType share_type = null;
            if (isSelf) {
                // type cannot be null here, because init finishes the activity when it is empty.
                if (type.equals(TYPE_EXERCISE))
                    share_type = SharePopupWindow.ShareType.child_share_exercise;
                else if (type.equals(TYPE_HOMEWORK))
                    share_type = SharePopupWindow.ShareType.child_share_homework;
                else if (type.equals(TYPE_CURRICULUM_EXERICISE)) {
                    share_type = SharePopupWindow.ShareType.child_share_curriculum_exercise;
                }else if (type.equals(TYPE_SPRING_ACTIVITY)){
                    share_type = SharePopupWindow.ShareType.child_share_spring_activity;
                }else if (type.equals(TYPE_SYNTHETIC_VIDEO)){
                    share_type = SharePopupWindow.ShareType.child_share_synthetic_video;
                }
            } else {
                // Viewers of someone else's work get the generic child_share menu regardless of
                // type.
                share_type = SharePopupWindow.ShareType.child_share;
            }
            mSharePopWindow = new SharePopupWindow(this, share_type, this);
            mSharePopWindow.setCompleteListener(this);
            if (null != model) {
                // Exercises expose collect and delete state, and homework exposes collect, lock
                // and cancelled state; other types set none of these flags.
                if (type.equals(TYPE_EXERCISE)) {
                    mSharePopWindow.setCollection(model.getIsCollection());
                    mSharePopWindow.setIsDelete(model.getIsDelete());
                } else if (type.equals(TYPE_HOMEWORK)) {
                    mSharePopWindow.setCollection(model.getIsCollection());
                    mSharePopWindow.setLock(model.getIsLock());
                    mSharePopWindow.setHasCancelled(model.getIsCancelled());
                }
                String shareImg = model.domain.front_cover;
                String uid = model.domain.uid;
                String shareTitle;
                if (null != model.courseware){
                    shareTitle = model.courseware.coursewareName;
                }
                String shareContent;
                if (null != model.playerPe){
                    shareContent = model.playerPe.nickName;
                }else {
                    if (null != Constants.getUser()){
                        shareContent = Constants.getUser().nickName;
                    }
                }

                UMImage umImage;
                if (!TextUtils.isEmpty(shareImg)) {
                    try {
                        String string = URLEncoder.encode(shareImg,"utf-8");
                        string = string.replaceAll("\\+", "%20");
                        string = string.replaceAll("%3A", ":");
                        string = string.replaceAll("%2F", "/");
                        string = string.replaceAll("%3F", "?");
                        string = string.replaceAll("%3D", "=");
                        string = string.replaceAll("%26", "&");
                        shareImg = string;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    umImage = new UMImage(this, shareImg);
                } else {
                    // Without a cover URL the bundled default share icon is used.
                    umImage = new UMImage(this, R.drawable.icon_share_default);
                }
                String shareTitle2 = Util.getString(R.string.posted_a_new_update);
                String shareText2 = Util.getString(R.string.click_to_view);
                // The share link is SHARE_URL_VIDEO followed by the work owner's uid and
                // "&targetType=" plus targetType; the title combines two fixed strings with " - ".
                mSharePopWindow.showShareView(Constants.SHARE_URL_VIDEO + uid + "&targetType=" + targetType,
                        shareTitle2+" - "+shareText2,umImage,shareTitle2,shareText2);
            }else {
                // 课程课件分享
                if (mCurriculumDynamic != null){
                    // Curriculum or synthetic sharing: only the collection flag is set, from
                    // collect_flag, and only once the curriculum detail has arrived.
                    mSharePopWindow.setCollection(mCurriculumDynamic.collect_flag);
                }
                UMImage umImage = null;

                if (!TextUtils.isEmpty(cover)) {
                    umImage = new UMImage(this, cover);
                } else {
                    umImage = new UMImage(this, R.drawable.icon_share_default);
                }
                String shareTitle = SharePopupWindow.getCompositionShareRandomTitle();
                String shareText = Util.getString(R.string.click_to_view);
                // This link uses targetId where the work branch uses uid, and the title is a
                // random composition title from SharePopupWindow.
                mSharePopWindow.showShareView(Constants.SHARE_URL_VIDEO + targetId + "&targetType=" + targetType,
                        shareTitle+" - "+shareText,umImage,shareTitle,shareText);
            }
        }
        // Reached on every call, so the cached popup reappears with whatever flags the task
        // callbacks last set on it.
        mSharePopWindow.show();
    }

    /**
     * Asks the server to delete the exercise; on success it marks model deleted, updates the
     * popup, confirms with a toast and closes the screen.
     */
    private void deleteExercising() {
        DeleteExerciseTask.DeleteExerciseRequest req = new DeleteExerciseTask.DeleteExerciseRequest(targetId, targetType);
        DeleteExerciseTask task = new DeleteExerciseTask(this, req, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean result) {
                if (isFinishing())
                    return;
                // deleted_flag is a string field, and "1" is the value written here on success.
                model.domain.deleted_flag = "1";
                mSharePopWindow.setIsDelete(true);
                ToastUtil.showOkToast(Util.getString(R.string.delete_work_success));
                finish();
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

            @Override
            public void onTaskFailed(String message, int code) {

            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.needToast = true;
        task.start();
    }

    /**
     * Toggles the collection state: when the item is already collected it sends a DeleteWorkTask,
     * otherwise an AddWorkTask, both built with 2, targetType and targetId.
     */
    private void addToCollection() {
        if (mCurriculumDynamic != null || model != null){ // 课程课件合成视频或练习、作业作品
            // When a curriculum detail is present its collect_flag decides the direction;
            // otherwise model's collection state does.
            if (mCurriculumDynamic != null ? mCurriculumDynamic.collect_flag : model.getIsCollection()) {
                DeleteWorkTask.DeleteWorkRequest req = new DeleteWorkTask.DeleteWorkRequest(2, targetType, targetId);
                DeleteWorkTask task = new DeleteWorkTask(this, req, new OnTaskCompleteListener<Boolean>() {
                    @Override
                    public void onTaskComplete(Boolean result) {
                        if (isFinishing())
                            return;
                        // A false result leaves local state and the popup unchanged.
                        if(!result)
                            return;

                        // The same object that chose the direction is the one updated, so the next
                        // toggle goes the other way.
                        if (mCurriculumDynamic != null) mCurriculumDynamic.collect_flag = false; else model.setIsCollection(false);
                        mSharePopWindow.setCollection(false);
                        ToastUtil.showOkToast(Util.getString(R.string.cancle_jing_pin_success));
                    }

                    @Override
                    public void onTaskLoadMoreComplete(Boolean result) {

                    }

                    @Override
                    public void onTaskFailed(String message, int code) {

                    }

                    @Override
                    public void onTaskCancel() {

                    }
                });
                task.needToast = true;
                task.start();

            } else {
                AddWorkTask.AddWorkRequest req = new AddWorkTask.AddWorkRequest(2, targetType, targetId);
                AddWorkTask task = new AddWorkTask(this, req, new OnTaskCompleteListener<Boolean>() {
                    @Override
                    public void onTaskComplete(Boolean result) {
                        if (isFinishing())
                            return;
                        if(!result)
                            return;
                        if (mCurriculumDynamic != null) mCurriculumDynamic.collect_flag = true; else model.setIsCollection(true);
                        mSharePopWindow.setCollection(true);
                        ToastUtil.showOkToast(Util.getString(R.string.success_add_jing_xun));
                    }

                    @Override
                    public void onTaskLoadMoreComplete(Boolean result) {

                    }

                    @Override
                    public void onTaskFailed(String message, int code) {

                    }

                    @Override
                    public void onTaskCancel() {

                    }
                });
                task.needToast = true;
                task.start();
            }
        }

    }

    /**
     * Requests the opposite of the current lock state; the local flag flips only after the server
     * reports success.
     */
    private void setLock() {
        SetPrivateTask.SetPrivateRequest req = new SetPrivateTask.SetPrivateRequest(targetId, !model.getIsLock());
        SetPrivateTask task = new SetPrivateTask(this, req, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean result) {
                if (isFinishing()) {
                    return;
                }
                if (result) {
                    // The toast names the new state: an unlocked work reads as made private, a
                    // locked one as made public.
                    if(model.getIsLock()){
                        model.setIsLock(false);
                        mSharePopWindow.setLock(false);
                        ToastUtil.showOkToast(Util.getString(R.string.work_publiced));
                    } else {
                        model.setIsLock(true);
                        mSharePopWindow.setLock(true);
                        ToastUtil.showOkToast(Util.getString(R.string.work_privated));
                    }
                }
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

            @Override
            public void onTaskFailed(String message, int code) {

            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.needToast = true;
        task.start();
    }

    /**
     * Withdraws the homework identified by targetId; on success it marks model and the popup as
     * cancelled so the menu reflects the withdrawal.
     */
    private void setCancelled() {
        CancelHomeWorkTask.CancelHomeWorkRequest req = new CancelHomeWorkTask.CancelHomeWorkRequest(targetId);
        CancelHomeWorkTask task = new CancelHomeWorkTask(this, req, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean result) {
                if (isFinishing()) {
                    return;
                }
                if (result) {
                    model.setIsCancelled(true);
                    mSharePopWindow.setHasCancelled(true);
                    ToastUtil.showOkToast(Util.getString(R.string.withdraw_success));
                }
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

            @Override
            public void onTaskFailed(String message, int code) {
                // Code 528 shows the "homework cannot be withdrawn" message; any other failure
                // shows the server message joined to its code, for example "error:500".
                if (code==528) {
                    ToastUtil.showErrorToast(Util.getString(R.string.homework_irrevocable));
                } else {
                    ToastUtil.showErrorToast(message+":"+code);
                }
            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.needToast = true;
        task.needFailedToast = false;
        task.start();
    }

    /**
     * Points the controller at the cover and file, shows its controls, and registers a listener
     * that keeps the title bar and window full-screen state in step with the player.
     */
    private void initVideo(String cover, String filePath) {
        videoController.setCover(cover);
        videoController.init(filePath);
        videoController.showController();
        videoController.setNeedLandShare(false);
        videoController.setOnVideoScreenChange(new DynamicVideoController.OnVideoScreenChange() {
            @Override
            public void onChanged() {
                final boolean portrait = videoController.isScreenPortrait();
                // The title bar shows and full screen ends only in plain portrait; landscape or
                // portrait full screen hides the title and goes full screen.
                if(portrait && !videoController.isScreenPortFull()) {
                    titleLay.setVisibility(View.VISIBLE);
                    setFullScreen(false);
                }else {
                    setFullScreen(true);
                    titleLay.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resuming and pausing are forwarded so playback follows the activity's visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        videoController.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoController.pause();
    }

    /**
     * The controller is destroyed first, and the background is detached before the bitmap is
     * recycled, because a view drawing a recycled bitmap throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(videoController != null) {
            Log.d(TAG, "onDestroy: ");
            videoController.destory();
        }
        if (bgBitmap != null && !bgBitmap.isRecycled()){
            if (videoController != null) {
                videoController.setBackground(null);
            }
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    /**
     * Back closes the screen only in plain portrait; in landscape or portrait full screen it asks
     * the controller to leave that mode instead.
     */
    @Override
    public void onBackPressed() {
        if(videoController.isScreenPortrait() && !videoController.isScreenPortFull())
            finish();
        else
            videoController.toback();
    }

    /**
     * Orientation changes are handled by the controller rather than by recreating the activity's
     * state here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoController.changeOrientation();
    }

    /**
     * Stops playback and then releases the controller, as onDestroy does.
     */
    public void stop() {
        if(videoController != null) {
            Log.d(TAG, "onDestroy: ");
            videoController.stop();
            videoController.destory();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Only the owner's shares are reported, through WisdomTreeShareInfoTask built with 8 and
     * started with no completion listener.
     */
    @Override
    public void shareComplete() {
        if (isSelf){
            WisdomTreeShareInfoTask.WisdomTreeShareInfoRequest req = new WisdomTreeShareInfoTask.WisdomTreeShareInfoRequest(8);
            WisdomTreeShareInfoTask task = new WisdomTreeShareInfoTask(this,req,null);
            task.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI, which the share flow started from the
        // popup depends on for its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
