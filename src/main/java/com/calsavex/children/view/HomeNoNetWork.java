/*
 * Shows a centered no-network message with a reload button, inflated from a layout into this
 * LinearLayout. Tapping reload calls the registered onReloadListener if one is set, and
 * setErrorMessage replaces the message text.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;

public class HomeNoNetWork extends LinearLayout implements View.OnClickListener {

    private TextView tvMsg;

    private TextView tvReload;

    public HomeNoNetWork(Context context) {
        super(context);
        init();
    }

    public HomeNoNetWork(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children directly, so the
        // findViewById calls below can find them.
        View.inflate(getContext(), R.layout.layout_no_network, this);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvReload = (TextView) findViewById(R.id.tv_reload);
        tvReload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tvReload has this listener, and the id check keeps any other click from triggering
        // a reload.
        int id = v.getId();
        if (id == R.id.tv_reload) {
            if (onReloadListener != null) {
                onReloadListener.onReload();
            }
        }
    }

    private onReloadListener onReloadListener;

    public void setErrorMessage(String message) {
        tvMsg.setText(message);
    }

    public void setOnReloadListener(onReloadListener onReloadListener) {
        this.onReloadListener = onReloadListener;
    }

    public static interface onReloadListener {
        public void onReload();
    }
}
