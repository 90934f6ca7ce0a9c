package com.obtazo.library.abs;

import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.obtazo.library.manager.AsyncImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开列表适配器基类：保存分组列表，子项由getChildList(group)提供；滚动时暂停加载图片
 */
public abstract class AbsExpandableListAdapter<G, C> extends BaseExpandableListAdapter {

    protected ArrayList<G> list = new ArrayList<G>();

    /** 滚动中，暂停加载图片 */
    private boolean imageLocked = false;

    public void setList(List<G> list) {
        ArrayList<G> newList = new ArrayList<G>();
        if (list != null) {
            newList.addAll(list);
        }
        this.list = newList;
        notifyDataSetChanged();
    }

    /** 分组的子项 */
    public abstract List<C> getChildList(G group);

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<C> children = getChildList(list.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition >= 0 && groupPosition < list.size() ? list.get(groupPosition) : null;
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        List<C> children = getChildList(list.get(groupPosition));
        return children == null || childPosition < 0 || childPosition >= children.size()
                ? null : children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** 子项（childPosition为-1时为分组）在列表中的位置 */
    public int getFlatListPosition(int groupPosition, int childPosition, ExpandableListView listView) {
        long packed = childPosition < 0
                ? ExpandableListView.getPackedPositionForGroup(groupPosition)
                : ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        return listView.getFlatListPosition(packed);
    }

    public void lockLoadingImageThreadWhenScrolling() {
        imageLocked = true;
    }

    public void unlockloadingImageThread(int firstVisibleItem, int lastVisibleItem) {
        if (imageLocked) {
            imageLocked = false;
            notifyDataSetChanged();
        }
    }

    protected void loadImage(ImageView view, int flatPosition, String url, int defaultRes) {
        if (imageLocked) {
            view.setImageResource(defaultRes);
        } else {
            AsyncImageManager.downloadAsync(view, url, defaultRes);
        }
    }
}
