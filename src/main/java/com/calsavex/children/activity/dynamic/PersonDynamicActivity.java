/*
 * Runs the detail screen for one child's work: it shows the video, the author header, a horizontal
 * row of related works and a comment list with a reply box. handBundleData reads the work id from
 * the intent and starts the detail and related-works requests. When the detail arrives,
 * initHeadData stores it in mDetailModel, replaces targetType and playerId with the server's
 * values, enables the header buttons, starts the video and schedules the comment query. Click
 * handlers and the owner menu read mDetailModel and do nothing until it is set. Reply state set by
 * onReplay is consumed and cleared by onSubmit.
 */
package com.calsavex.children.activity.dynamic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.controller.DynamicVideoController;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.adapter.dynamic.CompositionCommentAdapter;
import com.calsavex.children.adapter.dynamic.InterestCompositionAdapter;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.CompositionDetailModel;
import com.calsavex.children.model.curriculum.CurriculumComment;
import com.calsavex.children.model.dynamic.InterestCompositionModel;
import com.calsavex.children.task.PlayVideoTask;
import com.calsavex.children.task.SendCommodityTask;
import com.calsavex.children.task.chongedu.h5WisdomTree.WisdomTreeShareInfoTask;
import com.calsavex.children.task.classwork.CancelHomeWorkTask;
import com.calsavex.children.task.courseware.DeleteExerciseTask;
import com.calsavex.children.task.courseware.GetCoursewareExerciseDetailTask;
import com.calsavex.children.task.curriculum.CreateCommentTask;
import com.calsavex.children.task.curriculum.DeleteCommentTask;
import com.calsavex.children.task.curriculum.QueryCommentTask;
import com.calsavex.children.task.dynamic.GetInterestedCompositionListTask;
import com.calsavex.children.task.exerciseHandler.SetExercisePrivateTask;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.children.view.CommentInputView;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.manager.FileDownLoadManager;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;

/**
 * 个人作品详情
 */
public class PersonDynamicActivity extends AbsDynamicActivity implements CommentInputView.InputListener, QueryCommentTask.onTotalCountListener, CompositionCommentAdapter.onReplyListener {

    /**
     * Intent extra with the work's uid; handBundleData copies it into targetId, which every
     * request here sends, and a related-work click passes it to the next screen.
     */
    public static final String INTRA_ID = "INTRA_ID";
    /**
     * Intent extra with the target type as a string; initHeadData later replaces it with the
     * detail's targetType.
     */
    public static final String PARAM_TYPE = "PARAM_TYPE";
    /**
     * Intent extra with the author's player id; initHeadData replaces it with the detail's
     * playerId, so related-work clicks can leave it out.
     */
    public static final String PARAM_PLAYER_ID = "PARAM_PLAYER_ID";
    private static final String TAG = "PersonDynamicActivity";
    private CompositionCommentAdapter commentAdapter;
    private InterestCompositionAdapter compositionAdapter;
    private CommentInputView layout_input_comment;
    private CompositionDetailModel mDetailModel;
    private SharePopupWindow mSharePopMenu;
    /**
     * URL of the latest download that opened the progress dialog, kept so the dialog's cancel
     * listener knows which download to stop.
     */
    private String downUrl;

    /**
     * These start as empty strings but hold whatever getStringExtra returns, which is null when an
     * extra is absent.
     */
    private String targetId = "";
    private String targetType = "";
    private String playerId = "";

    //回复评论相关参数
    private String replyPlayerId;
    /**
     * Reply target set by onReplay and cleared by onSubmit; when replyPlayerId is empty,
     * startAddCommentTask addresses the comment to the work's author with no parent comment.
     */
    private String replyCommentId;

    //home header
    ImageView iv_avatar;
    TextView tv_player_name;
    TextView tv_play_times;
    TextView tv_video_name;
    View tvShare;
    View ll_down_video;
    TextView tvBbd;
    TextView tv_list_title;
    RecyclerView hrvInterestVideo;

    /**
     * Kept in fields so loadInterestList builds the request and task once and reuses them on later
     * calls.
     */
    GetInterestedCompositionListTask.GetInterestedCompositionListRequest getInterestedCompositionListRequest;
    GetInterestedCompositionListTask getInterestedCompositionListTask;

    @Override
    protected void setListViewAdapter() {
        commentAdapter = new CompositionCommentAdapter();
        commentAdapter.setReplyListener(PersonDynamicActivity.this);
        refreshListView.setAdapter(commentAdapter);
    }

