package com.obtazo.library.interfaces;

import android.view.View;

public interface ScrollableView {

    public View getView();

    public void addOnTouchListener(View.OnTouchListener onTouchListener);
}
