/*
 * A courseware filter panel with three tiers. The top tier lists categories loaded by a background
 * task. Picking one fills a "talent" tier from that category's acquirementList. Picking a talent
 * item fills an "age" tier from the same category's ageList. Each pick stores an id in typeId,
 * firstId or secondId and clears the ids of the tiers below it. The selected item views are kept
 * in the inherited views collection, so reset can unselect them. The ok button sends the three
 * ids, with null for any tier not picked, to the listener and then asks it to dismiss the panel.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.courseware.CoursewareSelectCategory2;
import com.calsavex.children.task.courseware.GetCoursewareCategoryTreeTask;
import com.calsavex.children.widget.WWTextView;
import com.calsavex.funmily.view.FlowLayout;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.DipUtil;

import java.util.ArrayList;

public class CoursewareSelectCategoryView extends AbsCoursewareSelectView<CoursewareSelectCategory2> {
    /**
     * The child and grandchild layouts and their titles are set only when the category task
     * succeeds; changeChildView relies on them, and its only callers are items built in that same
     * callback.
     */
    private FlowLayout mGrandChildFlowLayout;
    private FlowLayout mChildFlowLayout;
    private TextView tvChildName;
    private TextView tvGrandChildName;
    private OnCwCategoryItemSelectedListener listener;
    /**
     * The uid of the chosen category's type; firstId is the chosen talent item and secondId the
     * chosen age item, each null until picked.
     */
    private String typeId;
    private String firstId;
    private String secondId;

    public CoursewareSelectCategoryView(Context context) {
        super(context);
    }

    public CoursewareSelectCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void getContentView() {
        startTask();
    }

    /**
     * On success the container is rebuilt in a fixed order: categories at index 0, the hidden
     * talent section at 1, the hidden age section at 2, then the bottom view and a dismiss view
     * stretched to fill the rest. A null result leaves the panel as it was, and failure, cancel
     * and load-more are ignored.
     */
    private void startTask() {
        new GetCoursewareCategoryTreeTask(getContext(), null, new OnTaskCompleteListener<ArrayList<CoursewareSelectCategory2>>() {
            @Override
            public void onTaskComplete(final ArrayList<CoursewareSelectCategory2> result) {
                if (result != null) {
                    mLinearLayout.removeAllViews();
                    addGroupView(result, 0, R.drawable.sx_lb, Util.getString(R.string.category));
                    View child = inflate(getContext(), R.layout.child_include_coursware_category, null);
                    tvChildName = (TextView) child.findViewById(R.id.tv_category_name);
                    tvChildName.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.sx_cy), null, getContext().getResources().getDrawable(R.drawable.icon_menu_down), null);
                    tvChildName.setText(Util.getString(R.string.talent));
                    mChildFlowLayout = (FlowLayout) child.findViewById(R.id.flow_layout);
                    mChildFlowLayout.setVisibility(GONE);
                    mLinearLayout.addView(child, 1);

                    View grandChild = inflate(getContext(), R.layout.child_include_coursware_category, null);
                    tvGrandChildName = (TextView) grandChild.findViewById(R.id.tv_category_name);
                    tvGrandChildName.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.sx_bj), null, getContext().getResources().getDrawable(R.drawable.icon_menu_down), null);
                    tvGrandChildName.setText(Util.getString(R.string.age));
                    mGrandChildFlowLayout = (FlowLayout) grandChild.findViewById(R.id.flow_layout);
                    mGrandChildFlowLayout.setVisibility(GONE);
                    mLinearLayout.addView(grandChild, 2);
                    mLinearLayout.addView(mBottomView);
                    mLinearLayout.addView(mBottomDismiss, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            @Override
            public void onTaskFailed(String err, int resultCode) {

            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<CoursewareSelectCategory2> result) {

            }
        }).start();
    }

    @Override
    public String getName(CoursewareSelectCategory2 category) {
        return category.label;
    }

    /**
     * Each item is a quarter of the screen width left after 100 dp. For example, a 1080 px screen
     * at density 3 gives (1080 - 300) / 4 = 195 px per item, with 10 dp of margin on every side.
     */
    public void addGroupView(final ArrayList<CoursewareSelectCategory2> categorys, int index, int titleIcon, String titleName) {
        final View child = inflate(getContext(), R.layout.child_include_coursware_category, null);
        TextView tvTitle = (TextView) child.findViewById(R.id.tv_category_name);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(titleIcon), null, null, null);
        tvTitle.setText(titleName);
        final FlowLayout flowLayout = (FlowLayout) child.findViewById(R.id.flow_layout);
        int itemWidth = (DipUtil.getScreenWidth() - DipUtil.getIntDip(100)) / 4;
        for (int i = 0; i < categorys.size(); i++) {
            final CoursewareSelectCategory2 model = categorys.get(i);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DipUtil.getIntDip(10), DipUtil.getIntDip(10), DipUtil.getIntDip(10), DipUtil.getIntDip(10));
            WWTextView textView = new WWTextView(getContext());
            textView.setPadding(0, DipUtil.getIntDip(5), 0, DipUtil.getIntDip(5));
            textView.setTextColor(getContext().getResources().getColorStateList(R.color.selector_white_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            textView.setLines(1);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected category again does nothing, so a category can't be
                    // unselected this way; only reset clears it.
                    if (v.isSelected()) {
                        return;
                    }
                    for (int j = 0; j < flowLayout.getChildCount(); j++) {
                        View child = flowLayout.getChildAt(j);
                        child.setSelected(false);
                        views.remove(child);
                    }
                    // The early return means v was unselected here, so this toggle always selects
                    // it, and a new type always clears both lower ids.
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        typeId = model.type;
                        firstId = null;
                        secondId = null;
                        views.add(v);
                    }
                    // The talent tier is rebuilt, and the age tier hidden, every time a different
                    // category is picked.
                    changeChildView(model, model.acquirementList, mChildFlowLayout);
                }
            });
            textView.setText(model.label);
            textView.setBackgroundResource(R.drawable.child_round_courseware_name);
            flowLayout.addView(textView, params);
        }
        mLinearLayout.addView(child, index);
    }

    // 改变子视图选中的项及ui
    private void changeChildView(final CoursewareSelectCategory2 category, final ArrayList<CoursewareSelectCategory2.CategoryMode> modes, final FlowLayout layout) {
        if (modes == null) {
            layout.setVisibility(GONE);
            return;
        }
        if (layout == mChildFlowLayout) {
            mGrandChildFlowLayout.setVisibility(GONE);
            tvGrandChildName.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.sx_bj), null, getContext().getResources().getDrawable(R.drawable.icon_menu_down), null);
            tvChildName.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.sx_cy), null, getContext().getResources().getDrawable(R.drawable.icon_menu_up), null);
        } else {
            tvGrandChildName.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.sx_bj), null, getContext().getResources().getDrawable(R.drawable.icon_menu_up), null);
        }
        layout.setVisibility(VISIBLE);
        // Old items are removed before the new list is added, so the tier holds only the current
        // category's entries.
        layout.removeAllViews();
        int itemWidth = (DipUtil.getScreenWidth() - DipUtil.getIntDip(100)) / 4;
        // Unlike addGroupView, one MarginLayoutParams instance is shared by every item built in
        // this call.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DipUtil.getIntDip(10), DipUtil.getIntDip(10), DipUtil.getIntDip(10), DipUtil.getIntDip(10));
        for (int i = 0; i < modes.size(); i++) {
            final CoursewareSelectCategory2.CategoryMode model = modes.get(i);
            WWTextView textView = new WWTextView(getContext());
            textView.setPadding(0, DipUtil.getIntDip(5), 0, DipUtil.getIntDip(5));
            textView.setTextColor(getContext().getResources().getColorStateList(R.color.selector_white_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            textView.setGravity(Gravity.CENTER);
            textView.setLines(1);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop unselects every item, v included, so the toggle below always
                    // selects v, and tapping an item twice keeps it selected.
                    for (int j = 0; j < layout.getChildCount(); j++) {
                        View child = layout.getChildAt(j);
                        child.setSelected(false);
                        views.remove(child);
                    }
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        views.add(v);
                        if (layout == mChildFlowLayout) {
                            // A new talent pick clears the age id, because the age tier is rebuilt
                            // below.
                            firstId = model.uid;
                            secondId = null;
                        } else {
                            secondId = model.uid;
                        }
                    }
                    if (layout == mGrandChildFlowLayout) {
                        return;
                    }
                    // The age tier is always filled from the category's ageList, whatever talent
                    // item was chosen; picking a talent again rebuilds it and drops the shown age
                    // selection.
                    changeChildView(category, category.ageList, mGrandChildFlowLayout);
                }
            });
            textView.setText(model.label);
            textView.setBackgroundResource(R.drawable.child_round_courseware_name);
            layout.addView(textView, params);
        }
    }

    public void setCwCategoryItemSelectedListener(OnCwCategoryItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCwCategoryItemSelectedListener {
        void onCategoryItemSelected(String typeUid, String subjectUid, String ageUid);

        void onDismiss();
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first; the cases below only add this panel's own state.
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_reset:
                // Reset unselects and forgets every tracked item, hides both lower tiers and
                // clears all three ids. The category row stays visible, and the listener is not
                // told.
                categoryFilter.clear();
                if (views.size()>0){
                    for (View view: views){
                        view.setSelected(false);
                    }
                    views.clear();
                }
                mChildFlowLayout.setVisibility(GONE);
                mGrandChildFlowLayout.setVisibility(GONE);
                typeId = null;
                firstId = null;
                secondId =null;
                break;
            case R.id.tv_ok:
                if (listener != null) {
                    // Ids for tiers never picked arrive as null, and onDismiss always follows.
                    listener.onCategoryItemSelected(typeId, firstId, secondId);
                    listener.onDismiss();
                }
                break;
            case R.id.dismiss_view:
                // Dismissing keeps the current picks, so a later ok still reports them.
                if (listener != null){
                    listener.onDismiss();
                }
                break;
        }
    }
}
