/*
 * An EditText that calls a registered callback with itself when the back key is released while it
 * has focus. This happens in the pre-IME dispatch, before the input method handles the key.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class SoftKeyboradEditText extends AppCompatEditText{
    private OnCancelSoftKeyboradImp onCancelSoftKeyboradImp;

    public SoftKeyboradEditText(Context context) {
        super(context);
    }

    public SoftKeyboradEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboradEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the release of back triggers the callback, so one press yields one call.
        if (onCancelSoftKeyboradImp!=null && event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP)
            onCancelSoftKeyboradImp.onCancelSoftKeyborad(this);
        // The event is always passed on, so the callback observes back without consuming it.
        return super.dispatchKeyEventPreIme(event);
    }

    public void setOnCancelSoftKeyboradImp(OnCancelSoftKeyboradImp onCancelSoftKeyboradImp) {
        this.onCancelSoftKeyboradImp = onCancelSoftKeyboradImp;
    }

    public interface OnCancelSoftKeyboradImp{
        void onCancelSoftKeyborad(View view);
    }
}
