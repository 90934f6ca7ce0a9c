/*
 * Result screen shown after a curriculum is added. It reads from the Intent whether the box is
 * logged in and which curriculum was added. The confirm button dismisses the top hint. The start
 * button either asks the server to start that curriculum for the current user's player and starts
 * a countdown once the task completes, or opens a web page at Constants.SHARE_BOX_BUY. Pressing
 * back stops the countdown.
 */
package com.calsavex.children.activity.curriculum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.curriculum.StartCurriculumTask;
import com.calsavex.children.view.CurriculumSuccessCountView;
import com.obtazo.library.listener.OnTaskCompleteListener;

/**
 * 添加课程成功界面
 */
public class CurriculumAddSuccessActivity extends ChildrenBaseActivity {

    /**
     * Extra keys read in onCreate; a missing IS_LOGINED_BOX counts as false.
     */
    public static final String IS_LOGINED_BOX = "is_logined_box";
    public static final String CURRICULUM_ID = "curriculum_id";

    private boolean isLoginedBox;
    private String curriculumId;

    private TextView tv_ok;
    private CurriculumSuccessCountView mCountView;
    private RelativeLayout rl_top_hint;
    private TextView tv_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_add_result);
        setTitle(Util.getString(R.string.add_curriculum));
        // When the flag is false, the start button always opens the web page instead of starting
        // the curriculum.
        isLoginedBox = getIntent().getBooleanExtra(IS_LOGINED_BOX, false);
        curriculumId = getIntent().getStringExtra(CURRICULUM_ID);
        initView();
        initListener();
    }

    private void initView() {
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        mCountView = (CurriculumSuccessCountView) findViewById(R.id.rl_hint);
        rl_top_hint = (RelativeLayout) findViewById(R.id.rl_top_hint);
        tv_start = (TextView) findViewById(R.id.tv_start);
    }

    private void initListener() {
        // Both buttons are routed to onClick below, which tells them apart by view id.
        tv_ok.setOnClickListener(this);
        tv_start.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:// 确定
                rl_top_hint.setVisibility(View.GONE);
                break;
            case R.id.tv_start://开始上课
                // Starting needs both the logged-in flag and a current user, since the request is
                // built from that user's playerId; if either is missing, the web page opens
                // instead.
                if (isLoginedBox && Constants.getUser() != null) {
                    StartCurriculumTask.StartCurrriculumRequest request = new StartCurriculumTask.StartCurrriculumRequest(Constants.getUser().playerId, curriculumId);
                    // The returned Boolean is not checked, so any completion starts the countdown;
                    // the failure, cancel and load-more callbacks are empty and leave the screen
                    // unchanged.
                    new StartCurriculumTask(this, request, new OnTaskCompleteListener<Boolean>() {
                        @Override
                        public void onTaskComplete(Boolean aBoolean) {
                            //开始倒计时
                            mCountView.startCountDown();
                        }

                        @Override
                        public void onTaskLoadMoreComplete(Boolean aBoolean) {

                        }

                        @Override
                        public void onTaskFailed(String error, int status) {

                        }

                        @Override
                        public void onTaskCancel() {

                        }
                    }).start();
                } else {
                    // The page address is passed under the extra key "url".
                    Intent intent = new Intent(this, AbsWebActivity.class);
                    intent.putExtra("url", Constants.SHARE_BOX_BUY);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The countdown is stopped after the base handling so it does not keep running once the
        // screen is left; this also runs when the start button was never pressed.
        super.onBackPressed();
        mCountView.stopCountDown();
    }
}
