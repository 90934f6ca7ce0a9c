/*
 * Shows one courseware item: a header with its name, watch count, up to three tags, a practice
 * tip, a toggleable "bbd" count and a horizontal strip of related courseware, plus a bottom bar
 * whose buttons follow practice progress. The intent supplies mCourseId, which feeds the
 * courseware, related-list and dynamics requests. The courseware task stores its result in
 * mCourseWareModel and setCoursewareInfo renders it. Broadcasts change the practice count and
 * render again. Bottom-bar clicks either open the finish screen or check local reference videos
 * before downloading or practising, and the download view's callbacks swap the bar between buttons
 * and progress. finish releases the dialog, the download and the receiver.
 */
package com.calsavex.children.activity.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.ExerciseFinishActivity;
import com.calsavex.children.activity.controller.DynamicVideoController;
import com.calsavex.children.activity.projection.ScreenIntroActivity;
import com.calsavex.children.activity.teacher.ExerciseActivity;
import com.calsavex.children.adapter.dynamic.ExerciseDynamicAdapter;
import com.calsavex.children.adapter.dynamic.InterestingCwAdapter;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dialog.DownloadExerciseDialog;
import com.calsavex.children.manager.message.ImBroadcastAction;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.model.dynamic.ExerciseDynamicModel;
import com.calsavex.children.task.PlayVideoTask;
import com.calsavex.children.task.SendCommodityTask;
import com.calsavex.children.task.courseware.GetCoursewareTask;
import com.calsavex.children.task.courseware.GetInterestedCoursewareListTask;
import com.calsavex.children.task.dynamic.GetexerciseDynamicListTask;
import com.calsavex.children.utils.PermissionUtils;
import com.calsavex.children.view.DynamicDownloadView;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.io.File;
import java.util.ArrayList;

public class CoursewareDynamicActivity extends AbsDynamicActivity implements DynamicDownloadView.onDownloadFinishListener {
    /**
     * Intent extra key for the activity id; handBundleData reads it, and it is forwarded only for
     * learningType 1006.
     */
    public static final String ACTIVITY_ID = "activity_id";

    private TextView tvCoursewareName = null;

    private TextView tvWatchCount = null;

    private LinearLayout lay_tags = null;

    private TextView tvTag1 = null;

    private TextView tvTag2 = null;

    private TextView tvTag3 = null;

    private TextView tvTips = null;

    private TextView tvBbdCount = null;

    private TextView tvShare = null;

    private TextView btnSingle = null;

    private LinearLayout layTwoBtn = null;

    private TextView btnLeft = null;

    private TextView btnRight = null;

    private LinearLayout layDownloading = null;

    private DynamicDownloadView exercise_download = null;

    /**
     * Null until GetCoursewareTask completes, so the click handlers, download callbacks, the
     * receiver and finish check it before use.
     */
    private CourseWareModel mCourseWareModel = null;

    private RecyclerView hrvInterestVideo = null;

    private TextView tvListTitle = null;

    private ExerciseDynamicAdapter dynamicAdapter;

    InterestingCwAdapter interestingCwAdapter;
    /**
     * Created lazily by loadInterestingVideos and then reused, with only the request uid updated
     * before each start.
     */
    GetInterestedCoursewareListTask getInterestedCoursewareListTask;
    GetInterestedCoursewareListTask.GetInterestedCoursewareListRequest getInterestedCoursewareListRequest;
    // 课程id
    public final static String INTRA_COURSE_ID = "PARAM_CURRICULUM_SINGLE";
    private String mCourseId = null;
    private String mActivityId = null;
    DownloadExerciseDialog dialog = null;

    private MyBroadcastReceiver myReceiver;//此对象要在oncreate中注册;

    /**
     * The list starts with an empty adapter and shows getEmptyView when it has no rows.
     */
    @Override
    protected void setListViewAdapter() {

        refreshListView.setEmptyView(getEmptyView());
        dynamicAdapter = new ExerciseDynamicAdapter();
        refreshListView.setAdapter(dynamicAdapter);
    }


