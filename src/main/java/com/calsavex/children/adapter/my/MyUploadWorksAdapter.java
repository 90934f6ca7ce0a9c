/*
 * RecyclerView adapter for a person's uploaded works, with an optional header row at position 0.
 * addHeaderView supplies the header, and getItemViewType then reports TYPE_HEADER for position 0.
 * Work rows show cover, duration, bangbangda count, title and date. The adapter itself is the
 * click listener for every row, and it uses the position stored in the row's tag to choose which
 * activity to open for that work.
 */
package com.calsavex.children.adapter.my;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.PersonWorksPlayActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.model.PersonWorkModel;
import com.calsavex.funmily.view.RoundCustomImageView;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.abs.AbsRecyclerAdapter;

public class MyUploadWorksAdapter extends AbsRecyclerAdapter<PersonWorkModel, RecyclerView.ViewHolder> implements View.OnClickListener {
    public static final int TYPE_NORMAL = 0x0000;//普通
    public static final int TYPE_HEADER = 0x0001;//头

    /**
     * Forwarded only to the play screen, as PARAM_IS_SELF, when a work with sourceType 1008 is
     * opened.
     */
    private boolean isSelf;

    public MyUploadWorksAdapter(boolean isSelf) {
        this.isSelf = isSelf;
    }

    private View headerView;

    /**
     * Also sets the inherited showHead flag. The header view is used only once headerView is
     * non-null, since getItemViewType checks it.
     */
    public void addHeaderView(View headerView) {
        this.headerView = headerView;
        this.showHead = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NORMAL:
                return new ViewHolder(View.inflate(parent.getContext(), R.layout.item_has_upload, null));
            case TYPE_HEADER:
                // The header view is wrapped as-is, so the same View instance serves the header
                // row.
                return new HeaderHolder(headerView);
        }
        // Reached only for view types other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows are skipped here: the header view arrives already built, and only work rows
        // need data bound.
        if (getItemViewType(position) == TYPE_NORMAL) {
            PersonWorkModel item = getItem(position);
            ViewHolder vHolder = (ViewHolder) holder;
            loadImage(vHolder.ivCover, position, item.frontCover, R.drawable.children_default);
            // 1000L forces long arithmetic, so 90 becomes 90000 without int overflow for large
            // values.
            vHolder.tvTime.setText(Util.timeParse(item.playedTimes * 1000L));
            vHolder.tvBbdCount.setText(Util.formatNumber(item.bangbangdaCount));
            vHolder.tvTitle.setText(item.name);
            vHolder.tvDate.setText(Util.timeTranser(item.createdDate, "yyyy.MM.dd"));
            // One shared listener serves all rows. The position tag, rewritten on each bind, tells
            // onClick which item was tapped.
            vHolder.itemView.setOnClickListener(this);
            vHolder.itemView.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Reads back the position set in onBindViewHolder. A view without that Integer tag would
        // fail this cast.
        int index = (int) v.getTag();
        PersonWorkModel item = getItem(index);
        // sourceType 1008 opens the play screen with the exercise type and file path. Every other
        // type opens PersonDynamicActivity with the uid and the sourceType as a string. Both paths
        // use request code 100.
        if (item.sourceType == 1008) {
            Intent intent = new Intent(v.getContext(), PersonWorksPlayActivity.class);
            intent.putExtra("PARAM_TYPE", "TYPE_SPRING_ACTIVITY");
            intent.putExtra("PARAM_TARGET_TYPE", "" + item.exerciseType);
            intent.putExtra("PARAM_TARGET_ID", item.uid);
            intent.putExtra("PARAM_URL", item.filePath);
            intent.putExtra("PARAM_IS_SELF", isSelf);
            ((AbsActivity) v.getContext()).startActivityForResult(intent, 100);
        } else {
            Intent intent = new Intent(v.getContext(), PersonDynamicActivity.class);
            intent.putExtra("INTRA_ID", item.uid);
            intent.putExtra("PARAM_TYPE", "" + item.sourceType);
            ((AbsActivity) v.getContext()).startActivityForResult(intent, 100);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only when a header was added, counts as the header. Every other
        // position is a work row.
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    final class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View view) {
            super(view);
        }

    }

    /**
     * Looks up the work-row views once. The tag view is found here but never written by
     * onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RoundCustomImageView ivCover;
        public TextView tvDate;
        public TextView tvTime;
        public TextView tvTitle;
        public TextView tvBbdCount;
        public TextView tvTag;

        public ViewHolder(View itemView) {
            super(itemView);
            ivCover = (RoundCustomImageView) itemView.findViewById(R.id.iv_cover);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvBbdCount = (TextView) itemView.findViewById(R.id.tv_bbd_count);
            tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }
}
