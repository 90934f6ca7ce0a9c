package com.obtazo.library.abs;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obtazo.library.dialog.ContextMenuDialog;
import com.obtazo.library.interfaces.AdapterInterface;
import com.obtazo.library.listener.AsyncImageListener;
import com.obtazo.library.manager.AsyncImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：保存数据列表；列表滚动时暂停加载图片，停止后刷新可见项
 */
public abstract class AbsAdapter<T> extends BaseAdapter implements AdapterInterface<T> {

    protected ArrayList<T> list = new ArrayList<T>();

    /** 滚动中，暂停加载图片 */
    private boolean imageLocked = false;

    public AbsAdapter() {
    }

    public AbsAdapter(List<T> list) {
        if (list != null) {
            this.list.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /** 超出范围时返回null */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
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
        setList(list, true);
    }

    /**
     * @param notify 是否刷新列表
     */
    public void setList(List<T> list, boolean notify) {
        ArrayList<T> newList = new ArrayList<T>();
        if (list != null) {
            newList.addAll(list);
        }
        this.list = newList;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void addAll(List<T> list) {
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
            notifyDataSetChanged();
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

    protected void loadImage(ImageView view, int position, String url) {
        if (!imageLocked) {
            AsyncImageManager.downloadAsync(view, url);
        }
    }

    protected void loadImage(ImageView view, int position, String url, int defaultRes) {
        if (imageLocked) {
            view.setImageResource(defaultRes);
        } else {
            AsyncImageManager.downloadAsync(view, url, defaultRes);
        }
    }

    protected void loadImage(ImageView view, int position, String url, int defaultRes, AsyncImageListener listener) {
        if (imageLocked) {
            view.setImageResource(defaultRes);
        } else {
            AsyncImageManager.downloadAsync(view, url, defaultRes, listener);
        }
    }

    /** 弹出上下文菜单：onCreateMenuDialog中添加菜单项，选中后回调onMemuDialogItemSelected */
    public void showMenuDialog(final View v) {
        ContextMenuDialog dialog = new ContextMenuDialog(v.getContext(), v, new ContextMenuDialog.OnMenuItemSelectedListener() {

            @Override
            public void onMenuItemSelected(View showView, CharSequence title, int groupId, int itemId, int order) {
                onMemuDialogItemSelected(showView, title, groupId, itemId, order);
            }
        });
        onCreateMenuDialog(dialog, v);
        dialog.show();
    }

    public void onCreateMenuDialog(ContextMenuDialog dialog, View v) {
    }

    public void onMemuDialogItemSelected(View v, CharSequence title, int groupId, int itemId, int order) {
    }
}
