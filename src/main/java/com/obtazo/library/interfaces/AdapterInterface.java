package com.obtazo.library.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的公共接口（AbsAdapter、AbsRecyclerAdapter）
 */
public interface AdapterInterface<T> {

    public int getSize();

    public T getItem(int position);

    public ArrayList<T> getList();

    public void setList(List<T> list);

    public void addAll(List<T> list);

    /** 滚动时暂停加载图片 */
    public void lockLoadingImageThreadWhenScrolling();

    /** 停止滚动后加载可见范围内的图片 */
    public void unlockloadingImageThread(int firstVisibleItem, int lastVisibleItem);
}
