/*
 * A success panel that shows a ten-second countdown. startCountDown shows it and updates the text
 * once a second, then hides it when time runs out. The close link and stopCountDown cancel the
 * timer and hide the panel at once.
 */
package com.calsavex.children.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;

/**
 * 课程成功课时倒计时
 **/
public class CurriculumSuccessCountView extends RelativeLayout implements View.OnClickListener {

    private TextView tvTick;
    private TextView tvClose;
    private CountDownTimer countDownTimer;

    public CurriculumSuccessCountView(Context context) {
        super(context);
        init();
    }

    public CurriculumSuccessCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.include_curriculum_success, this);
        tvTick = (TextView) findViewById(R.id.tv_tick);
        tvClose = (TextView) findViewById(R.id.tv_close);
        tvClose.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvClose.setOnClickListener(this);
    }

    /**
     * 开始倒计时
     */
    public void startCountDown(){
        setVisibility(VISIBLE);
        // Runs for 10000 ms with one tick per 1000 ms. The text shows whole seconds left, for
        // example 9500 ms gives 9. If the context is not an Activity, or it is finishing, the text
        // and visibility are left unchanged.
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
                    tvTick.setText((millisUntilFinished / 1000) + Util.getString(R.string.before_min_auto));
                }
            }

            @Override
            public void onFinish() {
                if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
                    setVisibility(View.GONE);
                }
            }
        }.start();
    }

    /**
     * 停止倒计时
     */
    public void stopCountDown(){
        // The timer is nulled after cancel, so later calls only hide the view.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Close is the only view given this listener.
        switch (v.getId()){
            case R.id.tv_close:
                stopCountDown();
                break;
        }
    }
}
