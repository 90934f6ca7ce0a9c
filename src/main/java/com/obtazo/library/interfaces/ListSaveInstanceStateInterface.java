package com.obtazo.library.interfaces;

import android.os.Parcelable;

/**
 * 可保存/恢复滚动状态的列表控件
 */
public interface ListSaveInstanceStateInterface {

    public Parcelable onSaveInstanceState();

    public void onRestoreInstanceState(Parcelable state);
}
