/*
 * Lets a teacher finish grading one piece of homework by adding a comment, recommending the work,
 * or moving on to the next homework. The ClassWorkModel from the "classwork" extra sets the
 * starting state of the comment and recommend buttons. Each successful network task updates both
 * the button and that model, so a second tap on the same button returns early. The next-homework
 * button runs one of two lookups, chosen by the "uncheck_work" flag: the first ungraded item of
 * the class in "uncheck_class_id", or the work that follows the current uid. When the lookup
 * completes, the page opens CheckHomeWorkNewActivity if a result came back and finishes itself
 * either way.
 */
package com.calsavex.children.activity.teacher;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.classroom.ClassWorkModel;
import com.calsavex.children.task.classwork.CheckClassWorkTask;
import com.calsavex.children.task.classwork.GetNextClassworkExerciseTask;
import com.calsavex.children.task.classwork.GetToCheckClassworkExerciseTask;
import com.calsavex.children.task.classwork.RecommendClassWorkTask;
import com.calsavex.children.view.BaseDialog;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.ToastUtil;

import java.util.ArrayList;

/**
 * 作业批改完成页：评论、推荐、下一份作业
 */
public class FinishCheckHomeWorkActivity extends ChildrenBaseActivity {

    private TextView btn_title_left;
    private TextView tv_comment;
    private TextView tv_recommand;

    /**
     * The work being wrapped up. Its comment and isRecommend fields choose the button states and
     * are written after successful tasks, so they also act as guards against sending the same
     * request twice.
     */
    private ClassWorkModel mClassModel;
    private TextView tv_check_next_homework;//下一份作业

