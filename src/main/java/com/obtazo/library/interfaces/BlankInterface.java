package com.obtazo.library.interfaces;

/**
 * 列表头部/底部留白
 */
public interface BlankInterface {

    public int getBlankHeaderHeight();

    public void setBlankHeaderHeight(int height);

    public int getBlankFooterHeight();

    public void setBlankFooterHeight(int height);
}
