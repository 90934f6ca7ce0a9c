/*
 * Splits the chat input's extra action buttons into pages of four, each page a single-row
 * GridView. The list starts with album and photo buttons. addTextView and removeTextView change
 * that list, keeping one button per type in enum order, and then ask for a refresh. Grids removed
 * by destroyItem are pooled and handed back by instantiateItem, which only replaces that grid
 * adapter's slice of buttons and its item height. Button height stays 0 until setHeight supplies
 * the container height.
 */
package com.calsavex.children.adapter.chat;

import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calsavex.children.R;
import com.calsavex.children.model.ImButton;
import com.obtazo.library.abs.AbsPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ImInputViewMenuPagerAdapter extends AbsPagerAdapter
{

    /**
     * Buttons per page; it is also the grid's column count.
     */
    private final static int PAGE_SIZE = 4;
    private final List<ImButton> list = new ArrayList<>();
    private final Set<GridView> views = new HashSet<>();

    private AdapterView.OnItemClickListener onItemClickListener;
    private final Comparator<ImButton> comparator;
    // grid的行数
    private final static int NumRows = 1;
    private final static int NumColumns = PAGE_SIZE;
    // 缓存grid的高度
    private int height;

    public ImInputViewMenuPagerAdapter(AdapterView.OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
        list.add(new ImButton(ImButton.ImButtonType.album));
        list.add(new ImButton(ImButton.ImButtonType.photo));

        // Enum compareTo orders buttons by their type's declaration order, whatever order they
        // were added in.
        comparator = new Comparator<ImButton>()
        {

            @Override
            public int compare(ImButton lhs, ImButton rhs)
            {
                return lhs.type.compareTo(rhs.type);
            }
        };
    }

    @Override
    public int getCount()
    {
        // Ceiling division of buttons by page size: 2 or 4 buttons give 1 page, 5 give 2, and an
        // empty list gives 0. Adding NumRows only adds one page because NumRows is 1.
        if (list.size() % PAGE_SIZE == 0)
        {
            return list.size() / PAGE_SIZE;
        }
        else
        {
            return list.size() / PAGE_SIZE + NumRows;
        }
    }

    @Override
    public GridView instantiateItem(ViewGroup container, int position)
    {
        GridView gridView;
        ImButtonAdapter adapter;
        // Reuses a pooled grid when one exists, so its click listener and ImButtonAdapter are
        // already attached.
        if (views.isEmpty())
        {
            gridView = new GridView(container.getContext());
            gridView.setNumColumns(NumColumns);
            gridView.setSelector(R.color.transparent);
            gridView.setOnItemClickListener(onItemClickListener);

            adapter = new ImButtonAdapter();
            gridView.setAdapter(adapter);
        }
        else
        {
            gridView = views.iterator().next();
            views.remove(gridView);
            adapter = (ImButtonAdapter) gridView.getAdapter();
        }

        // Page 1 with 5 buttons gives fromIndex 4 and toIndex 8, clamped to 5, so the page holds
        // one button.
        int fromIndex = position * PAGE_SIZE;
        int toIndex = (position + NumRows) * PAGE_SIZE;
        if (toIndex > list.size())
        {
            toIndex = list.size();
        }

        adapter.setList(list.subList(fromIndex, toIndex));
        // 把父容器的高度设置给grid
        adapter.setViewHeight(height / NumRows);

        container.addView(gridView);

        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        GridView gridView = (GridView) object;
        container.removeView(gridView);
        // The grid is pooled rather than dropped so the next instantiateItem can reuse it.
        views.add(gridView);
    }

    /**
     * A null type or a type already in the list is ignored. Otherwise the button is added and the
     * list is re-sorted, so the type order decides which page it lands on.
     */
    public void addTextView(ImButton.ImButtonType type)
    {
        if (type == null)
        {
            return;
        }

        for (ImButton textEntity : list)
        {
            if (textEntity.type == type)
            {
                return;
            }
        }

        list.add(new ImButton(type));
        Collections.sort(list, comparator);
        notifyDataSetChanged();
    }

    public void removeTextView(ImButton.ImButtonType type)
    {
        if (type == null)
        {
            return;
        }

        for (ImButton textEntity : list)
        {
            if (textEntity.type == type)
            {
                // Returning right after the remove ends the loop before the iterator sees the
                // changed list, which would otherwise throw ConcurrentModificationException.
                list.remove(textEntity);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 设置父容器的高度
     */
    public void setHeight(int height)
    {
        // An unchanged height skips the refresh, so repeated layout callbacks do not cause
        // repeated refreshes.
        if (this.height == height)
        {
            return;
        }
        this.height = height;
        notifyDataSetChanged();
    }
}
