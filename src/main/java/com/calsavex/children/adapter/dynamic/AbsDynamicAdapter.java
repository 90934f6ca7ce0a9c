/*
 * Base list adapter for the dynamic-feed rows, using the item_video layout. On each bind, bindView
 * looks up the row's five views by id into a DynamicHolder, then hands the holder, the entity at
 * that position and the position to the subclass's setData. formatToStr fills a string resource
 * used as a format pattern.
 */
package com.calsavex.children.adapter.dynamic;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.adapter.LazyBaseAdapter;

import java.util.List;

public abstract class AbsDynamicAdapter<T> extends LazyBaseAdapter<T, AbsDynamicAdapter.DynamicHolder> {
    public static class DynamicHolder {

        ImageView iv_video_cover;
        TextView tv_player_name;
        TextView tv_upload_time;
        TextView tv_class_name;
        TextView tv_bbd_count;


    }

    public AbsDynamicAdapter(Context context, List<T> entities) {
        super(context, entities);

    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.item_video;
    }

    @Override
    public DynamicHolder createViewHolder(View v) {
        DynamicHolder dh = new DynamicHolder();
        return dh;
    }

    @Override
    public void bindView(DynamicHolder holder, final View view, final int pos) {
        // The entity is read by position from the base class's entities list, so pos must be a
        // valid index into it.
        final T entity = entities.get(pos);

        // The views are looked up again on every bind, not in createViewHolder, so the holder's
        // fields are only filled by the time setData runs.
        holder.iv_video_cover = (ImageView) view.findViewById(R.id.iv_video_cover);
        holder.tv_player_name = (TextView) view.findViewById(R.id.tv_cw_hw_name_type);
        holder.tv_upload_time = (TextView) view.findViewById(R.id.tv_upload_time);
        holder.tv_class_name = (TextView) view.findViewById(R.id.tv_class_name);
        holder.tv_bbd_count = (TextView) view.findViewById(R.id.tv_bbd_count);

        setData(holder, entity, pos);
    }


    /**
     * Subclasses fill the holder's views from the entity here; it is called once per bindView,
     * after the holder's fields are set.
     */
    protected abstract void setData(DynamicHolder holder, T entity, int pos);

    /**
     * The string resource is treated as a String.format pattern, so args must match its
     * placeholders in count and type.
     */
    protected String formatToStr(int resId, Object... args) {

        String tmp = context.getResources().getString(resId);
        return String.format(tmp, args);

    }
}
