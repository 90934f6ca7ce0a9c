/*
 * Drives a RecyclerView whose first row is a header showing how many classes the child has joined.
 * The rows after it are either one empty-state row or up to eight homework cards, all taken from
 * one ClassicWorkModel. getItemCount, getItemViewType and onBindViewHolder each derive their
 * answer from that model, so they must keep agreeing on the row layout. Tapping a card opens the
 * homework's dynamic screen, and tapping the header opens a class screen through the hosting
 * fragment. refreshData swaps the model and redraws every row.
 */
package com.calsavex.children.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.ClassicWorkModel;
import com.calsavex.children.activity.StudentJoinedClassesActivity;
import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.activity.teacher.ClassDetailActivity;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.widget.RoundImageView;

public class HomeworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ClassicWorkModel classicWorkModel;
    /**
     * Hosting fragment, through which the header's target screens are started for a result.
     */
    private AbsFragment context;

    public HomeworkAdapter(AbsFragment context, ClassicWorkModel classicWorkModel) {
        this.context = context;
        this.classicWorkModel = classicWorkModel;
    }

    /**
     * Position 0 is type 0 (header). Any other position is type 2 (empty state) when the list is
     * null or empty, and type 1 (homework card) otherwise. A null model is not checked here
     * because getItemCount then returns 1, so only position 0 is ever requested.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        if (position == 0) {
            return 0;
        } else {
            if (classicWorkModel.list == null || classicWorkModel.list.isEmpty()) {
                return 2;
            }
            return 1;
        }
    }

    /**
     * Each type produced by getItemViewType is paired with one layout and one holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            view = View.inflate(viewGroup.getContext(), R.layout.children_item_class_count, null);
            holder = new CountViewHolder(view);
        } else if (viewType == 1) {
            view = View.inflate(viewGroup.getContext(), R.layout.children_item_zy, null);
            holder = new ItemViewHolder(view);
        } else if (viewType == 2) {
            view = View.inflate(viewGroup.getContext(), R.layout.child_home_lay_classwork_empty, null);
            holder = new EmptyViewHolder(view);
        }
        return holder;
    }

    /**
     * Branches on holder class, which matches the type split because onCreateViewHolder ties each
     * type to a single holder class.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // Offset by one because the header occupies position 0, so adapter position 3 shows
            // list element 2.
            final ClassicWorkModel.ClassicWork classicWork = classicWorkModel.list.get(position - 1);
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            AsyncImageManager.downloadAsync(itemHolder.ivTop, classicWork.cw_cover, R.drawable.children_default);
            itemHolder.tvName.setText(classicWork.coursewareName);
            itemHolder.tvBj.setText(classicWork.className);
            itemHolder.tvTeacherName.setText( Util.getString( R.string.teacher) + classicWork.createdByName);
            String endTime = Util.timeTransToWeekDay(classicWork.endDate);
            itemHolder.tvTime.setText(Util.getString(R.string.abort) + endTime);

            // The listener captures this row's ClassicWork, so rebinding a recycled holder
            // replaces it with the current item.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), HomeworkDynamicActivity.class);
                    intent.putExtra("PARAM_HOMEWORK_ID", classicWork.uid);
                    view.getContext().startActivity(intent);
                }
            });
        } else if (holder instanceof CountViewHolder) {
            CountViewHolder countHolder = (CountViewHolder) holder;
            // With no model or no joined-class data the header still renders, with the count
            // formatted as "0".
            if (classicWorkModel == null || classicWorkModel.joinedClasses == null) {
                countHolder.tvClassesCount.setText(String.format(Util.getString(R.string.joined_class), "0"));
            } else {
                countHolder.tvClassesCount.setText(String.format(Util.getString(R.string.joined_class), Integer.valueOf(classicWorkModel.joinedClasses.count)));
            }
            countHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The class detail screen opens directly only when exactly one class is joined
                    // and its room model is present. Zero classes, several classes or missing data
                    // all go to the joined-class list instead.
                    if (classicWorkModel == null || classicWorkModel.joinedClasses == null
                            || classicWorkModel.joinedClasses.count != 1 || classicWorkModel.joinedClasses.singleClassRoomModel == null) {
                        Intent intent = new Intent(view.getContext(), StudentJoinedClassesActivity.class);
                        context.startActivityForResult(intent, 1000);
                    } else {
                        Intent intent = new Intent(view.getContext(), ClassDetailActivity.class);
                        intent.putExtra("classRoomId", classicWorkModel.joinedClasses.singleClassRoomModel.uid);
                        context.startActivityForResult(intent, 1001);
                    }
                }
            });
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            Util.setTypeFace(emptyViewHolder.tvLabel);
        }
    }

    /**
     * A null model gives 1 row (header only), and a null or empty list gives 2 (header plus empty
     * row). Otherwise the count is the list size plus one, capped at 9. For example, 3 homeworks
     * give 4 rows and 12 give 9, so only the first eight are shown.
     */
    @Override
    public int getItemCount() {
        if (classicWorkModel == null) {
            return 1;
        }
        if (classicWorkModel.list == null || classicWorkModel.list.isEmpty()) {
            return 2;
        } else {
            if (classicWorkModel.list.size() > 8) {
                return 9;
            } else {
                return classicWorkModel.list.size() + 1;
            }
        }
    }

    public static class CountViewHolder extends RecyclerView.ViewHolder {

        public TextView tvClassesCount;
        public RoundImageView ivTop;

        public CountViewHolder(View itemView) {
            super(itemView);
            ivTop = (RoundImageView) itemView.findViewById(R.id.iv_top);
            tvClassesCount = (TextView) itemView.findViewById(R.id.tv_joined_count);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLabel;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
        }
    }

    /**
     * Caches the card's views once per inflated row; HomeworkListAdapter uses the same card
     * layout.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public TextView tvBj;
        public TextView tvTeacherName;
        public TextView tvTime;
        public RoundImageView ivTop;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivTop = (RoundImageView) itemView.findViewById(R.id.iv_top);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvBj = (TextView) itemView.findViewById(R.id.tv_bj);
            tvTeacherName = (TextView) itemView.findViewById(R.id.tv_teacher_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Replaces the model wholesale and requests a full redraw, since the header, the empty row and
     * the card count can all change together.
     */
    public void refreshData(ClassicWorkModel classicWork) {
        classicWorkModel = classicWork;
        notifyDataSetChanged();
    }
}
