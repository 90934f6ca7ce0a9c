/*
 * Non-cancelable consent dialog. Its text is built from three string resources, with the middle
 * part turned into a link that opens the agreement page in a web activity. The cancel button
 * closes all tracked activities and exits the app. The confirm view is exposed through btn_sure
 * and gets no handler here, so the caller must attach one.
 */
package com.calsavex.children.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.application.ActivityMgr;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;

public class UserProtocolDialog extends AppCompatDialog implements View.OnClickListener {
    public static String hasAgree = "hasAgree";
    private Context context;
    public View btn_sure;

    public UserProtocolDialog(@NonNull Context context) {
        // This constructor uses a fixed default theme, and the second constructor takes the theme
        // from the caller.
        super(context, R.style.alert_activity2);
        init(context);
    }

    public UserProtocolDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setContentView(R.layout.dialog_user_protocol);
        // Back presses and outside touches are both disabled, so the user can leave the dialog
        // only through one of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        String content1 = Util.getString(R.string.user_content_1);
        String content2 = Util.getString(R.string.user_content_2);
        String content3 = Util.getString(R.string.user_content_3);

        String content = content1 + content2 + content3;
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content1 + content2 + content3);

        // The span covers exactly the second string. For example, if content1 has 12 characters
        // and content2 has 6, the link covers characters 12 to 17 (indices 12 up to, but not
        // including, 18).
        int length2 = content1.length();
        int length21 = length2 + content2.length();

        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either end of the range from joining the
        // link.
        spannableString.setSpan(new TextViewURLSpan(), length2, length21,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView tv_content = (TextView) findViewById(R.id.tv_content);

        tv_content.setText(spannableString);

        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan,
        // and the link could not be tapped.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        // Kept in a public field so that the owner can attach the agree action after construction.
        btn_sure = findViewById(R.id.btn_sure);
        View btn_cancel = findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Tracked activities are finished before the process exit, so declining leaves
                // nothing of the app open.
                ActivityMgr.getInstance().finishActivities();
                MApplication.exitApp();
                break;
        }
    }

    /**
     * 显示网页
     */
    class TextViewURLSpan extends ClickableSpan {

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Draws the link in the protocol blue and without the default underline.
            ds.setColor(MApplication.getInstance().getResources().getColor(R.color.blue_user_protocol));
            ds.setUnderlineText(false);    //不显示下划线
        }

        @Override
        public void onClick(View widget) {
            // Takes the context from the tapped widget, so the web page opens from whatever
            // context hosts the dialog; the page address goes in the "url" extra.
            Intent intent = new Intent(widget.getContext(), AbsWebActivity.class);
            intent.putExtra("url", Constants.REGISTER_AGREEMENT);
            widget.getContext().startActivity(intent);
        }
    }
}
