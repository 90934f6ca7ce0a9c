package com.obtazo.library.abs;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.library.interfaces.AdapterInterface;
import com.obtazo.library.manager.AsyncImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器基类：保存数据列表；滚动时暂停加载图片，停止后刷新
 */
public abstract class AbsRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements AdapterInterface<T> {

    protected ArrayList<T> list = new ArrayList<T>();

    /** 滚动中，暂停加载图片 */
    private boolean imageLocked = false;

    /** 有头部时，第0项是头部，数据从第1项开始 */
    protected boolean showHead = false;

    @Override
    public int getItemCount() {
        return list.size() + (showHead ? 1 : 0);
    }

    /** 超出范围时返回null */
    @Override
    public T getItem(int position) {
        if (showHead) {
            position--;
        }
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public int getSize() {
        return list.size();
    }

    @Override
    public ArrayList<T> getList() {
        return list;
    }

    @Override
    public void setList(List<T> list) {
        ArrayList<T> newList = new ArrayList<T>();
        if (list != null) {
            newList.addAll(list);
        }
        this.list = newList;
        notifyDataSetChanged();
    }

    @Override
    public void addAll(List<T> list) {
        if (list != null && !list.isEmpty()) {
            int start = this.list.size() + (showHead ? 1 : 0);
            this.list.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    @Override
    public void lockLoadingImageThreadWhenScrolling() {
        imageLocked = true;
    }

    @Override
    public void unlockloadingImageThread(int firstVisibleItem, int lastVisibleItem) {
        if (imageLocked) {
            imageLocked = false;
            notifyDataSetChanged();
        }
    }

    protected void loadImage(ImageView view, int position, String url, int defaultRes) {
        if (imageLocked) {
            view.setImageResource(defaultRes);
        } else {
            AsyncImageManager.downloadAsync(view, url, defaultRes);
        }
    }
}
