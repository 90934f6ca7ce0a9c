/*
 * Base list adapter that fixes the convertView recycling steps and leaves the layout, holder
 * creation and binding to subclasses. On first use, getView inflates getItemLayoutResId and stores
 * the holder from createViewHolder as the view's tag. On every call it passes that holder to
 * bindView.
 */
package com.calsavex.children.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.library.abs.AbsAdapter;

import java.util.List;

public abstract class LazyBaseAdapter<T, VH>  extends AbsAdapter{
    private LayoutInflater inflater;
    protected List<T> entities;
    protected Context context;
    
    public LazyBaseAdapter(Context context, List<T> entities){
    	this.context = context;
        this.entities= entities;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }
    
	@Override
    public Object getItem(int position) {
        // With no list this returns Integer 0 rather than an element; getCount is 0 in that case,
        // so a list view does not normally ask.
        return entities == null ? Integer.valueOf(0) : entities.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        VH holder = null;
        if(convertView == null){
            convertView = inflater.inflate(getItemLayoutResId(),null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (VH) convertView.getTag();
        }
        bindView(holder, convertView, position);
        return convertView;
    }
    
    /**
     * 绑定视图    
     * @param convertView 当前项的视图
     * @param position 当前项索引
     */
    public abstract void bindView(VH holder, View convertView, int position);
    
    /**
     * 生成当前项视图的 ViewHolder
     */
    public abstract VH createViewHolder(View convertView);
    
    public abstract int getItemLayoutResId();
}