    private void assignViews(ViewGroup headView) {
        tvCoursewareName = (TextView) headView.findViewById(R.id.tv_courseware_name);
        tvWatchCount = (TextView) headView.findViewById(R.id.tv_watch_count);
        lay_tags = (LinearLayout) headView.findViewById(R.id.lay_tags);
        tvTag1 = (TextView) headView.findViewById(R.id.tv_tag1);
        tvTag2 = (TextView) headView.findViewById(R.id.tv_tag2);
        tvTag3 = (TextView) headView.findViewById(R.id.tv_tag3);
        tvTips = (TextView) headView.findViewById(R.id.tv_tips);
        tvBbdCount = (TextView) headView.findViewById(R.id.tv_bbd_count);
        tvShare = (TextView) headView.findViewById(R.id.tv_share);
        hrvInterestVideo = headView.findViewById(R.id.hrv_interest_video);
        tvListTitle = headView.findViewById(R.id.tv_list_title);
    }

    @Override
    protected ViewGroup initHeadView() {

        // Inflated with no parent, so its root layout params are not applied here; the caller
        // places it.
        ViewGroup headView = (ViewGroup) inflater.inflate(R.layout.lay_dynamic_courseware_header, null);
        assignViews(headView);
        interestingCwAdapter = new InterestingCwAdapter(this);
        interestingCwAdapter.setOnItemClickListener(new InterestingCwAdapter.OnItemClickListener() {
            // Opens a fresh copy of this screen for the tapped item, keyed by its uid under
            // INTRA_COURSE_ID. Finishing this one means the new screen replaces it rather than
            // stacking on top.
            @Override
            public void onItemClick(int index, CourseWareModel itemData, View view) {
                Intent intent = new Intent(view.getContext(), CoursewareDynamicActivity.class);
                intent.putExtra(INTRA_COURSE_ID, itemData.uid);
                view.getContext().startActivity(intent);
                finish();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hrvInterestVideo.setLayoutManager(linearLayoutManager);
        hrvInterestVideo.setAdapter(interestingCwAdapter);
        tvListTitle.setText(MApplication.getInstance().getString(R.string.training_the_dynamic));
        // Tags and tips stay hidden until setCoursewareInfo has data to show.
        lay_tags.setVisibility(View.GONE);
        tvTips.setVisibility(View.GONE);
        tvShare.setOnClickListener(this);
        tvBbdCount.setOnClickListener(this);
        return headView;
    }

    @Override
    protected void initBottomView(FrameLayout containView) {
        View bottomView = LayoutInflater.from(this).inflate(R.layout.lay_dynamic_courseware_bottom, null);
        containView.addView(bottomView);

        btnSingle = (TextView) bottomView.findViewById(R.id.btn_single);
        // lay_two_btn and lay_downloading are looked up through the activity's hierarchy rather
        // than bottomView, which depends on bottomView having been added to containView on the
        // line above.
        layTwoBtn = (LinearLayout) findViewById(R.id.lay_two_btn);
        btnLeft = (TextView) bottomView.findViewById(R.id.btn_left);
        btnRight = (TextView) bottomView.findViewById(R.id.btn_right);
        layDownloading = (LinearLayout) findViewById(R.id.lay_downloading);
        exercise_download = (DynamicDownloadView) bottomView.findViewById(R.id.progress_downloading_view);
        // This activity receives onDownloadStart and onDownloadFinish, which switch the bottom bar
        // between buttons and progress.
        exercise_download.setListener(this);
        btnSingle.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    protected void handBundleData() {
        // mCourseId must be set here before onCreate's requests run, because every request below
        // is keyed by it.
        if (getIntent() != null) {
            mCourseId = getIntent().getStringExtra(INTRA_COURSE_ID);
            mActivityId = getIntent().getStringExtra(ACTIVITY_ID);
        } else {
            ToastUtil.showErrorToast(Util.getString(R.string.content_error));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests run in parallel. The header renders when the courseware arrives, and the
        // related strip fills when its list arrives.
        requestCoureWareInfo();
        loadInterestingVideos();//加载有趣视频列表
        try {
            myReceiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = ImBroadcastAction.getIncreseExerciseCountFilter();
            // The filter combines the exercise-count actions from ImBroadcastAction with the
            // upload action, which the receiver treats as a reset.
            intentFilter.addAction("com.calsavex.children.ExercisePlayerAndUploadActivity_Broadcast");
            registerReceiver(myReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the whole header, bottom bar and video player from mCourseWareModel. It is called
     * again whenever the receiver changes timesExercised, so every widget it touches is set in
     * both branches rather than left over from a previous call.
     */
    public void setCoursewareInfo() {
        if (mCourseWareModel == null) {
            return;
        }

        tvTips.setVisibility(View.VISIBLE);
        // Remaining practice count is timesNeed minus timesExercised. The highlight span starts at
        // index 3 and is one character wider when the remaining count has two digits. For example,
        // need 12 and done 1 leaves 11, giving a span of 3 to 6; need 5 and done 2 leaves 3,
        // giving a span of 3 to 5.
        if (mCourseWareModel.timesNeed > mCourseWareModel.timesExercised) {
            SpannableString spannableString = new SpannableString(Util.getString(R.string.train_once) + (mCourseWareModel.timesNeed - mCourseWareModel.timesExercised) + Util.getString(R.string.train_once_after));
            if (mCourseWareModel.timesNeed - mCourseWareModel.timesExercised >= 10) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fc8163")), 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fc8163")), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvTips.setText(spannableString);
        } else {
            tvTips.setText(Util.getString(R.string.start_your_work));
        }

        if (TextUtils.isEmpty(mCourseWareModel.categoryName)) {
            tvCoursewareName.setText(mCourseWareModel.name);
        } else {
            tvCoursewareName.setText(mCourseWareModel.name + "(" + mCourseWareModel.categoryName + ")");
        }

        // This plain count is overwritten by the isSent block below, which formats it or
        // substitutes a label when it is zero.
        tvWatchCount.setText(String.valueOf(mCourseWareModel.playCount));
        tvBbdCount.setText(String.valueOf(mCourseWareModel.bangbangdaCount));
        if (mCourseWareModel.tags == null || mCourseWareModel.tags.size() == 0) {
            lay_tags.setVisibility(View.GONE);
        } else {
            lay_tags.setVisibility(View.VISIBLE);
            // Fills up to three tag slots and hides the unused ones; tags beyond the third are
            // ignored. With two tags, tvTag1 and tvTag2 show them and tvTag3 is hidden.
            for (int i = 0; i < 3; i++) {
                if (i < mCourseWareModel.tags.size()) {
                    if (i == 0) {
                        tvTag1.setVisibility(View.VISIBLE);
                        tvTag1.setText(mCourseWareModel.tags.get(i));
                    } else if (i == 1) {
                        tvTag2.setVisibility(View.VISIBLE);
                        tvTag2.setText(mCourseWareModel.tags.get(i));
                    } else {
                        tvTag3.setVisibility(View.VISIBLE);
                        tvTag3.setText(mCourseWareModel.tags.get(i));
                    }
                } else if (i == 0) {
                    tvTag1.setVisibility(View.GONE);
                } else if (i == 1) {
                    tvTag2.setVisibility(View.GONE);
                } else {
                    tvTag3.setVisibility(View.GONE);
                }
            }


        }

        // The icon reflects whether this user already sent a bbd. The text is the formatted count
        // when positive, otherwise the bang_bang_da label, matching what selectBbd and unSelectBbd
        // show after a toggle.
        if (mCourseWareModel.isSent == 1) {
            Drawable topSelect = getResources().getDrawable(R.drawable.child_person_dynamic_ic_bbd_select);
            topSelect.setBounds(0, 0, topSelect.getMinimumWidth(), topSelect.getMinimumHeight());
            tvBbdCount.setCompoundDrawables(topSelect, null, null, null);

            if (mCourseWareModel.bangbangdaCount > 0) {
                tvBbdCount.setText(Util.formatNumber(mCourseWareModel.bangbangdaCount));
            } else {
                tvBbdCount.setText(Util.getString(R.string.bang_bang_da));
            }
        } else {
            Drawable topSelect = getResources().getDrawable(R.drawable.child_person_dynamic_ic_bbd_unselect);
            topSelect.setBounds(0, 0, topSelect.getMinimumWidth(), topSelect.getMinimumHeight());
            tvBbdCount.setCompoundDrawables(topSelect, null, null, null);

            if (mCourseWareModel.bangbangdaCount > 0) {
                tvBbdCount.setText(Util.formatNumber(mCourseWareModel.bangbangdaCount));
            } else {
                tvBbdCount.setText(Util.getString(R.string.bang_bang_da));
            }

        }

        setBottomViewStatus();

        // Sets inherited report fields so the base activity can identify this item as type "1".
        reportUid = mCourseWareModel.uid;
        reportUrl = mCourseWareModel.cwVideo;
        reportType = "1";

        // A video list takes precedence over the single cwVideo URL. If both are empty the
        // controller is not initialised and only the cover may be set.
        if (mCourseWareModel.cwVideoList != null && mCourseWareModel.cwVideoList.size() > 0) {
            videoController.init(mCourseWareModel.cwVideoList);
            videoController.showController();
        } else {

            if (!TextUtils.isEmpty(mCourseWareModel.cwVideo)) {
                videoUri = Uri.parse(mCourseWareModel.cwVideo);
                videoController.init(mCourseWareModel.cwVideo);
                videoController.showController();
            }
        }

        if (!TextUtils.isEmpty(mCourseWareModel.cwCover)) {
            videoController.setCover(mCourseWareModel.cwCover);
        }

        // Each time the player reports prepared, one play-count request is sent.
        videoController.setOnPlayCallback(new DynamicVideoController.OnPlayCallback() {
            @Override
            public void onPrepared() {
                sendPlayCount();
            }
        });
    }

    /**
     * Chooses which bottom control is visible. Learning types 1002 and 1003 always show the
     * upload-recording button. Otherwise, no practice yet shows "need train" (upload for 1006), a
     * count at or above timesNeed shows the two-button row, and anything in between shows
     * "continue". For example, need 3 and done 3 shows two buttons; need 0 and done 0 still shows
     * the single button, because the zero check comes first.
     */
    private void setBottomViewStatus() {
        if (mCourseWareModel.learningType == 1002 ||
                mCourseWareModel.learningType == 1003) {
            btnSingle.setText(Util.getString(R.string.upload_recording));
            btnSingle.setVisibility(View.VISIBLE);
            layDownloading.setVisibility(View.GONE);
            layTwoBtn.setVisibility(View.GONE);
        } else {
            if (mCourseWareModel.timesExercised == 0) {
                btnSingle.setText(Util.getString(R.string.i_need_train));
                if (mCourseWareModel.learningType == 1006) {
                    btnSingle.setText(Util.getString(R.string.upload_recording));
                }
                btnSingle.setVisibility(View.VISIBLE);
                layDownloading.setVisibility(View.GONE);
                layTwoBtn.setVisibility(View.GONE);
            } else if (mCourseWareModel.timesExercised >= mCourseWareModel.timesNeed) {
                btnSingle.setVisibility(View.GONE);
                layDownloading.setVisibility(View.GONE);
                layTwoBtn.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);

            } else {
                btnSingle.setText(Util.getString(R.string.countiune_train));
                btnSingle.setVisibility(View.VISIBLE);
                layDownloading.setVisibility(View.GONE);
                layTwoBtn.setVisibility(View.GONE);
            }
        }
    }

    private void requestCoureWareInfo() {
        GetCoursewareTask.GetCoursewareRequest request = new GetCoursewareTask.GetCoursewareRequest(mCourseId);
        GetCoursewareTask courseTask = new GetCoursewareTask(this, request, new OnTaskCompleteListener<CourseWareModel>() {
            @Override
            public void onTaskComplete(CourseWareModel courseWareModel) {

                // Once finishing, the receiver may already be unregistered and the views are going
                // away, so the result is dropped.
                if (isFinishing())
                    return;

                mCourseWareModel = courseWareModel;
                // For learningType 1006 the video controller is told not to offer landscape
                // sharing.
                if (mCourseWareModel.learningType == 1006) {
                    videoController.setNeedLandShare(false);
                }
                // Ends any pull-to-refresh spinner, since this request also runs on the first
                // load.
                refreshListView.refreshComplete();
                setCoursewareInfo();
            }

            @Override
            public void onTaskFailed(String msg, int statuCode) {
                ToastUtil.showErrorToast(Util.getString(R.string.unable_obtain_course_information));
            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(CourseWareModel courseWareModel) {

            }
        });
        courseTask.needToast = true;
        courseTask.start();
    }

    private void sendPlayCount() {
        // Reports a play with no completion listener, so a failure is not surfaced. Nothing is
        // sent without a course id.
        if (mCourseId != null) {
            PlayVideoTask.PlayVideoRequest request = new PlayVideoTask.PlayVideoRequest(mCourseId, "1002", "", "");
            PlayVideoTask playVideoTask = new PlayVideoTask(this, request);
            playVideoTask.start();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own view ids first; only the ids below are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                // Opens the finish screen with the current progress, the reference video URL and
                // its expected local download path. The activity id is added only for learningType
                // 1006.
                Intent intent = new Intent(getActivity(), ExerciseFinishActivity.class);
                VideoCopysModel model = new VideoCopysModel();
                model.courseWareId = mCourseId;
                model.videoName = mCourseWareModel.name;
                model.sourceType = mCourseWareModel.learningType;
                intent.putExtra("PARAM_MODEL", model);
                intent.putExtra("PARAM_PRACTICED_TIME", mCourseWareModel.timesExercised);
                intent.putExtra("PARAM_TARGET_PRACTICE_TIME", mCourseWareModel.timesNeed);
                intent.putExtra("PARAM_LOCAL_VIDEO_PATH", FileUtils.getDownloadPath(mCourseWareModel.refVideo));
                intent.putExtra("PARAM_REF_VIDEO_PATH", mCourseWareModel.refVideo);
                intent.putExtra("PARMA_SHOW_MORE_VIDEO", true);
                if (mCourseWareModel != null && mCourseWareModel.learningType == 1006) {
                    intent.putExtra("PARAM_ACTIVITYID", mActivityId);
                }
                startActivity(intent);
                break;

            case R.id.btn_single:
            case R.id.btn_right:
                if (mCourseWareModel == null) {
                    return;
                }
                // Goes through the permission dispatcher instead of calling downloadFileIfNotExist
                // directly, so the download or exercise starts only after the permission check.
                CoursewareDynamicActivityPermissionsDispatcher.downloadFileIfNotExistWithPermissionCheck(this);
                break;

            case R.id.iv_share:
            case R.id.tv_share:
                if (mCourseWareModel != null) {
                    shareCourseWare(this, mCourseWareModel.cwCover, mCourseWareModel.uid, Constants.getUser().playerId, mCourseWareModel.name);
                }
                break;

            case R.id.tv_bbd_count:
                if (mCourseWareModel == null) {
                    return;
                }
                // Toggles the bbd state from the locally cached isSent flag; the model and view
                // update only after the server confirms.
                if (mCourseWareModel.isSent == 1) {
                    unSelectBbd();
                } else {
                    selectBbd();
                }
                break;
        }
    }

    private void selectBbd() {
        // Sends a +1 for this course. On a true result the local count is incremented and isSent
        // is set without refetching the model, so the header stays consistent with later
        // setCoursewareInfo calls. A failure leaves everything unchanged.
        SendCommodityTask.SendCommodityRequest request = new SendCommodityTask.SendCommodityRequest(Constants.getUser().playerId, mCourseId, "1002", "0", 1);
        new SendCommodityTask(this, request, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean booleans) {
                if (isFinishing()) {
                    return;
                }
                if (booleans) {
                    mCourseWareModel.bangbangdaCount++;
                    mCourseWareModel.isSent = 1;
                    Drawable topSelect = getResources().getDrawable(R.drawable.child_person_dynamic_ic_bbd_select);
                    topSelect.setBounds(0, 0, topSelect.getMinimumWidth(), topSelect.getMinimumHeight());
                    tvBbdCount.setCompoundDrawables(topSelect, null, null, null);
                    if (mCourseWareModel.bangbangdaCount > 0) {
                        tvBbdCount.setText(Util.formatNumber(mCourseWareModel.bangbangdaCount));
                    } else {
                        tvBbdCount.setText(Util.getString(R.string.bang_bang_da));
                    }
                }
            }

            @Override
            public void onTaskFailed(String msg, int statuCode) {

            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(Boolean aBoolean) {

            }
        }).start();
    }

    private void unSelectBbd() {
        // Sends a -1. On success the local count is decremented but never drops below zero, so a
        // count of 0 stays 0 and shows the bang_bang_da label.
        SendCommodityTask.SendCommodityRequest request = new SendCommodityTask.SendCommodityRequest(Constants.getUser().playerId, mCourseId, "1002", "0", -1);
        new SendCommodityTask(this, request, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean booleans) {
                if (isFinishing()) {
                    return;
                }
                if (booleans) {
                    if (mCourseWareModel.bangbangdaCount > 0) {
                        mCourseWareModel.bangbangdaCount--;
                    } else {
                        mCourseWareModel.bangbangdaCount = 0;
                    }
                    mCourseWareModel.isSent = 0;
                    Drawable topSelect = getResources().getDrawable(R.drawable.child_person_dynamic_ic_bbd_unselect);
                    topSelect.setBounds(0, 0, topSelect.getMinimumWidth(), topSelect.getMinimumHeight());
                    tvBbdCount.setCompoundDrawables(topSelect, null, null, null);

                    if (mCourseWareModel.bangbangdaCount > 0) {
                        tvBbdCount.setText(Util.formatNumber(mCourseWareModel.bangbangdaCount));
                    } else {
                        tvBbdCount.setText(Util.getString(R.string.bang_bang_da));
                    }
                }
            }

            @Override
            public void onTaskFailed(String msg, int statuCode) {

            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(Boolean aBoolean) {

            }
        }).start();
    }

    /**
     * Opens the exercise screen with a local reference video path. timesNeed, uid and
     * minDurationNeed are sent as strings while timesExercised and learningType are sent as ints,
     * so the receiving screen must read each with the matching type.
     */
    private void gotoExercise(String videoPath) {
        Intent intent = new Intent(getActivity(), ExerciseActivity.class);

        intent.putExtra("PARAM_VIDEO_TARGET_PRACTISE_TIME", "" + mCourseWareModel.timesNeed);
        intent.putExtra("PARAM_VIDEO_PATH", videoPath);
        intent.putExtra("PARAM_VIDEO_NAME", mCourseWareModel.name);
        intent.putExtra("PARAM_CATEGORY", mCourseWareModel.learningType);
        intent.putExtra("PARAM_COURSEWAREID", "" + mCourseWareModel.uid);
        intent.putExtra("PARAM_MIN_RECORD_TIME", "" + mCourseWareModel.minDurationNeed);
        intent.putExtra("PARAM_PRACTISED_TIME", mCourseWareModel.timesExercised);
        if (mCourseWareModel != null && mCourseWareModel.learningType == 1006) {
            intent.putExtra("PARAM_ACTIVITYID", mActivityId);
        }
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Cleanup is done here because the receiver is registered in onCreate; releasing it also
        // stops broadcasts from reaching setCoursewareInfo after the screen is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (exercise_download != null && mCourseWareModel != null) {
            // Stops any download that is still running for this model so it does not outlive the
            // screen.
            exercise_download.stopDownload(mCourseWareModel);
        }
        if (myReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered; the catch absorbs
                // that, and nulling the field stops a second finish from trying again.
                unregisterReceiver(myReceiver);
                myReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.finish();
    }

    /**
     * Looks for the first reference video that already exists at its download path and practises
     * with it. For example, if the second of three is present, gotoExercise gets its path. If the
     * list is null, empty or has no local file, the download starts instead and gotoExercise is
     * not called.
     */
    public void downloadFileIfNotExist() {
        if (mCourseWareModel.refVideoList != null&&mCourseWareModel.refVideoList.size()>0) {
            for(int i =0;i<mCourseWareModel.refVideoList.size();i++){
                String downloadPath = FileUtils.getDownloadPath(mCourseWareModel.refVideoList.get(i));
                if (new File(downloadPath).exists()) {
                    gotoExercise(downloadPath);
                    return;
                }
            }
        }
        download2();
    }

    /**
     * Offers a dialog that sends the user to the permission settings screen; cancel just closes
     * it.
     */
    public void onPermissionDenied() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Util.getString(R.string.permission_set));
        builder.setMessage(Util.getString(R.string.need_permissions));
        builder.setPositiveButton(Util.getString(R.string.go_set),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.gotoPermission(CoursewareDynamicActivity.this);
                    }
                });
        builder.setNegativeButton(Util.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the grant result to the permission dispatcher so it can continue or abandon the
        // pending download check.
        CoursewareDynamicActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void download2() {
        // The download view drives progress and reports back through onDownloadStart and
        // onDownloadFinish.
        exercise_download.startDownload(mCourseWareModel);
    }

    @Override
    public void loadListData() {
        // Loads the training dynamics list for the current course into refreshListView.
        loadListInfo(refreshListView, mCourseId);
    }

    @Override
    protected View getEmptyView() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.lay_children_courseware_dynamic_teacher_no_data, null);
        // List-style layout params are used so the empty view fills the width and wraps its height
        // inside the list.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onDownloadFinish(String path) {
        // After a download the bottom bar is rebuilt from the model, so the buttons reflect
        // practice progress again.
        if (mCourseWareModel == null || isFinishing()) {
            return;
        }
        setBottomViewStatus();
    }

