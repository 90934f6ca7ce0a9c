/*
 * Binds a list that may hold two model kinds, PersonWorkModel and CompletedCWModel, into
 * item_has_upload cards and starts a screen when a card is tapped. onBindViewHolder stores the
 * adapter position in each card's tag, and the one onClick shared by all cards reads that tag back
 * to find the item. The isSelf flag given at construction is passed unchanged to the player
 * screen. An item of any other type leaves the card's views as they were and does nothing on tap.
 */
package com.calsavex.children.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.PersonWorksPlayActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.model.PersonWorkModel;
import com.calsavex.children.model.courseware.CompletedCWModel;
import com.calsavex.funmily.view.RoundCustomImageView;
import com.obtazo.library.abs.AbsRecyclerAdapter;

/**
 * The adapter is itself the click listener, so one instance handles taps for every card it
 * creates.
 */
@Deprecated
public class UploadWorksAdapter<T> extends AbsRecyclerAdapter<T, UploadWorksAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Set only in the constructor and read only when building the player intents, where it becomes
     * PARAM_IS_SELF.
     */
    private boolean isSelf;

    public UploadWorksAdapter(boolean isSelf) {
        this.isSelf = isSelf;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_has_upload, null);
        // The listener is attached once per created view rather than on each bind, so recycled
        // views keep it.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        T item = getItem(position);
        // The position is stored boxed as an Integer, and onClick casts the tag back to Integer,
        // so nothing else may be put in this tag.
        viewHolder.itemView.setTag(position);
        if (item instanceof PersonWorkModel) {
            PersonWorkModel personWorkModel = (PersonWorkModel) item;
            loadImage(viewHolder.ivCover, position, personWorkModel.frontCover, R.drawable.children_default);
            // The count is multiplied by 1000L, so the product is a long; for example 90 reaches
            // Util.timeParse as 90000.
            viewHolder.tvTime.setText(Util.timeParse(personWorkModel.playedTimes * 1000L));
            viewHolder.tvBbdCount.setText(Util.formatNumber(personWorkModel.bangbangdaCount));
            viewHolder.tvTitle.setText(personWorkModel.name);
            viewHolder.tvDate.setText(Util.timeTranser(personWorkModel.createdDate, "yyyy.MM.dd"));
            // TextUtils.isEmpty is true for both null and an empty string, so either value hides
            // the tag, while the text is still set.
            viewHolder.tvTag.setVisibility(TextUtils.isEmpty(personWorkModel.coursewareType) ? View.GONE : View.VISIBLE);
            viewHolder.tvTag.setText(personWorkModel.coursewareType);
        } else if (item instanceof CompletedCWModel) {
            CompletedCWModel completedCWModel = (CompletedCWModel) item;
            loadImage(viewHolder.ivCover, position, completedCWModel.frontCover, R.drawable.children_default);
            viewHolder.tvTime.setText(Util.timeParse(completedCWModel.playedTimes * 1000L));
            viewHolder.tvBbdCount.setText(Util.formatNumber(completedCWModel.bangbangDaCount));
            viewHolder.tvTitle.setText(completedCWModel.fileName);
            viewHolder.tvDate.setText(Util.timeTranser(completedCWModel.createdTime, "yyyy.MM.dd"));
            // The tag is hidden explicitly because this holder may be recycled from a
            // PersonWorkModel row where it was visible.
            viewHolder.tvTag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Uses the position saved in onBindViewHolder to fetch the item from the adapter's list.
        T model = getItem((Integer) v.getTag());
        if (model instanceof PersonWorkModel) {
            PersonWorkModel pwm = (PersonWorkModel) model;
            // source type 1008 is played in the works player, the rest open the dynamic page
            if (pwm.sourceType == 1008) {
                Intent intent = new Intent(v.getContext(), PersonWorksPlayActivity.class);
                // This branch sends a fixed type string, exerciseType turned into a string, and
                // the work's uid as the target id.
                intent.putExtra("PARAM_TYPE", "TYPE_SPRING_ACTIVITY");
                intent.putExtra("PARAM_TARGET_TYPE", "" + pwm.exerciseType);
                intent.putExtra("PARAM_TARGET_ID", pwm.uid);
                intent.putExtra("PARAM_URL", pwm.filePath);
                intent.putExtra("PARAM_IS_SELF", isSelf);
                v.getContext().startActivity(intent);
            } else {
                Intent dkIntent = new Intent(v.getContext(), PersonDynamicActivity.class);
                dkIntent.putExtra("INTRA_ID", pwm.uid);
                // sourceType is passed as a string, so the receiving screen gets the same value
                // that chose this branch.
                dkIntent.putExtra("PARAM_TYPE", "" + pwm.sourceType);
                v.getContext().startActivity(dkIntent);
            }
        } else if (model instanceof CompletedCWModel) {
            CompletedCWModel ccwm = (CompletedCWModel) model;
            Intent intent = new Intent(v.getContext(), PersonWorksPlayActivity.class);
            // Completed courseware always goes to the player, with TYPE_EXERCISE and its
            // targetType and targetId in place of a uid.
            intent.putExtra("PARAM_TYPE", "TYPE_EXERCISE");
            intent.putExtra("PARAM_TARGET_TYPE", "" + ccwm.targetType);
            intent.putExtra("PARAM_TARGET_ID", ccwm.targetId);
            intent.putExtra("PARAM_URL", ccwm.filePath);
            intent.putExtra("PARAM_IS_SELF", isSelf);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Looks up the six child views once per inflated card, so binding does not search the view
     * tree again.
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
