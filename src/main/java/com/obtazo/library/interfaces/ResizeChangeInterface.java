package com.obtazo.library.interfaces;

import com.obtazo.library.listener.OnSizeChangedListener;

public interface ResizeChangeInterface {

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener);
}