    @Override
    public void onDownloadStart(String path) {
        // While downloading, both button layouts are hidden and only the progress layout is shown.
        if (mCourseWareModel == null || isFinishing()) {
            return;
        }
        btnSingle.setVisibility(View.GONE);
        layTwoBtn.setVisibility(View.GONE);
        layDownloading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProjectionClick() {
        // Runs the base projection handling first, then opens the projection intro with the same
        // practice extras as gotoExercise. The local path is empty, and the remote reference URL
        // and duration are added instead.
        super.onProjectionClick();
        if (mCourseWareModel == null) {
            return;
        }

        Intent intent = new Intent(this, ScreenIntroActivity.class);

        intent.putExtra("PARAM_VIDEO_TARGET_PRACTISE_TIME", "" + mCourseWareModel.timesNeed);
        intent.putExtra("PARAM_VIDEO_PATH", "");
        intent.putExtra("PARAM_VIDEO_NAME", mCourseWareModel.name);
        intent.putExtra("PARAM_CATEGORY", mCourseWareModel.learningType);
        intent.putExtra("PARAM_COURSEWAREID", "" + mCourseWareModel.uid);
        intent.putExtra("PARAM_MIN_RECORD_TIME", "" + mCourseWareModel.minDurationNeed);
        intent.putExtra("PARAM_PRACTISED_TIME", mCourseWareModel.timesExercised);
        if (mCourseWareModel != null && mCourseWareModel.learningType == 1006) {
            intent.putExtra("PARAM_ACTIVITYID", mActivityId);
        }
        intent.putExtra("course_ware_url", mCourseWareModel.refVideo);
        intent.putExtra("PARARM_COURSEWARE_DURATION", mCourseWareModel.refDuration);

        startActivity(intent);
    }

    private void loadInterestingVideos() {
        // The task and request are built once. Later calls only refresh the request uid to the
        // current mCourseId and start the same task again.
        if (getInterestedCoursewareListTask == null) {
            getInterestedCoursewareListRequest = new GetInterestedCoursewareListTask.GetInterestedCoursewareListRequest(mCourseId);
            getInterestedCoursewareListTask = new GetInterestedCoursewareListTask(this, getInterestedCoursewareListRequest, new OnTaskCompleteListener<ArrayList<CourseWareModel>>() {
                @Override
                public void onTaskComplete(final ArrayList<CourseWareModel> models) {
                    if (isFinishing()) {
                        return;
                    }
                    // Posts the list update to the UI thread because the adapter is changed from
                    // the task callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            interestingCwAdapter.setList(models);
                        }
                    });
                }

                @Override
                public void onTaskFailed(String msg, int statuCode) {

                }

                @Override
                public void onTaskCancel() {

                }

                @Override
                public void onTaskLoadMoreComplete(ArrayList<CourseWareModel> courseWareModels) {

                }
            });
        }
        getInterestedCoursewareListRequest.uid = mCourseId;
        getInterestedCoursewareListTask.start();
    }

    public void loadListInfo(ReFreshListView refreshListView, String courseId) {
        // The task is given the list view itself alongside the request for this course's dynamics.
        GetexerciseDynamicListTask dynamicListTask = new GetexerciseDynamicListTask(refreshListView, new GetexerciseDynamicListTask.GetexerciseDynamicListRequest(courseId), new OnTaskCompleteListener<ArrayList<ExerciseDynamicModel>>() {

            @Override
            public void onTaskFailed(String msg, int statuCode) {


            }

            @Override
            public void onTaskComplete(final ArrayList<ExerciseDynamicModel> list) {

                // Results arriving after the screen starts finishing are ignored.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<ExerciseDynamicModel> models) {

            }
        });

        dynamicListTask.start();
    }

    /**
     * Keeps the header in sync with practice done elsewhere. One action adds one to timesExercised
     * and the upload action resets it to zero; both then re-render through setCoursewareInfo.
     * Broadcasts arriving before the courseware loads are ignored. Any other action does nothing.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_increase_exercise_count")) {//训练次数+1广播
                if (mCourseWareModel != null) {
                    mCourseWareModel.timesExercised += 1;
                    setCoursewareInfo();
                }
                //练习成功，刷新页面
            }else if (intent.getAction().equals("com.calsavex.children.ExercisePlayerAndUploadActivity_Broadcast")){
                if (mCourseWareModel != null) {
                    mCourseWareModel.timesExercised = 0;
                    setCoursewareInfo();
                }
            }
        }

    }
}
