/*
 * Cancelable dialog that shows one message in a fixed style and layout.
 */
package com.calsavex.children.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calsavex.children.R;

public class WisdomAppleDialog extends Dialog {

    private TextView tv_message;

    public WisdomAppleDialog(Context context) {
        this(context, 0);
    }

    public WisdomAppleDialog(Context context, int themeResId) {
        // The themeResId argument is not passed on; the fixed wisdom_apple_dialog style is always
        // used.
        super(context, R.style.wisdom_apple_dialog);
        setContentView(R.layout.dialog_widsom_apple_layout);

        tv_message = (TextView) findViewById(R.id.tv_message);

        setCancelable(true);
    }

    /**
     * Can be called any time after construction, because tv_message is looked up in the
     * constructor.
     */
    public void setMessage(String message) {
        tv_message.setText(message);
    }
}
