package com.obtazo.library.interfaces;

/**
 * 绑定了适配器的列表控件
 */
public interface AdapterViewInterface {

    @SuppressWarnings("rawtypes")
    public AdapterInterface getAbsAdapter();

    public void showProgress();

    public void hideProgress();
}
