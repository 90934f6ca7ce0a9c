/*
 * Renders one list row per SecondCategoryModel: a header with the category name and icon, one
 * large featured courseware, and up to two smaller coursewares side by side beneath it. getView
 * fills these from indices 0, 1 and 2 of the category's coursewareList and hides the parts that
 * have no item. Every clickable view in a row is tagged with the row position. onClick uses the
 * view id to pick which courseware of that category to open, or, for tv_more, opens CWListActivity
 * for the whole category. Navigation to a courseware is skipped when its status is 3.
 */
package com.calsavex.children.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.courseware.CWListActivity;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.model.courseware.SecondCategoryModel;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.DipUtil;

public abstract class CWTypeListAdapter extends AbsAdapter<SecondCategoryModel> implements View.OnClickListener {

    /**
     * Pixel height for view_top, the featured block.
     */
    int height;

    /**
     * Pixel height for view_bottom, the pair of smaller items.
     */
    int height2;

    /**
     * Forwarded to CWListActivity; when it is 1, the more-link title also includes the parent
     * category name.
     */
    int learningType;

    public CWTypeListAdapter(int learningType) {
        this.learningType = learningType;
        // A 16:9 height for the width less 26: a 1080-pixel screen gives 1054 * 9 / 16 = 9486 /
        // 16, truncated to 592.
        height = (DipUtil.getScreenWidth() - 26) * 9 / 16;
        // Half the 9/16 ratio for the width less 39: 1080 gives 1041 * 9 / 32, truncated to 292.
        height2 = (DipUtil.getScreenWidth() - 39) * 9 / 32;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.children_item_cwtype, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // All four clickables carry the row position rather than an item index; onClick picks
        // index 0, 1 or 2 of that row's list from the view id.
        holder.iv_top.setTag(position);
        holder.iv_left.setTag(position);
        holder.iv_right.setTag(position);
        holder.tv_more.setTag(position);

        SecondCategoryModel model = getItem(position);
        holder.tv_type.setText(model.info.name);
        loadImage(holder.iv_type_logo, position, model.info.icon, R.drawable.children_default);

        // A row shows at most three coursewares, so the more link appears only when the category
        // holds more than that.
        holder.tv_more.setVisibility(model.coursewareCount > 3 ? View.VISIBLE : View.GONE);
        // The divider is hidden only on the last row; here getSize() is the number of categories.
        holder.view_line.setVisibility(position + 1 == getSize() ? View.GONE : View.VISIBLE);
        // A null list and an empty list are treated alike: the featured block and the bottom pair
        // collapse, leaving only the header.
        if (model.coursewareList == null || model.coursewareList.size() <= 0) {
            holder.view_top.setVisibility(View.GONE);
            ((View) holder.tv_top.getParent()).setVisibility(View.GONE);
            holder.view_bottom.setVisibility(View.GONE);
            holder.view_lx.setVisibility(View.GONE);
        } else  {
            holder.view_top.setVisibility(View.VISIBLE);
            ((View) holder.tv_top.getParent()).setVisibility(View.VISIBLE);
            holder.view_bottom.setVisibility(View.VISIBLE);
            holder.view_lx.setVisibility(View.VISIBLE);

            // Index 0 feeds the featured block in this branch.
            CourseWareModel item = model.coursewareList.get(0);
            //显示头部视频列表
            holder.tv_top.setText(item.name);
            loadImage(holder.iv_top, position, item.cwCover, R.drawable.children_default);
            holder.tv_lx_count_top.setText(item.countExercising + Util.getString(R.string.people));
            holder.tv_xylx_count_top.setText(item.timesNeed + Util.getString(R.string.ci));

            // With exactly one item the bottom pair collapses entirely; with two, the right half
            // goes INVISIBLE below so the single left item keeps its slot.
            if (model.coursewareList.size() == 1) {
                holder.view_bottom.setVisibility(View.GONE);
                holder.view_lx.setVisibility(View.GONE);
            } else {
                //底部下方列表
                if (model.coursewareList.size() > 1) {
                    // Restores visibility in case this row view was recycled.
                    holder.view_bottom_left.setVisibility(View.VISIBLE);

                    item = model.coursewareList.get(1);
                    loadImage(holder.iv_left, position, item.cwCover);
                    holder.tv_left.setText(item.name);
                    holder.tv_lx_count_left.setText(item.countExercising + Util.getString(R.string.people));
                    holder.tv_xylx_count_left.setText(item.timesNeed + Util.getString(R.string.ci));
                    // The lock marker is set both ways because the row view may be recycled from a
                    // category whose item was locked.
                    holder.iv_suo_left.setVisibility(item.status == 3 ? View.VISIBLE : View.GONE);
                }

                if (model.coursewareList.size() > 2) {
                    holder.view_bottom_right.setVisibility(View.VISIBLE);
                    holder.view_lx_right.setVisibility(View.VISIBLE);

                    item = model.coursewareList.get(2);
                    loadImage(holder.iv_right, position, item.cwCover);
                    holder.tv_right.setText(item.name);
                    holder.tv_lx_count_right.setText(item.countExercising + Util.getString(R.string.people));
                    holder.tv_xylx_count_right.setText(item.timesNeed + Util.getString(R.string.ci));
                    holder.iv_suo_right.setVisibility(item.status == 3 ? View.VISIBLE : View.GONE);
                } else {
                    // INVISIBLE keeps the empty right half's space reserved, unlike the GONE used
                    // for the whole pair above.
                    holder.view_bottom_right.setVisibility(View.INVISIBLE);
                    holder.view_lx_right.setVisibility(View.INVISIBLE);
                }
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Parses the row position back from the Integer tag set in getView.
        int position = Integer.parseInt(v.getTag().toString());
        SecondCategoryModel model = getItem(position);
        switch (v.getId()) {
            case R.id.tv_more: {
                //跳转到二级课程列表
                Intent intent = new Intent(v.getContext(), CWListActivity.class);
                String title = model.info.name;
                // learningType 1 prefixes the parent name: parentName "A" and name "B" give the
                // title "A>B".
                if (learningType == 1) {
                    title = model.info.parentName + ">" +  model.info.name;
                }
                // CWListActivity receives the title, the learning type, the category uid and its
                // parent id as extras.
                intent.putExtra("intent_extra_title", title);
                intent.putExtra("intent_extra_type", learningType);
                intent.putExtra("intent_extra_uid", model.info.uid);
                intent.putExtra("intent_extra_parent_id", model.info.parentId);
                v.getContext().startActivity(intent);
                break;
            }
            case R.id.iv_top: {
                // The featured block is hidden for categories without coursewares; this check also
                // keeps get(0) from running on a null or empty list.
                if (model == null || model.coursewareList == null || model.coursewareList.isEmpty()) {
                    return;
                }
                //点击课程
                CourseWareModel item = model.coursewareList.get(0);
                // categoryName is copied from the category onto the courseware object before
                // navigation; only the uid goes into the intent.
                item.categoryName = model.info.name;
                goToCWActivity(item, v.getContext());
                break;
            }
            case R.id.iv_left: {
                //点击课程
                CourseWareModel item = model.coursewareList.get(1);
                // Index 1 feeds the left small item, matching what getView drew there.
                item.categoryName = model.info.name;
                goToCWActivity(item, v.getContext());
                break;
            }
            case R.id.iv_right: {
                // Index 2 feeds the right small item, matching what getView drew there.
                CourseWareModel item = model.coursewareList.get(2);
                item.categoryName = model.info.name;
                goToCWActivity(item, v.getContext());
                break;
            }
        }
    }

    /**
     * Skips status 3, the status that shows the lock marker; otherwise opens
     * CoursewareDynamicActivity with the courseware uid under PARAM_CURRICULUM_SINGLE.
     */
    private void goToCWActivity(CourseWareModel model, Context context) {
        if (model.status == 3) {
            //已锁定，不跳转
            return;
        }
        //跳转到详情页
        Intent intent = new Intent(context, CoursewareDynamicActivity.class);
        intent.putExtra("PARAM_CURRICULUM_SINGLE", model.uid);
        context.startActivity(intent);
    }

    /**
     * Caches one row's child views and wires its click listeners once per inflated layout.
     */
    private class Holder {
        public TextView tv_type;
        public ImageView iv_type_logo;
        public ImageView iv_top;
        public TextView tv_top;
        public TextView tv_more;
        public View view_line;
        public View view_top;

        public ImageView iv_left;
        public ImageView iv_right;
        public TextView tv_left;
        public TextView tv_right;
        public TextView tv_lx_count_top;
        public TextView tv_xylx_count_top;

        public TextView tv_lx_count_left;
        public TextView tv_lx_count_right;
        public TextView tv_xylx_count_left;
        public TextView tv_xylx_count_right;

        public View iv_suo_left;
        public View iv_suo_right;

        private View view_bottom;
        private View view_lx;
        private View view_bottom_left;
        private View view_lx_left;
        private View view_bottom_right;
        private View view_lx_right;

        public Holder(View convertView) {
            tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            Util.setTypeFace(tv_type);
            iv_type_logo = (ImageView) convertView.findViewById(R.id.iv_type_logo);
            iv_top = (ImageView) convertView.findViewById(R.id.iv_top);
            tv_top = (TextView) convertView.findViewById(R.id.tv_top);
            tv_more = (TextView) convertView.findViewById(R.id.tv_more);
            view_line = convertView.findViewById(R.id.view_line);
            // Starts hidden; getView decides per position whether the divider shows.
            view_line.setVisibility(View.GONE);

            view_top = convertView.findViewById(R.id.view_top);

            // The header image and the more link are wired here; the bottom pair's covers are
            // wired further down, all to the same onClick.
            iv_top.setOnClickListener(CWTypeListAdapter.this);
            tv_more.setOnClickListener(CWTypeListAdapter.this);
            // view_top gets height and view_bottom gets height2; both are applied once per
            // inflated row, not per bind.
            view_top.getLayoutParams().height = height;
            view_top.requestLayout();

            iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
            iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
            tv_left = (TextView) convertView.findViewById(R.id.tv_left);
            tv_right = (TextView) convertView.findViewById(R.id.tv_right);
            tv_lx_count_top = (TextView) convertView.findViewById(R.id.tv_lx_count_top);
            tv_xylx_count_top = (TextView) convertView.findViewById(R.id.tv_xylx_count_top);
            tv_lx_count_left = (TextView) convertView.findViewById(R.id.tv_lx_count_left);
            tv_lx_count_right = (TextView) convertView.findViewById(R.id.tv_lx_count_right);
            tv_xylx_count_left = (TextView) convertView.findViewById(R.id.tv_xylx_count_left);
            tv_xylx_count_right = (TextView) convertView.findViewById(R.id.tv_xylx_count_right);
            iv_suo_left = convertView.findViewById(R.id.iv_suo_left);
            iv_suo_right = convertView.findViewById(R.id.iv_suo_right);

            view_bottom = convertView.findViewById(R.id.view_bottom);
            view_lx = convertView.findViewById(R.id.view_lx);
            view_bottom_left = convertView.findViewById(R.id.view_bottom_left);
            view_lx_left = convertView.findViewById(R.id.view_lx_left);
            view_bottom_right = convertView.findViewById(R.id.view_bottom_right);
            view_lx_right = convertView.findViewById(R.id.view_lx_right);

            iv_suo_left.setVisibility(View.GONE);
            iv_suo_right.setVisibility(View.GONE);

            iv_left.setOnClickListener(CWTypeListAdapter.this);
            iv_right.setOnClickListener(CWTypeListAdapter.this);

            view_bottom.getLayoutParams().height = height2;
            view_bottom.requestLayout();
        }
    }
}
