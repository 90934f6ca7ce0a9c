/*
 * Shows curriculum units as ExpandableListView groups, each expanding to the unit's singleList
 * entries. Group rows read Step1, Step2 and so on beside the unit description. Children alternate
 * between a cover-left and a cover-right layout by child position parity, and declaring two child
 * types lets the list recycle views per layout, so a convertView always matches the layout being
 * bound. Each child shows its name, a highlighted count of required study times and its cover.
 */
package com.calsavex.children.adapter.curriculum;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.AbsExpandableListAdapter;
import com.calsavex.children.model.curriculum.CurriculumUnit;
import com.calsavex.funmily.view.RoundCustomImageView;
import com.obtazo.library.util.DipUtil;

import java.util.List;

public class CurriculumUnitExpanbleAdapter extends AbsExpandableListAdapter<CurriculumUnit, CurriculumUnit.SingleList> {

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_group_curriculum_unit, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // Group positions start at 0, so the first group reads Step1.
        groupHolder.tv_unit.setText("Step" + (groupPosition + 1));
        groupHolder.tv_curriculum_name.setText(((CurriculumUnit) getGroup(groupPosition)).description);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Stays null only for a type other than 0 or 1, which getChildType never returns.
        ChildHolder childHolder = null;
        switch (getChildType(groupPosition, childPosition)) {
            case 0:
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.item_child_curriculum_cover_left, null);
                    childHolder = new ChildHolder(convertView);
                    convertView.setTag(childHolder);
                } else {
                    childHolder = (ChildHolder) convertView.getTag();
                }
                break;
            case 1:
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.item_child_curriculum_cover_right, null);
                    childHolder = new ChildHolder(convertView);
                    convertView.setTag(childHolder);
                } else {
                    childHolder = (ChildHolder) convertView.getTag();
                }
                break;
        }
        CurriculumUnit.SingleList singleList = getChild(groupPosition, childPosition);
        childHolder.tv_curriculum_name.setText(singleList.singleName);
        SpannableString spannableString = new SpannableString(Util.getString(R.string.study_2) + " " + singleList.timesNeed + " " + Util.getString(R.string.ci));
        // The span starts at fixed index 3 and covers as many characters as timesNeed has digits,
        // so it lines up with the number only when the study_2 string is two characters before its
        // space. Example: timesNeed 12 colours indices 3 and 4 (end 5 exclusive).
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fc8163")), 3, 3 + String.valueOf(singleList.timesNeed).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        childHolder.tv_curriculum_duration.setText(spannableString);
        // The parent is cast to ExpandableListView, so the adapter must be attached to one;
        // loadImage gets the flattened list position, not childPosition.
        loadImage(childHolder.iv_curriculum_cover, getFlatListPosition(groupPosition, childPosition, (ExpandableListView) parent), singleList.singleFrontCover, R.drawable.children_default);
        return convertView;
    }

    @Override
    public List<CurriculumUnit.SingleList> getChildList(CurriculumUnit unit) {
        return unit.singleList;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Even child positions (0, 2, 4, ...) use the cover-left layout and odd ones the
        // cover-right layout.
        return childPosition % 2 == 0 ? 0 : 1;
    }

    @Override
    public int getChildTypeCount() {
        // Must equal the number of distinct values getChildType returns, here 0 and 1.
        return 2;
    }

    public class GroupHolder {
        public TextView tv_curriculum_name;
        public TextView tv_unit;

        public GroupHolder(View convertView) {
            tv_curriculum_name = convertView.findViewById(R.id.tv_curriculum_name);
            tv_unit = convertView.findViewById(R.id.tv_unit);
        }
    }

    public class ChildHolder {
        public TextView tv_curriculum_name;
        public TextView tv_curriculum_duration;
        public RoundCustomImageView iv_curriculum_cover;
        public ImageView iv_line;
        public CardView card_view;

        public ChildHolder(View convertView) {
            tv_curriculum_name = convertView.findViewById(R.id.tv_curriculum_name);
            tv_curriculum_duration = convertView.findViewById(R.id.tv_curriculum_duration);
            iv_curriculum_cover = convertView.findViewById(R.id.iv_curriculum_cover);
            iv_line = convertView.findViewById(R.id.iv_line);
            card_view = convertView.findViewById(R.id.card_view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) card_view.getLayoutParams();
            // Example: screen width 1080 and getIntDip(60) returning 180 give imageWidth 450, so
            // the card is 450 / 1.7 = 264.7, truncated to 264, high; with getIntDip(15) returning
            // 45 the line is 309 high.
            int imageWidth = (DipUtil.getScreenWidth() - DipUtil.getIntDip(60)) / 2;
            params.height = (int) (imageWidth / 1.70f);
            card_view.requestLayout();
            LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) iv_line.getLayoutParams();
            lineParams.height = params.height + DipUtil.getIntDip(15);
            iv_line.requestLayout();
        }
    }
}
