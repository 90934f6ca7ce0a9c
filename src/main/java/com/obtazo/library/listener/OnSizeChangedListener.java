package com.obtazo.library.listener;

import android.view.View;

public interface OnSizeChangedListener {

    public void sizeChanged(View v, int w, int h, int oldw, int oldh);
}
