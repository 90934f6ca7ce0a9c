/*
 * Bottom-anchored report menu. Each tapped option is mapped to a fixed report code and a localized
 * label, which go to the registered listener, and then the dialog closes. The listener is the only
 * output, so without one a tap does nothing and the dialog stays open.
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
import com.calsavex.children.Util;

public class ReportDialog extends Dialog implements View.OnClickListener {

    /**
     * Set through setOnReportItemClickListener; it stays null until then, and onClick checks it on
     * every tap.
     */
    private onReportItemClickListener onReportItemClickListener;
    private TextView tv_video_1, tv_video_2, tv_video_3, tv_video_4, tv_video_5;

    public ReportDialog(Context context) {
        super(context, R.style.context_munu_dialog);


        // The window is changed before setContentView so that the sheet sits at the bottom of the
        // screen and its height wraps the inflated layout.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
        dialogWindow.setAttributes(p);

        // The layout has to be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.report_dialog_layout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        tv_video_1 = (TextView) findViewById(R.id.tv_video_1);
        tv_video_2 = (TextView) findViewById(R.id.tv_video_2);
        tv_video_3 = (TextView) findViewById(R.id.tv_video_3);
        tv_video_4 = (TextView) findViewById(R.id.tv_video_4);
        tv_video_5 = (TextView) findViewById(R.id.tv_video_5);

        // All five option views share this dialog as their click handler, so onClick tells them
        // apart by view id.
        tv_video_1.setOnClickListener(this);
        tv_video_2.setOnClickListener(this);
        tv_video_3.setOnClickListener(this);
        tv_video_4.setOnClickListener(this);
        tv_video_5.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A tap with no listener set skips both the callback and dismiss.
        if (onReportItemClickListener != null) {
            switch (view.getId()) {
                case R.id.tv_video_1:
                    onReportItemClickListener.onItemClick("s0001", Util.getString(R.string.video_card));
                    break;
                case R.id.tv_video_2:
                    onReportItemClickListener.onItemClick("s0002", Util.getString(R.string.video_not_play));
                    break;
                case R.id.tv_video_3:
                    onReportItemClickListener.onItemClick("s0003", Util.getString(R.string.video_content_difficult));
                    break;
                case R.id.tv_video_4:
                    onReportItemClickListener.onItemClick("s0004", Util.getString(R.string.video_content_not_good));
                    break;
            }
            // Once a listener is set, this runs after any tap on a registered view, even one with
            // no matching case.
            dismiss();
        }
    }

    /**
     * reportCode is the short code picked in onClick, for example "s0002" for the second option,
     * and reportText is the matching localized string.
     */
    public interface onReportItemClickListener {
        void onItemClick(String reportCode, String reportText);
    }

    /**
     * The listener can be set or replaced at any time after construction, and passing null turns
     * the callbacks off.
     */
    public void setOnReportItemClickListener(onReportItemClickListener onReportItemClickListener) {
        this.onReportItemClickListener = onReportItemClickListener;
    }


}
