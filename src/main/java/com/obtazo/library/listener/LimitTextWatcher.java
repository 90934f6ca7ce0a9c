package com.obtazo.library.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 限制输入长度的TextWatcher，超出部分截掉
 */
public class LimitTextWatcher implements TextWatcher {

    private final int maxLength;

    public LimitTextWatcher(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (maxLength >= 0 && s.length() > maxLength) {
            s.delete(maxLength, s.length());
        }
    }
}
