/*
 * Shows PersonDynamicModel items two per row, so a plain list adapter acts as a two-column grid.
 * getCount reports half the item count rounded up, and getView maps row n to items 2n and 2n+1. It
 * always fills the left half and fills the right half only when that item exists. Each half
 * carries its model in its view tag, and the shared onClick reads that tag to open
 * PersonDynamicActivity for the tapped item.
 */
package com.calsavex.children.adapter.dynamic;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.model.dynamic.PersonDynamicModel;
import com.calsavex.children.utils.DateUtils;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.widget.RoundImageView;

public class HomeworkCompositionListAdapter extends AbsAdapter<PersonDynamicModel> implements View.OnClickListener {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds its Holder in the view tag, so findViewById runs only once
        // per inflated row.
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_homework_composition, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Listeners are attached on every bind. The adapter itself handles both halves and tells
        // them apart by view id in onClick.
        holder.viewBottomLeft.setOnClickListener(this);
        holder.viewBottomRight.setOnClickListener(this);
        // each row shows two items side by side
        int leftIndex = position * 2;
        // getItem indexes the flat item list, not rows, so for row 2 the left item is item 4.
        PersonDynamicModel entity = getItem(leftIndex);
        holder.viewBottomLeft.setTag(entity);
        loadImage(holder.ivLeft, position, entity.domain.front_cover);
        holder.tvLeft.setText(DateUtils.getCreateTime(entity.domain.created_date));
        // Multiplying by 1000L runs in long arithmetic, so the value passed to Util.timeParse is a
        // long product.
        holder.tvLeftDuration.setText(Util.timeParse(entity.domain.duration * 1000L));

        loadImage(holder.ivLxLeft, position, entity.playerPe.headImgPath);
        holder.tvLxCountLeft.setText(entity.playerPe.nickName);

        int rightIndex = leftIndex + 1;
        // With an odd count the last row has no right item. For 5 items, row 2 has leftIndex 4 and
        // rightIndex 5, which fails 5 < 5, so the right half and its avatar area are hidden.
        if (rightIndex < getSize()) {
            holder.viewBottomRight.setVisibility(View.VISIBLE);
            holder.viewLxRight.setVisibility(View.VISIBLE);
            entity = getItem(rightIndex);
            holder.viewBottomRight.setTag(entity);
            loadImage(holder.ivRight, position, entity.domain.front_cover);
            holder.tvRight.setText(DateUtils.getCreateTime(entity.domain.created_date));
            holder.tvRightDuration.setText(Util.timeParse(entity.domain.duration * 1000L));
            loadImage(holder.ivLxRight, position, entity.playerPe.headImgPath);
            holder.tvLxCountRight.setText(entity.playerPe.nickName);
        } else {
            // INVISIBLE, unlike GONE, hides the right half while keeping its space in the layout.
            holder.viewBottomRight.setVisibility(View.INVISIBLE);
            holder.viewLxRight.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Rounds size / 2 up so an odd last item still gets a row: 4 items give 2 rows, and 5
        // items give 2 + 1 = 3.
        int size = getSize();
        if (size % 2 == 0) {
            return size / 2;
        }
        return size / 2 + 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_bottom_left:
            case R.id.view_bottom_right:
                // The tag is the model stored for this half in getView, so the tap opens the item
                // shown under it.
                PersonDynamicModel entity = (PersonDynamicModel) v.getTag();
                if (entity != null) {
                    // Sends the item's target id, target type and player id. The launch casts the
                    // view's context to AbsActivity, so the list must live in an AbsActivity, and
                    // the result comes back with request code 100.
                    Intent intent = new Intent(v.getContext(), PersonDynamicActivity.class);
                    intent.putExtra("INTRA_ID", entity.domain.targetId);
                    intent.putExtra("PARAM_TYPE", entity.domain.targetType);
                    intent.putExtra("PARAM_PLAYER_ID", entity.playerPe.playerId);
                    ((AbsActivity) v.getContext()).startActivityForResult(intent, 100);
                }
                break;
        }
    }


    /**
     * Caches the views of one two-column row. The left and right sets mirror each other for the
     * cover area and the avatar area.
     */
    public static class Holder {
        private LinearLayout viewBottom;
        private RelativeLayout viewBottomLeft;
        private ImageView ivLeft;
        private TextView tvLeft;
        private TextView tvLeftDuration;

        private RelativeLayout viewBottomRight;
        private ImageView ivRight;
        private TextView tvRight;
        private TextView tvRightDuration;

        private LinearLayout viewLx;
        private RelativeLayout viewLxLeft;
        private ImageView ivLxLeft;
        private TextView tvLxCountLeft;
        private RelativeLayout viewLxRight;
        private ImageView ivLxRight;
        private TextView tvLxCountRight;

        public Holder(View itemView) {

            viewBottom = itemView.findViewById(R.id.view_bottom);
            viewBottomLeft = itemView.findViewById(R.id.view_bottom_left);
            // The cast requires the layout to hold a RoundImageView under this id, or a
            // ClassCastException is thrown.
            ivLeft = (RoundImageView) itemView.findViewById(R.id.iv_left);
            tvLeft = itemView.findViewById(R.id.tv_left);
            tvLeftDuration = itemView.findViewById(R.id.tv_left_duration);

            viewBottomRight = itemView.findViewById(R.id.view_bottom_right);
            ivRight = (RoundImageView) itemView.findViewById(R.id.iv_right);
            tvRight = itemView.findViewById(R.id.tv_right);
            tvRightDuration = itemView.findViewById(R.id.tv_right_duration);

            viewLx = itemView.findViewById(R.id.view_lx);
            viewLxLeft = itemView.findViewById(R.id.view_lx_left);
            ivLxLeft = itemView.findViewById(R.id.iv_lx_left);
            tvLxCountLeft = itemView.findViewById(R.id.tv_lx_count_left);
            viewLxRight = itemView.findViewById(R.id.view_lx_right);
            ivLxRight = itemView.findViewById(R.id.iv_lx_right);
            tvLxCountRight = itemView.findViewById(R.id.tv_lx_count_right);
        }
    }
}
