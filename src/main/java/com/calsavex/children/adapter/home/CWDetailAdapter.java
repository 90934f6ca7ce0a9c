/*
 * Shows courseware cards in a RecyclerView, optionally preceded by a single header view, and opens
 * CoursewareDynamicActivity when a card's cover is tapped. When a header is set, every adapter
 * position is shifted by one. getItemCount adds one, getItemViewType reports position 0 as type 1,
 * and getItem subtracts one before reaching the base list. The type string chooses between two
 * layouts and two sets of counters, and it must not be null because equals is called on it.
 * headerView is read on every count, type and bind call, so setting it after rows are shown
 * requires the list to be refreshed.
 */
package com.calsavex.children.adapter.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.model.courseware.CourseWareNew;
import com.obtazo.library.abs.AbsRecyclerAdapter;
import com.obtazo.library.widget.RoundImageView;

public class CWDetailAdapter extends AbsRecyclerAdapter<CourseWareNew,RecyclerView.ViewHolder> implements View.OnClickListener{

    private View headerView;
    private String type;

    public CWDetailAdapter(String type)
    {
        this.type = type;
    }

    public void addHeaderView(View view)
    {
        this.headerView = view;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a courseware card; any other type gets the header holder wrapping
        // headerView.
        if(viewType == 0)
        {
            Holder holder;
            // Any type other than "1" uses the standard layout; "1" uses the _xl variant.
            if(!type.equals("1")){
                holder = new Holder(View.inflate(parent.getContext(), R.layout.item_hot_recommand,null));
            }else{
                holder = new Holder(View.inflate(parent.getContext(), R.layout.item_hot_recommand_xl,null));
            }
            // The adapter itself is the single click listener for every cover; onClick recovers
            // the row from the cover's tag.
            holder.ivCover.setOnClickListener(this);
            return holder;
        }
        return new HeaderHolder(headerView);
    }
    
    final class HeaderHolder extends RecyclerView.ViewHolder
    {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    final class Holder extends RecyclerView.ViewHolder
    {
        RoundImageView ivCover;
        TextView tvName;
        TextView tvXxCount;
        TextView tvScspCount;

        public Holder(View view)
        {
            super(view);
            ivCover = (RoundImageView)view.findViewById(R.id.iv_cover);
            tvName = (TextView)view.findViewById(R.id.tv_name);
            tvXxCount = (TextView)view.findViewById(R.id.tv_xx_count);
            tvScspCount = (TextView)view.findViewById(R.id.tv_scsp_count);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the header row, which exists only when headerView is set, is skipped; it has no
        // fields to bind.
        if(headerView==null || position>0){
            CourseWareNew item = getItem(position);
            Holder _holder = (Holder) holder;
            // The tag holds the adapter position, not the list index. onClick passes it back
            // through getItem, which removes the header offset, so the same item is found.
            _holder.ivCover.setTag(position);
            loadImage(_holder.ivCover, position, item.cwCover, R.drawable.children_default);

            _holder.tvName.setText(item.name);

            // Standard cards show the exercised count and video count; type "1" cards show the
            // exercising count and the number of times needed.
            if(!type.equals("1")){
                _holder.tvXxCount.setText(item.countExercised+Util.getString(R.string.people));
                _holder.tvScspCount.setText(item.videoCount+Util.getString(R.string.count));
            }else{
                _holder.tvXxCount.setText(item.countExercising+Util.getString(R.string.people));
                _holder.tvScspCount.setText(item.timesNeed+Util.getString(R.string.ci));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_cover:
                // The cover's tag is always set in onBindViewHolder, so the cast to int finds the
                // bound position.
                CourseWareNew item = getItem((int) v.getTag());
                Intent intent = new Intent(v.getContext(), CoursewareDynamicActivity.class);
                intent.putExtra("PARAM_CURRICULUM_SINGLE", item.coursewareId);
                v.getContext().startActivity(intent);
                break;
        }
    }

    @Override
    public CourseWareNew getItem(int position) {
        // With a header, adapter position 3 maps to list index 2, and position 0 maps to -1, which
        // returns null instead of reaching the base list.
        if(headerView != null){
            position = position - 1;
        }
        if(position < 0){
            return null;
        }
        return super.getItem(position);
    }

    @Override
    public int getItemCount() {
        // One extra slot is reserved for the header only when it exists.
        return headerView==null?super.getItemCount():super.getItemCount()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is returned only for position 0 when a header is present; all other rows are type
        // 0, matching the checks in onCreateViewHolder.
        return headerView!=null && position==0?1:0;
    }
}
