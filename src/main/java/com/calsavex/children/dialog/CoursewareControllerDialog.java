/*
 * Presents a bottom sheet with feedback, screen-projection and cancel entries, forwarding the
 * first two to a single listener set by the caller and closing after any tap.
 */
package com.calsavex.children.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calsavex.children.R;

/**
 * 课件答疑及投屏菜单
 */
public class CoursewareControllerDialog extends Dialog implements View.OnClickListener {

    private TextView tvFeedBack;
    private TextView tvProjectionScreen;
    private TextView tvCancel;

    private OnFeedBackClickListener onFeedBackClickListener;

    public CoursewareControllerDialog(Context context)
    {
        super(context, R.style.context_munu_dialog);
        // The layout is set first so the findViewById calls below find the three entries.
        setContentView(R.layout.dialog_courseware_controller);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        tvFeedBack = (TextView) findViewById(R.id.tv_feed_back);
        tvProjectionScreen = (TextView) findViewById(R.id.tv_projection_screen);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvFeedBack.setOnClickListener(this);
        tvProjectionScreen.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Entries are told apart by view id; a tap with no listener set does nothing beyond
        // closing.
        switch (v.getId()) {
            // 答疑
            case R.id.tv_feed_back:
                if (null != onFeedBackClickListener) {
                    onFeedBackClickListener.onFeedBackClick();
                }
                break;
            // 投屏
            case R.id.tv_projection_screen:
                // Projection reuses the feedback listener, so one OnFeedBackClickListener
                // implementation must handle both callbacks.
                if (null != onFeedBackClickListener) {
                    onFeedBackClickListener.onProjectionClick();
                }
                break;
            // 取消
            case R.id.tv_cancel:
                break;
        }
        // Reached for every entry, including cancel.
        dismiss();
    }

    public void setOnFeedBackClickListener(OnFeedBackClickListener feedBackClickListener)
    {
        this.onFeedBackClickListener = feedBackClickListener;
    }

    /**
     * Callback contract for the two actionable entries; each method is invoked from onClick on the
     * UI thread before the dialog dismisses.
     */
    public interface OnFeedBackClickListener {
        void onFeedBackClick();

        void onProjectionClick();
    }
}
