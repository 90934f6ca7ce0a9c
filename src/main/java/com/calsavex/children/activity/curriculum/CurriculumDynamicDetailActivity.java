/*
 * Shows one curriculum dynamic as a header (the poster's avatar, name, age, training counts,
 * description and a comparison video) above a refreshable list of comments. onCreate reads the
 * dynamic id from the intent, builds the header, then starts two tasks: one fills the comment list
 * and reports its total count, the other fills the header and stores the curriculum id and dynamic
 * that the start button and sharing read later. Comments and replies go through CommentInputView,
 * and replyPlayerId and replyCommentId are the shared state that makes a submission either a
 * top-level comment or a reply. Scroll and layout-size callbacks hide the soft keyboard, and
 * video-player events show or hide the result label over the video.
 */
package com.calsavex.children.activity.curriculum;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.adapter.curriculum.CurriculumCommentAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.curriculum.CurriculumComment;
import com.calsavex.children.model.curriculum.CurriculumDynamic;
import com.calsavex.children.task.chongedu.h5WisdomTree.WisdomTreeShareInfoTask;
import com.calsavex.children.task.curriculum.CreateCommentTask;
import com.calsavex.children.task.curriculum.DeleteCommentTask;
import com.calsavex.children.task.curriculum.GetCurriculumDynamicDetailTask;
import com.calsavex.children.task.curriculum.QueryCommentTask;
import com.calsavex.children.utils.DateUtils;
import com.calsavex.children.view.CommentInputView;
import com.calsavex.children.view.JCHuhooVideoPlayer;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.listener.OnSizeChangedListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.MyRelativeLayout;
import com.obtazo.library.widget.ReFreshListView;
import com.obtazo.library.widget.RoundImageView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * The activity is its own listener for the adapter, comment query, input view, list scrolling,
 * video player, layout size and share popup; Runnable is implemented so the debounced keyboard
 * check in sizeChanged can post the activity itself.
 */
