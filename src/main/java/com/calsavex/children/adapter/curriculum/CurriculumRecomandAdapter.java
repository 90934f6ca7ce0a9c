/*
 * Shows recommended curricula in a RecyclerView, each item with a title and a cover sized for
 * three columns. The adapter is the click listener for every item: binding stores the item
 * position in the view's tag, and onClick reads it back to open CurriculumDetailActivity with that
 * curriculum's id. The detail screen is started from the stored Activity with request code 101, so
 * the result returns to that Activity.
 */
package com.calsavex.children.adapter.curriculum;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.activity.curriculum.CurriculumDetailActivity;
import com.calsavex.children.model.curriculum.Curriculum;
import com.calsavex.funmily.view.RoundCustomImageView;
import com.obtazo.library.abs.AbsRecyclerAdapter;
import com.obtazo.library.util.DipUtil;

public class CurriculumRecomandAdapter extends AbsRecyclerAdapter<Curriculum, CurriculumRecomandAdapter.CurriculumRecomandHolder> implements View.OnClickListener {


    /**
     * Held because startActivityForResult is called on it; the clicked view's context only builds
     * the Intent.
     */
    private Activity activity;

    public CurriculumRecomandAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public CurriculumRecomandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CurriculumRecomandHolder(View.inflate(parent.getContext(), R.layout.layout_item_curriculum_top_selector, null));
    }

    @Override
    public void onBindViewHolder(CurriculumRecomandHolder holder, int position) {

        Curriculum curriculum = getItem(position);

        holder.tv_curriculum_title.setText(curriculum.curriculumName);

        loadImage(holder.curriculum_front_cover, position, curriculum.curriculumFrontCover, R.drawable.children_default);

        // One listener instance serves all items; the tag set next tells onClick which item was
        // tapped, and rebinding rewrites it so a recycled view carries its current position.
        holder.itemView.setOnClickListener(this);

        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        Curriculum curriculum = getItem(position);
        // When getItem returns null the click is ignored and no activity starts.
        if (curriculum != null) {
            Intent intent = new Intent(view.getContext(), CurriculumDetailActivity.class);
            intent.putExtra("curriculumId", curriculum.curriculumId);
            activity.startActivityForResult(intent, 101);
        }
    }

    public class CurriculumRecomandHolder extends RecyclerView.ViewHolder {
        private RoundCustomImageView curriculum_front_cover;
        private TextView tv_curriculum_title;
        private LinearLayout layout_child;

        public CurriculumRecomandHolder(View view) {
            super(view);
            layout_child = view.findViewById(R.id.layout_child);
            curriculum_front_cover = view.findViewById(R.id.curriculum_front_cover);
            tv_curriculum_title = view.findViewById(R.id.tv_curriculum_title);
            // 一行三列，扣除四处间距后的单列宽度
            int width = (DipUtil.getScreenWidth() - DipUtil.getIntDip(10) * 4) / 3;
            // Example: with a screen width of 1080 and getIntDip(10) returning 30, width = (1080 -
            // 120) / 3 = 320, so the item is 320 * 1.38 = 441.6, truncated to 441, high and the
            // cover 290 high; only heights change.
            FrameLayout.LayoutParams fl_params = (FrameLayout.LayoutParams) layout_child.getLayoutParams();
            fl_params.height = (int) (width * 1.38f);
            layout_child.requestLayout();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) curriculum_front_cover.getLayoutParams();
            params.height = width - DipUtil.getIntDip(10);
            curriculum_front_cover.requestLayout();
        }
    }
}