    /**
     * True when the page was reached from the ungraded list. It selects the next-work lookup and
     * is passed on as true in that branch.
     */
    private boolean uncheckWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_check_homwork_layout);
        mClassModel = (ClassWorkModel) getIntent().getSerializableExtra("classwork");
        uncheckWork = getIntent().getBooleanExtra("uncheck_work", false);//是不是未批改的作业
        // init must run before initListener, because initListener reads and wires the views that
        // init looks up.
        init();
        setTitle(Util.getString(R.string.has_been_corrected));
        initListener();
    }

    private void init() {
        btn_title_left = (TextView) findViewById(R.id.btn_title_left);
        btn_title_left.setText(Util.getString(R.string.exit));
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_recommand = (TextView) findViewById(R.id.tv_recommand);
        tv_check_next_homework = (TextView) findViewById(R.id.tv_check_next_homework);
    }

    private void initListener() {
        tv_check_next_homework.setOnClickListener(this);
        // A recommended work shows the button selected with the "recommended" text; otherwise it
        // offers to recommend to the dynamic feed.
        if (mClassModel.isRecommend) {
            tv_recommand.setSelected(true);
            tv_recommand.setText(Util.getString(R.string.recommanded));
        } else {
            tv_recommand.setSelected(false);
            tv_recommand.setText(Util.getString(R.string.recommend_to_dynamic));
        }

        // A non-empty comment means the work was already reviewed. Null and "" both count as not
        // reviewed.
        if (!TextUtils.isEmpty(mClassModel.comment)) {
            tv_comment.setText(Util.getString(R.string.reviewed));
            tv_comment.setSelected(true);
        } else {
            tv_comment.setText(Util.getString(R.string.review_homework));
            tv_comment.setSelected(false);
        }

        tv_comment.setOnClickListener(this);
        tv_recommand.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_recommand:
                // Already recommended, so the tap does nothing. The flag only becomes true after
                // the recommend task succeeds.
                if (mClassModel.isRecommend) {
                    return;
                }

                startRecommandTask();
                break;
            case R.id.tv_comment:
                // Same guard as for recommending: once a comment is stored, the review button no
                // longer opens the dialog.
                if (!TextUtils.isEmpty(mClassModel.comment)) {
                    return;
                }
                // The input view is inflated with no parent and handed to the dialog. The EditText
                // is read only when the confirm button is pressed.
                View commendView = View.inflate(v.getContext(), R.layout.child_comment_layout, null);
                final EditText editText = (EditText) commendView.findViewById(R.id.et_input);
                final BaseDialog dlg = BaseDialog.getDialog(v.getContext(), Util.getString(R.string.please_input_review_content), null, Util.getString(R.string.cancel), null, Util.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String comment = editText.getText().toString();
                        // The code dismisses the dialog only for non-empty text. Empty input shows
                        // an error toast instead of sending anything.
                        if (!TextUtils.isEmpty(comment)) {
                            startCommentTask(comment);
                            dialog.dismiss();
                        } else {
                            ToastUtil.showErrorToast(Util.getString(R.string.commend_not_empty));
                        }
                    }
                });
                // Touching outside the dialog does not close it, so the teacher must use cancel or
                // confirm.
                dlg.setCanceledOnTouchOutside(false);
                dlg.showContentView(commendView);

                dlg.show();
                break;

            case R.id.tv_check_next_homework:
                startGetNextWork();
                break;
        }
    }

    private void startGetNextWork() {
        if (uncheckWork) {//获取下一份未批改的作业
            GetToCheckClassworkExerciseTask.GetToCheckClassworkExerciseRequest request = new GetToCheckClassworkExerciseTask.GetToCheckClassworkExerciseRequest(getIntent().getStringExtra("uncheck_class_id"));
            // start 0 with count 1 asks for a page holding just the first ungraded item of the
            // class.
            request.start = 0;
            request.count = 1;
            new GetToCheckClassworkExerciseTask(this, request, new OnTaskCompleteListener<ArrayList<ClassWorkModel>>() {
                @Override
                public void onTaskComplete(ArrayList<ClassWorkModel> data) {
                    // An empty or null list means nothing is left to grade. The activity still
                    // finishes after the toast.
                    if (data != null && data.size() > 0) {
                        ClassWorkModel workModel = data.get(0);
                        Intent intent = new Intent(FinishCheckHomeWorkActivity.this, CheckHomeWorkNewActivity.class);
                        intent.putExtra("classwork", workModel);
                        // The ungraded flag is carried forward, so the next finish page keeps
                        // walking the ungraded list.
                        intent.putExtra("uncheck_work", true);
                        startActivity(intent);
                    } else {//没有未批改的作业了
                        ToastUtil.showErrorToast(Util.getString(R.string.lasted_work));
                    }
                    // Finishing happens only in onTaskComplete. The failure and cancel callbacks
                    // are empty, so on error the page stays open.
                    setHasFinishAnimation(true);
                    finish();
                }

                @Override
                public void onTaskLoadMoreComplete(ArrayList<ClassWorkModel> data) {

                }

                @Override
                public void onTaskFailed(String errMsg, int errCode) {

                }

                @Override
                public void onTaskCancel() {

                }
            }).start();
        } else {
            // Asks for the work that follows the current one, identified by mClassModel.uid.
            new GetNextClassworkExerciseTask(this, new GetNextClassworkExerciseTask.GetNextClassworkExerciseRequest(mClassModel.uid), new OnTaskCompleteListener<ClassWorkModel>() {
                @Override
                public void onTaskComplete(ClassWorkModel data) {
                    // A result with no uid is treated the same as no result, meaning there is no
                    // more work.
                    if (data != null && !TextUtils.isEmpty(data.uid)) {
                        Intent intent = new Intent(FinishCheckHomeWorkActivity.this, CheckHomeWorkNewActivity.class);
                        // No "uncheck_work" extra is set here, so the next finish page reads it as
                        // false and stays on this path.
                        intent.putExtra("classwork", data);
                        startActivity(intent);
                    } else {//没有更多作业了
                        ToastUtil.showErrorToast(Util.getString(R.string.lasted_work));
                    }
                    setHasFinishAnimation(true);
                    finish();
                }

                @Override
                public void onTaskLoadMoreComplete(ClassWorkModel data) {

                }

                @Override
                public void onTaskFailed(String errMsg, int errCode) {

                }

                @Override
                public void onTaskCancel() {

                }
            }).start();
        }
    }

    private void startCommentTask(final String comment) {
        // Sends the signed-in user's playerId, the work uid, the comment text and a trailing 0, as
        // the request constructor takes them.
        CheckClassWorkTask.CheckClassWorkRequest request = new CheckClassWorkTask.CheckClassWorkRequest(Constants.getUser().playerId, mClassModel.uid, comment, 0);
        new CheckClassWorkTask(this, request, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean data) {
                tv_comment.setText(Util.getString(R.string.reviewed));
                tv_comment.setSelected(true);
                ToastUtil.showOkToast(Util.getString(R.string.review_successed));
                // The comment is stored only after success, which makes the review guard in
                // onClick block further taps. On failure nothing changes and the button stays
                // usable.
                mClassModel.comment = comment;
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean data) {

            }

            @Override
            public void onTaskFailed(String errMsg, int errCode) {

            }

            @Override
            public void onTaskCancel() {

            }
        }).start();
    }

    private void startRecommandTask() {

        RecommendClassWorkTask.RecommandClassWorkRequest request = new RecommendClassWorkTask.RecommandClassWorkRequest(Constants.getUser().playerId, mClassModel.uid);
        new RecommendClassWorkTask(this, request, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean data) {
                tv_recommand.setSelected(true);
                tv_recommand.setText(Util.getString(R.string.recommanded));
                ToastUtil.showOkToast(Util.getString(R.string.work_recommanded));
                // Recording the flag after success stops onClick from sending the recommend
                // request again.
                mClassModel.isRecommend = true;
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean data) {

            }

            @Override
            public void onTaskFailed(String errMsg, int errCode) {

            }

            @Override
            public void onTaskCancel() {

            }
        }).start();
    }
}
