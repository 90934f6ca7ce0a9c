package com.calsavex.children.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtazo.library.util.DipUtil;

/**
 * 通用对话框：标题、内容(文字或自定义view)、左右两个按钮
 * 按钮的 which：左 0，右 1
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvMessage;
    private FrameLayout layContent;
    private TextView btnLeft;
    private TextView btnRight;

    private DialogInterface.OnClickListener leftListener;
    private DialogInterface.OnClickListener rightListener;
    /**
     * 显示了自定义view(如输入框)时，由监听自己决定何时关闭
     */
    private boolean hasContentView;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(context);
    }

    /**
     * 获取对话框，标题、内容、按钮文字为空时不显示
     */
    public static BaseDialog getDialog(Context context, String title, String message,
                                       String leftText, DialogInterface.OnClickListener leftListener,
                                       String rightText, DialogInterface.OnClickListener rightListener) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setButton(dialog.btnLeft, leftText);
        dialog.setButton(dialog.btnRight, rightText);
        dialog.leftListener = leftListener;
        dialog.rightListener = rightListener;
        return dialog;
    }

    private void initView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DipUtil.getIntDip(8));
        root.setBackground(bg);
        int padding = DipUtil.getIntDip(16);

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(padding, padding, padding, 0);
        root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvMessage = new TextView(context);
        tvMessage.setTextColor(Color.parseColor("#666666"));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setPadding(padding, padding, padding, 0);
        root.addView(tvMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layContent = new FrameLayout(context);
        layContent.setPadding(padding, padding, padding, 0);
        layContent.setVisibility(View.GONE);
        root.addView(layContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout layButton = new LinearLayout(context);
        layButton.setOrientation(LinearLayout.HORIZONTAL);
        layButton.setPadding(0, padding, 0, 0);
        btnLeft = createButton(context, Color.parseColor("#999999"));
        btnRight = createButton(context, Color.parseColor("#2eaac9"));
        layButton.addView(btnLeft, new LinearLayout.LayoutParams(0, DipUtil.getIntDip(48), 1));
        layButton.addView(btnRight, new LinearLayout.LayoutParams(0, DipUtil.getIntDip(48), 1));
        root.addView(layButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root, new ViewGroup.LayoutParams(DipUtil.getScreenWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new GradientDrawable());
        }
    }

    private TextView createButton(Context context, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setOnClickListener(this);
        return button;
    }

    private void setTitleText(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    private void setMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    private void setButton(TextView button, String text) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * 在内容处显示自定义view
     */
    public void showContentView(View view) {
        hasContentView = true;
        layContent.removeAllViews();
        layContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        DialogInterface.OnClickListener listener = v == btnLeft ? leftListener : rightListener;
        int which = v == btnLeft ? 0 : 1;
        if (listener == null) {
            dismiss();
            return;
        }
        listener.onClick(this, which);
        if (!hasContentView) {
            dismiss();
        }
    }
}