public class CurriculumDynamicDetailActivity extends ChildrenBaseActivity
        implements CurriculumCommentAdapter.onReplyListener, QueryCommentTask.onTotalCountListener, CommentInputView.InputListener, AbsListView.OnScrollListener,
        JCUserAction, OnSizeChangedListener,Runnable ,SharePopupWindow.ShareCompleteListener {
    /**
     * Intent extra key that onCreate reads the dynamic id from; callers must put a non-empty
     * string under it, or the activity finishes at once.
     */
    public static String DYNAMIC_ID = "dynamicid";
    private String dynamicId;
    private TextView tv_start_curriculum;
    private CurriculumCommentAdapter mAdapter;
    private ReFreshListView refresh_listview;
    private TextView tv_comment_size;
    private CommentInputView inputView;
    private View headView;
    /**
     * Both reply ids are null for a top-level comment and set together by onReplay; they are sent
     * with the create request.
     */
    private String replyPlayerId;
    private String replyCommentId;
    /**
     * Null until the detail task completes, so the start-curriculum button does nothing before
     * then.
     */
    private String curriculumId;
    private ImageView ivComment;
    private JCHuhooVideoPlayer videoPlayer;
    public RoundImageView iv_round_head;
    public TextView tv_train_total;
    public TextView tv_time;
    public TextView tv_curriculum_name;
    public TextView tv_desc;
    public TextView tv_nick_name;
    public TextView tv_gender;
    public TextView tv_result;
    private CardView card_view;
    /**
     * Set by sizeChanged from the last height change and read by run after the debounce delay.
     */
    private boolean mIsKeyboardOpened;
    private MyRelativeLayout my_rl;
    /**
     * Holds the loaded detail for sharing; the share button returns early while it is null.
     */
    private CurriculumDynamic mCurriculumDynamic;
    private SharePopupWindow mSharePopWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_dynamic_detail_layout);
        // A null or empty id finishes the activity with its finish animation.
        dynamicId = getIntent().getStringExtra(DYNAMIC_ID);
        if (TextUtils.isEmpty(dynamicId)) {
            setHasFinishAnimation(true);
            finish();
        }
        setBtnTitleRightText(Util.getString(R.string.share));
        initView();
        initListener();
        // Both tasks need the views from initView, since the comment query is handed
        // refresh_listview and the detail callback writes into the header views.
        getCommentTask();
        getCurriculumDynamicDetailTask();
    }


    private void initView() {
        my_rl = (MyRelativeLayout) findViewById(R.id.my_rl);
        TextView btn_title_right = (TextView) findViewById(R.id.btn_title_right);
        btn_title_right.setTextColor(getResources().getColor(R.color.color_4bcaf0));
        refresh_listview = (ReFreshListView) findViewById(R.id.refresh_listview);
        inputView = (CommentInputView) findViewById(R.id.inputLay);
        inputView.setInputListener(this);
        tv_start_curriculum = (TextView) findViewById(R.id.tv_start_curriculum);
        headView = View.inflate(this, R.layout.include_curriculum_dynamic_detail_header, null);
        refresh_listview.addHeaderView(headView);
        card_view = (CardView) headView.findViewById(R.id.card_view);
        // The card is 60dp narrower than the screen with a 1.8:1 video area, e.g. a 1080 px screen
        // with getIntDip(60) returning 180 gives width 900 and video height 500; the card adds
        // 45dp for the caption row.
        int width = DipUtil.getScreenWidth() - DipUtil.getIntDip(60);
        int height = (int) (width / 1.8f);
        LinearLayout.LayoutParams card_view_params = (LinearLayout.LayoutParams) card_view.getLayoutParams();
        card_view_params.width = width;
        card_view_params.height = height + DipUtil.getIntDip(45);
        card_view.requestLayout();
        videoPlayer = (JCHuhooVideoPlayer) headView.findViewById(R.id.video_player);
        // The player starts with an empty URL and the default thumbnail; the detail callback calls
        // setUp again with the real file path and cover.
        videoPlayer.setNeedShowShareButton(false);
        videoPlayer.setNeedCoverLayShow(true);
        videoPlayer.setUp("", 0);
        videoPlayer.thumbImageView.setImageResource(R.drawable.children_default);
        LinearLayout.LayoutParams video_player_params = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
        video_player_params.height = height;
        videoPlayer.requestLayout();
        ivComment = (ImageView) headView.findViewById(R.id.iv_say_comment);
        tv_comment_size = (TextView) headView.findViewById(R.id.tv_comment_size);
        iv_round_head = (RoundImageView) headView.findViewById(R.id.iv_round_head);
        tv_nick_name = (TextView) headView.findViewById(R.id.tv_nick_name);
        tv_gender = (TextView) headView.findViewById(R.id.tv_gender);
        tv_train_total = (TextView) headView.findViewById(R.id.tv_train_total);
        tv_desc = (TextView) headView.findViewById(R.id.tv_desc);
        tv_curriculum_name = (TextView) headView.findViewById(R.id.tv_curriculum_name);
        tv_time = (TextView) headView.findViewById(R.id.tv_time);
        tv_result = (TextView) headView.findViewById(R.id.tv_result);
        FrameLayout.LayoutParams result_params = (FrameLayout.LayoutParams) tv_result.getLayoutParams();
        // The result label is placed at half the video height less 55dp, e.g. height 500 and
        // getIntDip(55) returning 165 gives a top margin of 85; when half the height is not above
        // 55dp it is centred instead.
        int all = height / 2;
        if (all > DipUtil.getIntDip(55)) {
            result_params.topMargin = all - DipUtil.getIntDip(55);
        } else {
            result_params.gravity = Gravity.CENTER;
        }
        tv_result.requestLayout();
        mAdapter = new CurriculumCommentAdapter();
        refresh_listview.setAdapter(mAdapter);
    }

    private void initListener() {
        tv_start_curriculum.setOnClickListener(this);
        mAdapter.setReplyListener(this);
        ivComment.setOnClickListener(this);
        // Registers the list with the input view as an outside view, so the input view's own
        // outside-touch handling covers taps on the comments.
        inputView.addClickOutsideViews(refresh_listview);
        refresh_listview.setOnScrollListener(this);
        // A static registration, so events from the player class arrive here through onEvent.
        JCVideoPlayer.setJcUserAction(this);
        my_rl.setOnSizeChangedListener(this);
    }

    private void getCommentTask() {
        // The same "2" is passed with dynamicId when creating comments, so queries and submissions
        // use matching values.
        QueryCommentTask.QueryCommentRequest queryRequest = new QueryCommentTask.QueryCommentRequest(dynamicId, "2");
        QueryCommentTask task = new QueryCommentTask(refresh_listview, queryRequest);
        task.setTotalCountListener(this);
        task.start();
    }

    private void getCurriculumDynamicDetailTask() {
        GetCurriculumDynamicDetailTask.GetCurriculumDynamicDetailRequest request = new GetCurriculumDynamicDetailTask.GetCurriculumDynamicDetailRequest(dynamicId);
        new GetCurriculumDynamicDetailTask(this, request, new OnTaskCompleteListener<CurriculumDynamic>() {

            @Override
            public void onTaskComplete(CurriculumDynamic result) {
                // Any exception while filling the header is caught and printed, which stops the
                // remaining steps, so views after the failing line keep their earlier content.
                try {
                    curriculumId = result.curriculumId;
                    mCurriculumDynamic = result;
                    setTitle(result.peNickName + Util.getString(R.string.growth_dynamics));
                    tv_gender.setText(result.age + "");

                    AsyncImageManager.downloadAsync(iv_round_head, FileUtils.getLittleMediaUrl(result.peHeadImgPath), R.drawable.children_default);
                    tv_nick_name.setText(result.peNickName);
                    SpannableString finish_all_count_train_spannable = new SpannableString(String.format(Util.getString(R.string.finish_all_count_train), result.exercisedTimes));
                    // The highlight starts at character 4 and spans the length of exercisedTimes,
                    // e.g. "12" colours characters 4 and 5; this lines up only if the formatted
                    // string places the count at index 4.
                    finish_all_count_train_spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#fc8163")), 4, 4 + result.exercisedTimes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_train_total.setText(finish_all_count_train_spannable);
                    tv_desc.setText(result.description);
                    SpannableString schedule_spannable = new SpannableString(Util.getString(R.string.schedule_of_classes_being_studied) + result.curriculumName);
                    // The highlight starts at index 9, so it covers curriculumName only when the
                    // schedule prefix string is nine characters long; a shorter string would make
                    // the span end past the text.
                    schedule_spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#fc8163")), 9, 9 + result.curriculumName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_curriculum_name.setText(schedule_spannable);
                    tv_result.setText(result.exercisedDays + Util.getString(R.string.day_of_change));

                    videoPlayer.setUp(result.compFilePath, 0);
                    AsyncImageManager.downloadAsync(videoPlayer.thumbImageView, result.compareCoverPath, R.drawable.children_default);
                    // createdDate is parsed as a long; a non-numeric value throws, the catch ends
                    // population, and the gender styling below is skipped.
                    tv_time.setText(DateUtils.getCreateTime(Long.valueOf(result.createdDate)));
                    // Only "1" gets the boy styling; any other value, including null, gets the
                    // girl styling.
                    if ("1".equals(result.gender)) {
                        tv_gender.setBackgroundResource(R.drawable.boy_bg);
                        tv_gender.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_boy, 0, 0, 0);
                    } else {
                        tv_gender.setBackgroundResource(R.drawable.girl_bg);
                        tv_gender.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_girl, 0, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTaskLoadMoreComplete(CurriculumDynamic result) {

            }

            @Override
            public void onTaskFailed(String msg, int failType) {

            }

            @Override
            public void onTaskCancel() {

            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The comment icon clears both reply ids so the next submission is a top-level
            // comment, not a reply to an earlier target.
            case R.id.iv_say_comment:
                inputView.showInputMethod();
                inputView.setHint(Util.getString(R.string.talk_something));
                replyPlayerId = null;
                replyCommentId = null;
                break;
            case R.id.tv_start_curriculum:
                // Ignored until the detail load has supplied a curriculum id.
                if (!TextUtils.isEmpty(curriculumId)) {
                    Intent intent = new Intent(this, CurriculumDetailActivity.class);
                    intent.putExtra("curriculumId", curriculumId);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onReplay(CurriculumComment comment) {
        inputView.setVisibility(View.VISIBLE);
        inputView.showInputMethod();
        // The input opens even for a null comment or author, but the hint and reply ids change
        // only when both exist; otherwise the previous reply target stays.
        if (comment != null && comment.playerVo != null) {
            inputView.setHint(Util.getString(R.string.reply) + comment.playerVo.nickName);
            replyPlayerId = comment.playerVo.playerId;
            replyCommentId = comment.uid;
        }

    }

    @Override
    public void deleteComment(CurriculumComment comment) {
        // Deletion goes by the comment uid; a null comment is ignored.
        if (comment != null)
            startDeleteCommentTask(comment.uid);
    }

    private void startDeleteCommentTask(String id) {
        DeleteCommentTask.DeleteCommentRequest deleteCommentRequest = new DeleteCommentTask.DeleteCommentRequest(id);
        new DeleteCommentTask(getActivity(), deleteCommentRequest, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean result) {
                ToastUtil.showErrorToast(Util.getString(R.string.delete_success));
                // Only success shows a toast and refreshes the list; failure and cancel do
                // nothing.
                refresh_listview.refresh();
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

            @Override
            public void onTaskFailed(String msg, int failType) {

            }

            @Override
            public void onTaskCancel() {

            }
        }).start();
    }

    @Override
    public void onTotalCount(final int count) {
        // The count arrives from the query task and is dropped once the activity is finishing.
        if (isFinishing())
            return;
        // Posted to the main thread because the label is a view; a count of 0 shows the bare
        // label, and e.g. 3 shows the label followed by "(3)".
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (count == 0) {
                    tv_comment_size.setText(Util.getString(R.string.commend));
                } else {
                    tv_comment_size.setText(Util.getString(R.string.commend) + "(" + count + ")");
                }
            }
        });
    }

    @Override
    public void onSubmit(String content) {
        startAddCommentTask(content);
    }

    @Override
    public void onIntputClose() {
        // The input view and the start button take turns at the bottom: closing the input brings
        // the button back, and opening it hides the button.
        inputView.setVisibility(View.GONE);
        tv_start_curriculum.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInputOpen() {
        tv_start_curriculum.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);
    }

    private void startAddCommentTask(String content) {
        // The reply ids are captured into the request now, so a later onClick or onReplay does not
        // change this submission.
        CreateCommentTask.CreateCommentRequest createCommentRequest = new CreateCommentTask.CreateCommentRequest(content, dynamicId, "2", replyPlayerId, replyCommentId);
        new CreateCommentTask(getActivity(), createCommentRequest, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean result) {
                // The toast choice reads replyPlayerId when the task completes, so it reflects the
                // field at that moment rather than at submission.
                if (TextUtils.isEmpty(replyPlayerId)) {
                    ToastUtil.showErrorToast(Util.getString(R.string.commend));
                } else {
                    ToastUtil.showErrorToast(Util.getString(R.string.reply));
                }
                refresh_listview.refresh();
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

            @Override
            public void onTaskFailed(String msg, int failType) {
                // 101: the replied-to comment no longer exists
                if (failType == 101) {

                    // Refreshing reloads the list so the removed comment no longer appears.
                    ToastUtil.showErrorToast(Util.getString(R.string.command_deleted));
                    refresh_listview.refresh();
                }
            }

            @Override
            public void onTaskCancel() {

            }


        }).start();
    }

    @Override
    public void onBtnTitleRightClick(View view) {
        super.onBtnTitleRightClick(view);
        // Sharing waits for the detail, since the title, description and cover come from it.
        if (mCurriculumDynamic == null) {
            return;
        }
        // The popup is created once and reused on later clicks.
        if (mSharePopWindow == null) {
            mSharePopWindow = new SharePopupWindow(this, SharePopupWindow.ShareType.child_share);
        }

        String coverPath = mCurriculumDynamic.compareCoverPath;
        UMImage image;
        // The cover URL is used when present, otherwise a bundled default image.
        if (!TextUtils.isEmpty(coverPath)) {
            image = new UMImage(CurriculumDynamicDetailActivity.this, coverPath);
        } else {
            image = new UMImage(CurriculumDynamicDetailActivity.this, R.drawable.icon_share_default);
        }

        String description = mCurriculumDynamic.description;
        String title = mCurriculumDynamic.peNickName + Util.getString(R.string.growth_dynamics);
        // The shared link is the constant prefix followed by this dynamic's id.
        String result = Constants.SHARE_CURRICULUM_DYNAMIC + dynamicId;
        mSharePopWindow.setCompleteListener(this);
        // The popup receives the link, a combined "title - description" text, the image, then the
        // title and description separately.
        mSharePopWindow.showShareView(result, title + " - " + description, image, title, description);
    }

    @Override
    public void onBackPressed() {
        // When the video player reports that it handled the back press, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Videos stop whenever the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Hides the keyboard only when the user starts dragging the list, not on fling or idle.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            inputView.hideInputMethod();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onEvent(int type, String url, int screen, Object... objects) {
        // Player events after finish are ignored so the label is not touched.
        if (isFinishing()) {
            return;
        }
        // player action codes: hide the result label on 0 / 101, show it on 6 / 14
        switch (type) {
            case 0:
            case 101:
                tv_result.setVisibility(View.GONE);
                break;
            case 6:
            case JCHuhooVideoPlayer.EVENT_RELEASE:
                tv_result.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void sizeChanged(View view, int w, int h, int oldw, int oldh) {
        mIsKeyboardOpened = false;
        // A shrinking root height is read as the keyboard opening; any other change, including
        // equal heights, counts as closed.
        if (h < oldh) {
            mIsKeyboardOpened = true;
        } else {
            mIsKeyboardOpened = false;
        }
        // Removing the pending run first debounces rapid size changes, so only the last change
        // within 300 ms triggers run.
        MainHandlerUtil.removeCallbacks(this);
        MainHandlerUtil.postDelayed(this, 300);
    }

    @Override
    public void run() {
        // Hides the input only when the last size change was not a shrink, i.e. the keyboard is
        // judged closed.
        if (!mIsKeyboardOpened && inputView != null) {
            inputView.hideInputMethod();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the share SDK receives the result of the
        // platform screen it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void shareComplete() {
        // After a completed share, reports it with request value 12; the task gets a null
        // listener, so its outcome is not handled here.
        WisdomTreeShareInfoTask.WisdomTreeShareInfoRequest sharrequest = new WisdomTreeShareInfoTask.WisdomTreeShareInfoRequest(12);
        new WisdomTreeShareInfoTask(this,sharrequest,null).start();
    }
}
