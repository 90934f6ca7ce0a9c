/*
 * Shows a category's courseware as a two-column grid in an Android list, with one list row for
 * each pair of CourseWareModel items. getCount turns the model count into a row count. getView
 * fills the left cell from item 2*row and the right cell from item 2*row+1, and stores those item
 * indices as tags on the two cover images. The adapter is itself the click listener for both
 * covers: onClick reads the tag back, writes categoryName onto the model and, unless its status is
 * 3, opens the detail screen with the model's uid.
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
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.DipUtil;

public class CWListAdapter extends AbsAdapter<CourseWareModel> implements View.OnClickListener {

    /**
     * Pixel height given to each row's view_bottom in Holder; computed once in the constructor
     * from the screen width.
     */
    private int height;

    private String categoryName;
    private int type;//1为训练

    private boolean isTraining() {
        return type == 1;
    }

    public CWListAdapter(String name, int type) {
        this.categoryName = name;
        this.type = type;
        // 9 / 32 is half of 9 / 16, so this is the height of a 16:9 box half as wide as the screen
        // less 39: a 1080-pixel screen gives (1080 - 39) * 9 / 32 = 9369 / 32, truncated to 292.
        height = (DipUtil.getScreenWidth() - 39) * 9 / 32;
    }

    @Override
    public int getCount() {
        //2网格布局
        int size = getSize();
        // Rounds up so an odd count still gets a last row: 5 models give 5 / 2 + 1 = 3 rows, 4
        // models give 2; getSize() supplies the model count being halved here.
        int gCoutn =  size % 2 == 0 ? size / 2 : size / 2 + 1;
        return gCoutn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.children_item_cwtype2, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Tags hold item indices, not row indices, so onClick can pass them straight to getItem;
        // row 2 tags its covers 4 and 5.
        holder.iv_left.setTag(position * 2);
        holder.iv_right.setTag(position * 2 + 1);
        CourseWareModel model = getItem(position * 2);
        loadImage(holder.iv_left, position, model.cwCover);
        holder.tv_left.setText(model.name);
        // type is fixed for the adapter's lifetime, so the label views tv_lx_* and tv_xylx_* are
        // only rewritten in the non-training branch and training rows keep their inflated text.
        if (isTraining()) {
            holder.tv_lx_count_left.setText(model.countExercising + Util.getString(R.string.people));
            holder.tv_xylx_count_left.setText(model.timesNeed + Util.getString(R.string.ci));
        } else {
            holder.tv_lx_left.setText(Util.getString(R.string.study));
            holder.tv_xylx_left.setText(Util.getString(R.string.upload_video));
            holder.tv_lx_count_left.setText(model.countExercised + Util.getString(R.string.people));
            holder.tv_xylx_count_left.setText(model.videoCount + Util.getString(R.string.count));
        }
        // Set in both directions because convertView may be recycled from a row whose cell showed
        // the lock marker.
        holder.iv_suo_left.setVisibility(model.status == 3 ? View.VISIBLE : View.GONE);
        // The right cell is filled only while its index is inside the list; with 5 models, row 2
        // checks 5 < 5 and hides the right half instead.
        if (position * 2 + 1 < getSize()) {
            // Restores the right half that a recycled last row may have made invisible.
            holder.view_bottom_right.setVisibility(View.VISIBLE);
            holder.view_lx_right.setVisibility(View.VISIBLE);
            model = getItem(position * 2 + 1);
            loadImage(holder.iv_right, position, model.cwCover);
            holder.tv_right.setText(model.name);
            if (isTraining()) {
                holder.tv_lx_count_right.setText(model.countExercising + Util.getString(R.string.people));
                holder.tv_xylx_count_right.setText(model.timesNeed + Util.getString(R.string.ci));
            } else {
                holder.tv_lx_right.setText(Util.getString(R.string.study));
                holder.tv_xylx_right.setText(Util.getString(R.string.upload_video));
                holder.tv_lx_count_right.setText(model.countExercised + Util.getString(R.string.people));
                holder.tv_xylx_count_right.setText(model.videoCount + Util.getString(R.string.count));

            }
            holder.iv_suo_right.setVisibility(model.status == 3 ? View.VISIBLE : View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the empty right half's space reserved.
            holder.view_bottom_right.setVisibility(View.INVISIBLE);
            holder.view_lx_right.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tags were set as Integers; toString and parseInt turn them back into the item index.
        int position = Integer.parseInt(v.getTag().toString());
        CourseWareModel model = getItem(position);
        switch (v.getId()) {
            case R.id.iv_left: {
                //点击课程
                model.categoryName = categoryName;
                goToCWActivity(model, v.getContext());
                break;
            }
            case R.id.iv_right: {
                //点击课程
                model.categoryName = categoryName;
                goToCWActivity(model, v.getContext());
                break;
            }
        }
    }

    /**
     * Returns without navigating for status 3, the same status that shows the iv_suo marker;
     * otherwise starts CoursewareDynamicActivity with the uid under PARAM_CURRICULUM_SINGLE.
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
     * Caches a row's child views once per inflated layout, so recycled rows skip findViewById.
     */
    private class Holder {
        public ImageView iv_left;
        public ImageView iv_right;
        public TextView tv_left;
        public TextView tv_right;

        public TextView tv_lx_count_left;
        public TextView tv_lx_count_right;
        public TextView tv_xylx_count_left;
        public TextView tv_xylx_count_right;

        public View iv_suo_left;
        public View iv_suo_right;

        private View view_bottom;
        private View view_lx;
        private View view_bottom_right;
        private View view_lx_right;

        public TextView tv_lx_left;
        public TextView tv_xylx_left;
        public TextView tv_lx_right;
        public TextView tv_xylx_right;

        public Holder(View convertView) {
            iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
            iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
            tv_left = (TextView) convertView.findViewById(R.id.tv_left);
            tv_right = (TextView) convertView.findViewById(R.id.tv_right);
            tv_lx_count_left = (TextView) convertView.findViewById(R.id.tv_lx_count_left);
            tv_lx_count_right = (TextView) convertView.findViewById(R.id.tv_lx_count_right);
            tv_xylx_count_left = (TextView) convertView.findViewById(R.id.tv_xylx_count_left);
            tv_xylx_count_right = (TextView) convertView.findViewById(R.id.tv_xylx_count_right);
            iv_suo_left = convertView.findViewById(R.id.iv_suo_left);
            iv_suo_right = convertView.findViewById(R.id.iv_suo_right);

            view_bottom = convertView.findViewById(R.id.view_bottom);
            view_lx = convertView.findViewById(R.id.view_lx);

            view_bottom_right = convertView.findViewById(R.id.view_bottom_right);
            view_lx_right = convertView.findViewById(R.id.view_lx_right);

            tv_lx_left = (TextView) convertView.findViewById(R.id.tv_lx_left);
            tv_xylx_left = (TextView) convertView.findViewById(R.id.tv_xylx_left);
            tv_lx_right = (TextView) convertView.findViewById(R.id.tv_lx_right);
            tv_xylx_right = (TextView) convertView.findViewById(R.id.tv_xylx_right);

            // Lock markers start hidden; getView then sets them per item.
            iv_suo_left.setVisibility(View.GONE);
            iv_suo_right.setVisibility(View.GONE);

            // Both covers share the adapter as listener; onClick tells them apart by view id.
            iv_left.setOnClickListener(CWListAdapter.this);
            iv_right.setOnClickListener(CWListAdapter.this);

            // Only view_bottom is resized, using the height fixed in the constructor.
            view_bottom.getLayoutParams().height = height;
            view_bottom.requestLayout();
        }
    }
}
