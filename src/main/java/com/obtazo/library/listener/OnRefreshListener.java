package com.obtazo.library.listener;

import com.obtazo.library.interfaces.Refreshable;

public interface OnRefreshListener {

    public void onHeaderRefresh(Refreshable refreshable);
}