    @Override
    protected ViewGroup initHeadView() {
        ViewGroup headView = (ViewGroup) inflater.inflate(R.layout.lay_dynamic_person_header, null);
        iv_avatar = (ImageView) headView.findViewById(R.id.iv_avatar);
        tv_player_name = (TextView) headView.findViewById(R.id.tv_cw_hw_name_type);
        tv_play_times = (TextView) headView.findViewById(R.id.tv_play_times);
        tv_video_name = (TextView) headView.findViewById(R.id.tv_video_name_parent);
        tvShare = headView.findViewById(R.id.tv_share);
        ll_down_video = headView.findViewById(R.id.ll_down_video);
        tvBbd = (TextView) headView.findViewById(R.id.tv_bbd);
        tv_list_title = (TextView) headView.findViewById(R.id.tv_list_title);
        hrvInterestVideo = (RecyclerView) headView.findViewById(R.id.hrv_interest_video);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hrvInterestVideo.setLayoutManager(linearLayoutManager);
        compositionAdapter = new InterestCompositionAdapter(this);

        compositionAdapter.setOnItemClickListener(new InterestCompositionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, InterestCompositionModel model, View view) {
                // Only the uid and type are passed; the new screen gets the author's player id
                // from its own detail response.
                Intent intent = new Intent(view.getContext(), PersonDynamicActivity.class);
                intent.putExtra(INTRA_ID, model.uid);
                intent.putExtra(PARAM_TYPE, String.valueOf(model.targetType));
                startActivity(intent);
                // Finishing here means hopping through related works does not stack up detail
                // screens.
                finish();
            }
        });
        hrvInterestVideo.setAdapter(compositionAdapter);
        tvBbd.setEnabled(false);
        tvShare.setEnabled(false);
        ll_down_video.setEnabled(false);
        tvBbd.setOnClickListener(PersonDynamicActivity.this);
        tvShare.setOnClickListener(PersonDynamicActivity.this);
        ll_down_video.setOnClickListener(PersonDynamicActivity.this);
        iv_avatar.setOnClickListener(PersonDynamicActivity.this);
        return headView;
    }

    @Override
    protected void handBundleData() {
        Intent intent = getIntent();
        if (intent != null) {
            targetId = getIntent().getStringExtra(INTRA_ID);
            targetType = getIntent().getStringExtra(PARAM_TYPE);
            playerId = getIntent().getStringExtra(PARAM_PLAYER_ID);
        }
        loadDetailData();
        loadInterestList();
    }
    private Dialog dialog;
    /**
     * 进度条
     */
    private final void initDialog(String downUrl) {
        this.downUrl = downUrl;
        if (dialog == null) {
            dialog = new Dialog(this, R.style.transparent_dialog);
            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
            dialog.setContentView(progressBar);
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
            // 点击外面不消失
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (PersonDynamicActivity.this.downUrl != null) {
                        FileDownLoadManager.stopDownload(PersonDynamicActivity.this.downUrl);
                    }
                }
            });
        }
        // Shown on every call, including when the dialog already existed from an earlier download.
        dialog.show();
    }

    @Override
    protected void loadListData() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (mDetailModel == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_avatar:
                Intent intent = new Intent(this, PersonWorksActivity.class);
                // Passes the author's player id and nickname to the author's works screen under
                // these literal keys.
                intent.putExtra("PARAM_PALYER_ID", playerId);
                intent.putExtra("PARAM_PLAYER_NAME", mDetailModel.nickName);
                startActivity(intent);
                break;
            case R.id.iv_share:
            // Shares the work using the cover image, the author's nickname and the file name as
            // introduction, with the id and type of this screen.
            case R.id.tv_share:
                String id = targetId;
                String author;
                String introduction;
                String urlBitmap = mDetailModel.frontCover;
                author = mDetailModel.nickName;
                String type = targetType;
                introduction = mDetailModel.fileName;
                shareVideo(this, urlBitmap, author, id, type, introduction);
                break;
            case R.id.ll_down_video:
                String downUrl = mDetailModel.filePath;
                // When LogUtil.downOriginalVideo is on, a path ending in "-1.mp4" is rewritten,
                // e.g. ".../abc-1.mp4" becomes ".../abc.mp4"; any other path is downloaded
                // unchanged.
                if (LogUtil.downOriginalVideo) {
                    if (downUrl.endsWith("-1.mp4")) {
                        downUrl = downUrl.replace("-1.mp4", ".mp4");
                    }
                }

                // The start callback shows a toast and the progress dialog; the fail and finish
                // callbacks dismiss it, checking for null because a failure can arrive before any
                // start callback created the dialog.
                FileDownLoadManager.download(downUrl, false, new FileDownLoadManager.DownloadObserver() {
                    @Override
                    public void onDownloadStart(String url, long startSize) {
                        super.onDownloadStart(url, startSize);
                        ToastUtil.showOkToast(Util.getString(R.string.video_downloading));
                        initDialog(url);
                    }

                    @Override
                    public void onDownloadFail(String url, int errorCode, String errorMsg) {
                        super.onDownloadFail(url, errorCode, errorMsg);
                        ToastUtil.showErrorToast(errorMsg);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onDownloadFinish(String url, File downFile) {
                        LogUtil.i(TAG, downFile.getPath());
                        // Asks the media scanner to index the saved file as video/mp4 so gallery
                        // apps can see it.
                        MediaScannerConnection.scanFile(MApplication.getInstance().getApplicationContext(), new String[]{downFile.getPath()}, new String[]{"video/mp4"}, null);
                        ToastUtil.showOkToast(Util.getString(R.string.video_download_success));
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.tv_bbd:
                // Liking needs a logged-in user because selectBbd and unSelectBbd read
                // Constants.getUser().playerId; isbbd decides whether this click adds or removes
                // the like.
                if (Constants.getUser() == null) {
                    break;
                }
                if (mDetailModel.isbbd) {
                    unSelectBbd();
                } else {
                    selectBbd();
                }
                break;

            case R.id.iv_btn_menu:
                SharePopupWindow.ShareType shareType;
                // The menu variant follows the work's targetType: 1001 maps to the homework menu,
                // 1007 to the curriculum exercise menu and every other value to the exercise menu.
                switch (mDetailModel.targetType) {
                    case 1001:
                        shareType = SharePopupWindow.ShareType.child_share_homework;
                        break;
                    case 1007:
                        shareType = SharePopupWindow.ShareType.child_share_curriculum_exercise;
                        break;
                    default:
                        shareType = SharePopupWindow.ShareType.child_share_exercise;
                        break;
                }
                mSharePopMenu = new SharePopupWindow(this, shareType);
                // The menu shows the withdrawn state when checkStatus is 2 and the lock state from
                // isPrivate.
                mSharePopMenu.setHasCancelled(mDetailModel.checkStatus == 2);
                mSharePopMenu.setLock(mDetailModel.isPrivate);
                mSharePopMenu.setClickListener(new SharePopupWindow.ShareClickListener() {
                    // Share-to-class, save and collection do nothing on this screen; only lock,
                    // withdraw and delete have actions.
                    @Override
                    public void clickShareClass() {
                    }

                    @Override
                    public void clickSave() {
                    }

                    @Override
                    public void clickCollection() {
                    }

                    @Override
                    public void clickLock() {
                        setLock();
                    }

                    @Override
                    public void clickCancelHomeWork() {
                        setCancelled();
                    }

                    @Override
                    public void clickDelete() {
                        // Deletion asks for confirmation first; only the delete button runs
                        // deleteExercising, and the other button has no listener and just closes
                        // the dialog.
                        BaseDialog leaveDialog = BaseDialog.getDialog(PersonDynamicActivity.this, Util.getString(R.string.are_your_sure_delete_works), Util.getString(R.string.delete_after_not_visable),
                                Util.getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteExercising();

                                    }
                                }, Util.getString(R.string.remind), null);
                        leaveDialog.show();
                    }
                });
                mSharePopMenu.show();
                break;
        }
    }


    /**
     * 撤回作业
     */
    private void setCancelled() {
        // Withdraws the homework. Only a true response updates the menu, shows a toast and closes
        // the screen; a false response leaves everything as it is.
        CancelHomeWorkTask.CancelHomeWorkRequest cancelHomeWorkRequest = new CancelHomeWorkTask.CancelHomeWorkRequest(targetId);
        CancelHomeWorkTask cancelHomeWorkTask = new CancelHomeWorkTask(this, cancelHomeWorkRequest, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean response) {
                // Skips UI work when the response arrives after the activity has started
                // finishing.
                if (isFinishing()) return;
                if (response) {
                    if (mSharePopMenu != null) {
                        mSharePopMenu.setHasCancelled(false);
                    }
                    ToastUtil.showOkToast(Util.getString(R.string.withdraw_success));
                    setHasFinishAnimation(true);
                    PersonDynamicActivity.this.finish();
                }
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean response) {
            }

            @Override
            public void onTaskFailed(String errorMsg, int errorCode) {
                // Any error code other than 528 is shown with the server message followed by the
                // code, e.g. "message:500".
                if (errorCode == 528) { //撤回失败，该作业不被允许撤回
                    ToastUtil.showErrorToast(Util.getString(R.string.homework_irrevocable));
                } else {
                    ToastUtil.showErrorToast(errorMsg + ":" + errorCode);
                }

            }

            @Override
            public void onTaskCancel() {
            }
        });
        cancelHomeWorkTask.needToast = true;
        cancelHomeWorkTask.needFailedToast = false;
        cancelHomeWorkTask.start();
    }

    /**
     * 删除作品
     */
    private void deleteExercising() {
        // Deletes the work; any completion, whatever its value, marks the menu as deleted, returns
        // RESULT_OK to the caller and closes the screen. Failures get no handling here.
        DeleteExerciseTask.DeleteExerciseRequest deleteRequest = new DeleteExerciseTask.DeleteExerciseRequest(targetId);
        DeleteExerciseTask deleteExerciseTask = new DeleteExerciseTask(PersonDynamicActivity.this, deleteRequest, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean data) {
                if (isFinishing()) return;
                if (mSharePopMenu != null) {
                    mSharePopMenu.setIsDelete(true);
                }
                ToastUtil.showOkToast(Util.getString(R.string.delete_success));
                setHasFinishAnimation(true);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean response) {
            }

            @Override
            public void onTaskFailed(String errorMsg, int errorCode) {
            }

            @Override
            public void onTaskCancel() {
            }
        });
        deleteExerciseTask.needToast = true;
        deleteExerciseTask.start();
    }

    /**
     * 设置公开私有
     */
    private void setLock() {
        // 公开私有
        SetExercisePrivateTask.SetExercisePrivateRequest strRequest = new SetExercisePrivateTask.SetExercisePrivateRequest(targetId, !mDetailModel.isPrivate);
        // Sends the opposite of the current isPrivate, and the local flag and menu lock icon flip
        // only after the server confirms. For example, isPrivate true sends false; on a true
        // response isPrivate becomes false and the "public" toast appears.
        SetExercisePrivateTask requestTask = new SetExercisePrivateTask(PersonDynamicActivity.this, strRequest, new OnTaskCompleteListener<Boolean>() {

            @Override
            public void onTaskFailed(String errorMsg, int errorCode) {
            }

            @Override
            public void onTaskComplete(Boolean data) {
                if (isFinishing()) return;
                if (data) {
                    if (mDetailModel.isPrivate) {
                        mDetailModel.isPrivate = false;
                        if (mSharePopMenu != null) {
                            mSharePopMenu.setLock(false);
                        }
                        ToastUtil.showOkToast(Util.getString(R.string.set_publiced));
                    } else {
                        mDetailModel.isPrivate = true;
                        if (mSharePopMenu != null) {
                            mSharePopMenu.setLock(true);
                        }
                        ToastUtil.showOkToast(Util.getString(R.string.set_privated));
                    }
                }
            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(Boolean data) {

            }
        });
        requestTask.needToast = true;
        requestTask.start();
    }

    private void loadDetailData() {

        // A null detail leaves the header disabled. Of all failures only error 108 is handled,
        // closing the screen with RESULT_OK; any other failure leaves the screen as loaded.
        GetCoursewareExerciseDetailTask.GetCoursewareExerciseDetailRequest detailRequest = new GetCoursewareExerciseDetailTask.GetCoursewareExerciseDetailRequest(targetId);
        GetCoursewareExerciseDetailTask requestTask = new GetCoursewareExerciseDetailTask(this, detailRequest, new OnTaskCompleteListener<CompositionDetailModel>() {

            @Override
            public void onTaskFailed(String errorMsg, int errorCode) {
                if (errorCode == 108) { //作业已删除
                    ToastUtil.showErrorToast(Util.getString(R.string.work_has_delete));
                    setHasFinishAnimation(true);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onTaskComplete(CompositionDetailModel data) {
                if (data != null) {
                    initHeadData(data);
                }
            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(CompositionDetailModel data) {

            }
        });
        requestTask.start();
    }

    /**
     * Reports one play using the server's sourceType; it is wired to the controller's onPrepared,
     * so it sends once each time the video is prepared, and only after the detail has loaded.
     */
    private void sendPlayCount() {
        if (mDetailModel != null) {
            PlayVideoTask.PlayVideoRequest playRequest = new PlayVideoTask.PlayVideoRequest(targetId, targetType, "" + mDetailModel.sourceType, playerId);
            new PlayVideoTask(this, playRequest).start();
        }
    }

    /**
     * Stores the detail and replaces targetType and playerId with the server's values, so likes,
     * play counts and default comment targets use them from here on. The owner menu button is
     * shown only when the logged-in user is the work's author.
     */
    private void initHeadData(CompositionDetailModel model) {
        mDetailModel = model;
        targetType = "" + mDetailModel.targetType;
        playerId = mDetailModel.playerId;
        if (Constants.getUser() != null && Constants.getUser().playerId.equals(playerId)) {
            iv_btn_menu.setVisibility(View.VISIBLE);
            iv_btn_menu.setOnClickListener(this);
        }
        //播放视频
        String videoUrl = mDetailModel.filePath;

        // Comments are queried only once the detail has arrived, after the 500 ms delay in
        // startGetCommentTask.
        startGetCommentTask();
        // An empty filePath skips initialising the player, but the controller is still shown with
        // the cover image.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoUri = Uri.parse(videoUrl);
            videoController.init(videoUrl);
        }
        videoController.showController();
        videoController.setCover(mDetailModel.frontCover);
        videoController.setOnPlayCallback(new DynamicVideoController.OnPlayCallback() {
            @Override
            public void onPrepared() {
                sendPlayCount();
            }
        });
        AsyncImageManager.downloadAsync(iv_avatar, FileUtils.getLittleMediaUrl(mDetailModel.headImgPath));
        // Shows nickname and age with the age-unit string, e.g. nickname "Lily" and age 6 give
        // "Lily(6" + unit + ")".
        tv_player_name.setText(mDetailModel.nickName + "(" + mDetailModel.age + Util.getString(R.string.sui) + ")");
        tv_list_title.setText(Util.getString(R.string.commend));
        tv_play_times.setText(mDetailModel.playCount + "");
        String videoName = "";
        // The category is appended in parentheses, e.g. "Song" and "Music" give "Song(Music)"; an
        // empty file name with a category gives "(Music)".
        videoName = !TextUtils.isEmpty(mDetailModel.fileName) ? mDetailModel.fileName : "";
        if (!TextUtils.isEmpty(mDetailModel.firstCategoryName)) {
            videoName = videoName + "(" + mDetailModel.firstCategoryName + ")";
        }
        tv_video_name.setText(videoName);

        // The header buttons come alive only now, matching the mDetailModel null check in onClick.
        tvBbd.setEnabled(true);
        tvShare.setEnabled(true);
        ll_down_video.setEnabled(true);

        //did we bbd it?
        if (mDetailModel.bangbangdaCount > 0) {
            // A count above zero shows the formatted number; zero or less shows the plain like
            // label instead.
            tvBbd.setText(Util.formatNumber(mDetailModel.bangbangdaCount));
        } else {
            tvBbd.setText(Util.getString(R.string.bang_bang_da));
        }
        if (mDetailModel.isbbd) {
            Drawable drawable = getResources().getDrawable(R.drawable.child_person_dynamic_ic_bbd_select);
            // setCompoundDrawables draws with the drawable's own bounds, so bounds are set to its
            // intrinsic minimum size first or the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvBbd.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.child_person_dynamic_ic_bbd_unselect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvBbd.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void selectBbd() {

        // Sends a +1 like from the logged-in user; the caller has checked that a user exists. On a
        // true response the icon switches and the count rises, e.g. 0 becomes 1 and shows "1"; a
        // false response sets the plain like label.
        SendCommodityTask.SendCommodityRequest sendCommodityRequest = new SendCommodityTask.SendCommodityRequest(Constants.getUser().playerId, targetId, targetType, "0", 1);
        new SendCommodityTask(PersonDynamicActivity.this, sendCommodityRequest, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean data) {
                if (isFinishing()) return;
                if (data) {
                    mDetailModel.isbbd = true;
                    Drawable drawable = getResources().getDrawable(R.drawable.child_person_dynamic_ic_bbd_select);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvBbd.setCompoundDrawables(drawable, null, null, null);
                    mDetailModel.bangbangdaCount++;
                    if (mDetailModel.bangbangdaCount > 0) {
                        tvBbd.setText(Util.formatNumber(mDetailModel.bangbangdaCount));
                    }
                } else {
                    tvBbd.setText(Util.getString(R.string.bang_bang_da));
                }
            }

            @Override
            public void onTaskFailed(String errorMsg, int errorCode) {

            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(Boolean data) {

            }
        }).start();
    }

    private void unSelectBbd() {
        // Sends a -1 like; on a true response the icon switches back and the count drops, e.g. 1
        // becomes 0, which falls back to the plain like label. A false response changes nothing.
        SendCommodityTask.SendCommodityRequest sendCommodityRequest = new SendCommodityTask.SendCommodityRequest(Constants.getUser().playerId, targetId, targetType, "0", -1);
        new SendCommodityTask(PersonDynamicActivity.this, sendCommodityRequest, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean data) {
                if (isFinishing()) return;
                if (data) {
                    mDetailModel.isbbd = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.child_person_dynamic_ic_bbd_unselect);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvBbd.setCompoundDrawables(drawable, null, null, null);
                    mDetailModel.bangbangdaCount--;
                    if (mDetailModel.bangbangdaCount > 0) {
                        tvBbd.setText(Util.formatNumber(mDetailModel.bangbangdaCount));
                    } else {
                        tvBbd.setText(Util.getString(R.string.bang_bang_da));
                    }
                }
            }

            @Override
            public void onTaskFailed(String errorMsg, int errorCode) {

            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(Boolean data) {

            }
        }).start();
    }


    @Override
    protected View getEmptyView() {
        // The layout params are AbsListView ones so the view can sit inside the list at full width
        // and wrapped height.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_children_person_dynamic_no_data, null);
        emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return emptyView;
    }

    @Override
    public void shareComplete() {
        // After the base handling, reports the share with type 8 and no listener, so its outcome
        // is not acted on here.
        super.shareComplete();
        WisdomTreeShareInfoTask.WisdomTreeShareInfoRequest shareExerciseRequest = new WisdomTreeShareInfoTask.WisdomTreeShareInfoRequest(8);
        WisdomTreeShareInfoTask shareExerciseTask = new WisdomTreeShareInfoTask(this, shareExerciseRequest, null);
        shareExerciseTask.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Umeng share SDK so it receives the callbacks from
        // the apps used for sharing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initBottomView(FrameLayout flBootom) {
        // Puts the comment input bar in the bottom slot, registers the comment list with
        // addClickOutsideViews and routes input events to this activity.
        View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_dynamic_person_bottom, null);
        flBootom.addView(bottomView);
        layout_input_comment = (CommentInputView) bottomView.findViewById(R.id.layout_input_comment);
        layout_input_comment.addClickOutsideViews(refreshListView);
        layout_input_comment.setInputListener(this);
    }

    private void loadInterestList() {
        // The request and task are created once; later calls only refresh the uid on the request
        // and start the same task again.
        if (getInterestedCompositionListTask == null) {
            getInterestedCompositionListRequest = new GetInterestedCompositionListTask.GetInterestedCompositionListRequest(targetId);
            getInterestedCompositionListTask = new GetInterestedCompositionListTask(PersonDynamicActivity.this, getInterestedCompositionListRequest, new OnTaskCompleteListener<ArrayList<InterestCompositionModel>>() {
                @Override
                public void onTaskComplete(ArrayList<InterestCompositionModel> data) {
                    // A null or empty list hides the related-works row; otherwise it is shown and
                    // filled.
                    if (data != null && data.size() != 0) {
                        hrvInterestVideo.setVisibility(View.VISIBLE);
                        compositionAdapter.setList(data);
                    } else {
                        hrvInterestVideo.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTaskFailed(String errorMsg, int errorCode) {

                }

                @Override
                public void onTaskLoadMoreComplete(ArrayList<InterestCompositionModel> data) {
                }

                @Override
                public void onTaskCancel() {

                }
            });
        }
        getInterestedCompositionListRequest.uid = targetId;
        getInterestedCompositionListTask.start();
    }

    private void startGetCommentTask() {
        // Runs 500 ms later on the main handler and bails out if the activity is finishing or the
        // list view is gone. Type "3" is also used when creating comments; the task fills
        // refreshListView directly and reports the total through onTotalCount.
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || refreshListView == null) return;
                QueryCommentTask.QueryCommentRequest queryCommentRequest = new QueryCommentTask.QueryCommentRequest(targetId, "3");
                QueryCommentTask queryCommentTask = new QueryCommentTask(refreshListView, queryCommentRequest);
                queryCommentTask.setTotalCountListener(PersonDynamicActivity.this);
                queryCommentTask.start();
            }
        }, 500);
    }

    @Override
    public void onTotalCount(final int totalCount) {
        // Posts to the main handler before touching the title view. A total of 0 shows the plain
        // label; 12 shows the label followed by "(12)".
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (PersonDynamicActivity.this.isFinishing()) return;
                if (totalCount == 0) {
                    tv_list_title.setText(Util.getString(R.string.commend));
                } else {
                    tv_list_title.setText(Util.getString(R.string.commend) + "(" + totalCount + ")");
                }
            }
        });
    }

    @Override
    public void onIntputClose() {
    }

    @Override
    public void onInputOpen() {
    }

    @Override
    public void onReplay(CurriculumComment comment) {
        if (comment != null) {
            if (comment.playerVo != null) {
                layout_input_comment.setHint(Util.getString(R.string.reply) + comment.playerVo.nickName);
                replyPlayerId = comment.playerVo.playerId;
                replyCommentId = comment.uid;
                layout_input_comment.showInputMethod();
            }

        }
    }

    @Override
    public void deleteComment(CurriculumComment data) {
        // A null comment is ignored; otherwise the comment is deleted by its uid.
        if (data != null) {
            startDeleteCommentTask(data.uid);
        }
    }

    @Override
    public void onSubmit(String content) {
        // startAddCommentTask reads the reply fields while building the request, so clearing them
        // afterwards is safe; the next comment then goes to the author unless onReplay runs again.
        startAddCommentTask(content);
        replyPlayerId = null;
        replyCommentId = null;
        if (layout_input_comment != null) {
            layout_input_comment.setHint(Util.getString(R.string.talk_something));
        }
    }

    private void startDeleteCommentTask(String commentId) {
        DeleteCommentTask.DeleteCommentRequest commentRequest = (new DeleteCommentTask.DeleteCommentRequest(commentId));
        // On completion the list is refreshed to drop the deleted comment; failures get no
        // handling here.
        DeleteCommentTask task = new DeleteCommentTask(getActivity(), commentRequest, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean data) {
                ToastUtil.showErrorToast(Util.getString(R.string.delete_success));
                refreshListView.refresh();
            }

            @Override
            public void onTaskFailed(String errorMsg, int errorCode) {
            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(Boolean data) {

            }
        });
        task.start();
    }

    private void startAddCommentTask(String content) {

        // Without a reply target the comment goes to the work's author with no parent comment id;
        // after onReplay it carries the commenter's player id and that comment's uid.
        if (TextUtils.isEmpty(replyPlayerId)) {
            replyPlayerId = playerId;
            replyCommentId = null;
        }

        CreateCommentTask.CreateCommentRequest commentRequest;
        commentRequest = (new CreateCommentTask.CreateCommentRequest(content, targetId, "3", replyPlayerId, replyCommentId));
        CreateCommentTask task = new CreateCommentTask(getActivity(), commentRequest, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean data) {
                if (TextUtils.isEmpty(replyPlayerId)) {
                    ToastUtil.showErrorToast(Util.getString(R.string.review_success));
                } else {
                    ToastUtil.showErrorToast(Util.getString(R.string.reply_success));
                }
                refreshListView.refresh();
            }

            @Override
            public void onTaskFailed(String errorMsg, int errorCode) {
                // Error 101 shows the comment-deleted message, reloads the list and resets the
                // hint; other failures get no handling here.
                if (errorCode == 101) {
                    ToastUtil.showErrorToast(Util.getString(R.string.command_deleted));
                    refreshListView.refresh();
                    layout_input_comment.setHint(Util.getString(R.string.talk_something));
                }
            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(Boolean data) {

            }
        });
        task.start();
    }
}
