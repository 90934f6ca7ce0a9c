/*
 * Callback contract that reports either a cancellation or a confirmed value of type T.
 */
package com.calsavex.children.dialog;

public interface OnWheelViewConfirmListener<T> {
    void onCancel();
    void onConfirm(T t);
}
