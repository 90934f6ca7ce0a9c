/*
 * Binds CourseWareModel items into RecyclerView rows that show a courseware cover and its name.
 * setList swaps in new data, and addList appends more. Both call notifyDataSetChanged for a full
 * refresh. Bound rows keep their position in the view tag, and the adapter's onClick uses it to
 * hand the position and item to the registered OnItemClickListener.
 */
package com.calsavex.children.adapter.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.obtazo.library.manager.AsyncImageManager;

import java.util.ArrayList;
import java.util.List;

public class InterestingCwAdapter extends RecyclerView.Adapter<InterestingCwAdapter.InterestingVideoHolder> implements View.OnClickListener {

    protected Context context;
    private LayoutInflater inflater;
    private List<CourseWareModel> entities;

    public InterestingCwAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<CourseWareModel> list) {
        // An empty non-null list leaves the current data untouched. Passing null clears it, and
        // getItemCount then returns 0. A non-empty list is stored as is, so addList later appends
        // into that very list.
        if (list != null && list.size() == 0) {
            return;
        } else {
            entities = list;
            notifyDataSetChanged();
        }
    }


    public void addList(List<CourseWareModel> list) {
        // Does nothing for null or empty input. Otherwise it starts a fresh ArrayList if no data
        // is set yet, then appends.
        if (list == null || list.size() == 0) {
            return;
        } else {
            if (entities == null) {
                entities = new ArrayList<>();
            }
            entities.addAll(list);
            notifyDataSetChanged();
        }
    }

    public static class InterestingVideoHolder extends RecyclerView.ViewHolder {
        public InterestingVideoHolder(View view) {
            super(view);
            ivCwCover = (ImageView) view.findViewById(R.id.iv_cw_cover);
            tvCwName = (TextView) view.findViewById(R.id.tv_cw_name);
        }

        public ImageView ivCwCover;
        public TextView tvCwName;
    }

    @Override
    public InterestingVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_interesting_courseware, parent, false);
        return new InterestingVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(InterestingVideoHolder holder, int position) {
        // Binding uses entities directly, which holds because getItemCount is zero whenever
        // entities is null.
        CourseWareModel file = entities.get(position);
        AsyncImageManager.downloadAsync(holder.ivCwCover, file.cwCover);
        holder.tvCwName.setText(file.name);
        // The Integer tag lets onClick recover which item this row showed when it was last bound.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public void onClick(final View v) {
        // guard against repeated clicks for a short time
        v.setEnabled(false);
        // Disables the tapped row for 800 ms before turning it back on, which blocks double taps
        // on the same row.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (v != null) {
                    v.setEnabled(true);
                }
            }
        }, 800);
        // The click only reaches a listener that was set. The stored position picks both the index
        // and the model passed on.
        if (onItemClickListener != null) {
            int position = (int) v.getTag();
            onItemClickListener.onItemClick(position, entities.get(position), v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, CourseWareModel entity, View view);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
