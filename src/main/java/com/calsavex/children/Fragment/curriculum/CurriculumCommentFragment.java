/*
 * Lists and posts comments for one curriculum inside the detail screen. init builds the list with
 * a header button and an empty view, then schedules the first query. The header button or a
 * comment's reply action opens the input view and sets replyPlayerId and replyCommentId, which
 * onSubmit sends along with the text. Successful creates and deletes refresh the list, the query's
 * total count retitles the host's comment tab, and layout size changes are debounced to hide the
 * input method once the layout stops shrinking.
 */
package com.calsavex.children.Fragment.curriculum;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.curriculum.CurriculumDetailActivity;
import com.calsavex.children.adapter.curriculum.CurriculumCommentAdapter;
import com.calsavex.children.model.curriculum.CurriculumComment;
import com.calsavex.children.task.curriculum.CreateCommentTask;
import com.calsavex.children.task.curriculum.DeleteCommentTask;
import com.calsavex.children.task.curriculum.QueryCommentTask;
import com.calsavex.children.view.CommentInputView;
import com.obtazo.library.listener.OnSizeChangedListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.MyRelativeLayout;
import com.obtazo.library.widget.ReFreshListView;

public class CurriculumCommentFragment extends BaseScrollFragment implements View.OnClickListener,
        CommentInputView.InputListener, CurriculumCommentAdapter.onReplyListener, QueryCommentTask.onTotalCountListener, AbsListView.OnScrollListener, OnSizeChangedListener, Runnable {
    public static final String CURRICULUM_ID = "curriculum_id";
    private CommentInputView layout_input_comment;
    /**
     * Reply target of the next submitted comment. Both null means a top-level comment; a click on
     * the header button clears them.
     */
    private String replyPlayerId;
    private String replyCommentId;
    private CurriculumCommentAdapter curriculumCommentAdapter;
    private ReFreshListView mRefreshListView;
    private ImageView iv_say_comment;
    private String curriculumId;
    private MyRelativeLayout resize_layout;
    private boolean mIsKeyboardOpened;//软键盘是否弹起

    @Override
    protected void init() {
        resize_layout = (MyRelativeLayout) findViewById(R.id.resize_layout);
        mRefreshListView = (ReFreshListView) findViewById(R.id.listview);
        View headerView = View.inflate(getActivity(), R.layout.curriculum_comment_header, null);
        iv_say_comment = (ImageView) headerView.findViewById(R.id.iv_say_comment);
        layout_input_comment = (CommentInputView) findViewById(R.id.layout_input_comment);
        layout_input_comment.addClickOutsideViews(mRefreshListView);
        View emptyView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_work_list_empty,null);
        mRefreshListView.setEmptyView(emptyView);
        // The header is added before setAdapter, which older ListView versions require.
        mRefreshListView.addHeaderView(headerView);
        curriculumCommentAdapter = new CurriculumCommentAdapter();
        mRefreshListView.setAdapter(curriculumCommentAdapter);
        // curriculumId is read here but first used by the delayed query and by later submits.
        curriculumId = getArguments().getString(CURRICULUM_ID);
        startGetCommentTask();
    }

    @Override
    protected void initListeners() {
        iv_say_comment.setOnClickListener(this);
        layout_input_comment.setInputListener(this);
        curriculumCommentAdapter.setReplyListener(this);
        mRefreshListView.setOnScrollListener(this);
        resize_layout.setOnSizeChangedListener(this);
    }

    /**
     * 开启获取评论任务
     */
    private void startGetCommentTask() {
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed query is skipped if the fragment finished in the meantime or the
                // list is gone.
                if (!isFinishing() && mRefreshListView != null) {
                    QueryCommentTask.QueryCommentRequest request = new QueryCommentTask.QueryCommentRequest(curriculumId, "1");
                    QueryCommentTask curriculumTask = new QueryCommentTask(mRefreshListView, request);
                    // Registering as the total-count listener drives onTotalCount, which updates
                    // the comment tab title.
                    curriculumTask.setTotalCountListener(CurriculumCommentFragment.this);
                    curriculumTask.start();
                }
            }
        }, 500);
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_curriculm_comment;
    }

    @Override
    public void onClick(View v) {
        // The header button starts a top-level comment: the reply ids are cleared so the next
        // submit has no reply target.
        if (v.getId() == R.id.iv_say_comment) {
            layout_input_comment.setVisibility(View.VISIBLE);
            layout_input_comment.showInputMethod();
            layout_input_comment.setHint(Util.getString(R.string.talk_something));
            // scrollToStick is called only when the host is CurriculumDetailActivity; any other
            // host just shows the input.
            if (getActivity() != null && getActivity() instanceof CurriculumDetailActivity) {
                ((CurriculumDetailActivity) getActivity()).scrollToStick();
            }
            replyPlayerId = null;
            replyCommentId = null;

        }
    }


    @Override
    public void onSubmit(String content) {
        // Sends the reply ids as last set by onClick or onReplay.
        startAddCommentTask(content);
    }

    @Override
    public void onIntputClose() {
        // Closing the input lets the host show its start-curriculum control again; onInputOpen
        // hides it.
        layout_input_comment.setVisibility(View.GONE);
        if (getActivity() != null && getActivity() instanceof CurriculumDetailActivity) {
            ((CurriculumDetailActivity) getActivity()).setStartCurriculumShow(true);
        }
    }

    @Override
    public void onInputOpen() {
        if (getActivity() != null && getActivity() instanceof CurriculumDetailActivity) {
            ((CurriculumDetailActivity) getActivity()).setStartCurriculumShow(false);
        }
    }

    /**
     * 回复操作
     */
    @Override
    public void onReplay(CurriculumComment comment) {
        layout_input_comment.setVisibility(View.VISIBLE);
        layout_input_comment.showInputMethod();
        if (getActivity() != null && getActivity() instanceof CurriculumDetailActivity) {
            ((CurriculumDetailActivity) getActivity()).scrollToStick();
        }
        // If the comment has no player, the hint and reply ids keep their previous values, so the
        // next submit goes to the earlier target, or is top-level.
        if (comment != null && comment.playerVo != null) {
            layout_input_comment.setHint(Util.getString(R.string.reply) + " " + comment.playerVo.nickName);
            replyPlayerId = comment.playerVo.playerId;
            replyCommentId = comment.uid;
        }
    }

    /**
     * 删除评论
     */
    @Override
    public void deleteComment(CurriculumComment comment) {
        // A null comment is ignored.
        if (comment != null) {
            startDeleteCommentTask(comment.uid);
        }
    }

    /**
     * 开启删除评论Task
     */
    private void startDeleteCommentTask(String uid) {
        DeleteCommentTask.DeleteCommentRequest request = new DeleteCommentTask.DeleteCommentRequest(uid);
        new DeleteCommentTask(getActivity(), request, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean aBoolean) {
                ToastUtil.showErrorToast(Util.getString(R.string.delete_success));
                // On success the list reloads so the deleted comment disappears.
                mRefreshListView.refresh();
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean aBoolean) {
            }

            @Override
            public void onTaskFailed(String err, int code) {
                // Only code 101 is handled: it shows the command_deleted message and reloads the
                // list. Every other failure code is ignored.
                if (code == 101) {
                    ToastUtil.showErrorToast(Util.getString(R.string.command_deleted));
                    mRefreshListView.refresh();
                }
            }

            @Override
            public void onTaskCancel() {
            }
        }).start();
    }

    /**
     * 开启添加评论Task
     *
     * @param content 评论内容
     */
    private void startAddCommentTask(String content) {
        // replyPlayerId and replyCommentId may both be null, which makes a top-level comment.
        CreateCommentTask.CreateCommentRequest addCommentRequest = new CreateCommentTask.CreateCommentRequest(content, curriculumId
                , "1", replyPlayerId, replyCommentId);
        new CreateCommentTask(getActivity(), addCommentRequest, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean aBoolean) {
                // replyPlayerId is read when the task completes, not when it was submitted, and
                // that reading picks between the review and reply messages.
                if (TextUtils.isEmpty(replyPlayerId)) {
                    ToastUtil.showErrorToast(Util.getString(R.string.review_success));
                } else {
                    ToastUtil.showErrorToast(Util.getString(R.string.reply_success));
                }
                mRefreshListView.refresh();
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean aBoolean) {
            }

            @Override
            public void onTaskFailed(String err, int code) {
                if (code == 101) {
                    ToastUtil.showErrorToast(Util.getString(R.string.command_deleted));
                    mRefreshListView.refresh();
                }
            }

            @Override
            public void onTaskCancel() {
            }
        }).start();
    }

    //获取评论数量
    @Override
    public void onTotalCount(final int count) {
        // The count is handled through MainHandlerUtil. The guard drops it once the fragment is
        // detached or finishing. The cast below is not checked, so the host must be
        // CurriculumDetailActivity when a count arrives.
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || isFinishing()) {
                    return;
                }
                // A count of 0 shows the plain commend title; a count of 12 shows that title
                // followed by "(12)".
                if (count == 0) {
                    ((CurriculumDetailActivity) getActivity()).updateCommentTabTitle(Util.getString(R.string.commend));
                } else {
                    ((CurriculumDetailActivity) getActivity()).updateCommentTabTitle(Util.getString(R.string.commend) + "(" + count + ")");
                }
            }
        });
    }

    /**
     * 滑动隐藏输入看
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The input method hides as soon as the user starts dragging the list. Flings and the idle
        // state leave it alone.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            layout_input_comment.hideInputMethod();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void sizeChanged(View v, int w, int h, int oldw, int oldh) {
        mIsKeyboardOpened = false;
        Log.i("高度", "h = " + h + ",oldh = " + oldh);
        // A smaller height, for example oldh 1800 and h 1100, is taken as the keyboard opening. An
        // equal or larger height counts as closed.
        if (h < oldh) {
            mIsKeyboardOpened = true;
        } else {
            mIsKeyboardOpened = false;
        }
        // Removing any pending run before posting again debounces bursts of size changes, so only
        // the last change decides, 300 ms later.
        MainHandlerUtil.removeCallbacks(this);
        MainHandlerUtil.postDelayed(this, 300);
    }

    @Override
    public void run() {
        // Posted only by sizeChanged. When the last size change was not a shrink, the input method
        // is hidden.
        if (!mIsKeyboardOpened) {
            if (layout_input_comment != null) {
                layout_input_comment.hideInputMethod();
            }
        }
    }

    @Override
    public void recoverToTop() {
        super.recoverToTop();
        if (mRefreshListView != null) {
            // Scrolls smoothly to position 0, which is the header row.
            mRefreshListView.smoothScrollToPosition(0);
        }
    }
}
