package com.obtazo.library.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obtazo.library.abs.AbsApplication;

/**
 * 软键盘显示与隐藏
 */
public final class InputMethodUtil {

    private static InputMethodManager getManager() {
        return (InputMethodManager) AbsApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 软键盘正在输入时将其收起
     */
    public static void hideInputMethod() {
        InputMethodManager imm = getManager();
        if (imm != null && imm.isAcceptingText()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void hideInputMethod(EditText editText) {
        InputMethodManager imm = getManager();
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showInputMethod(EditText editText) {
        InputMethodManager imm = getManager();
        if (imm != null && editText != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
