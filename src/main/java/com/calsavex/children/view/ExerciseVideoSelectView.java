/*
 * Builds a vertical filter panel for choosing exercise videos: an "all" button on top, then rows
 * of buttons loaded by a background task, then a translucent area at the bottom. init draws the
 * head row at once and starts the task. When the task returns a non-empty list, the whole panel is
 * rebuilt with a work category row, then age and talent rows taken from the first category whose
 * type is "1", then the dismiss area. Every button click and the dismiss click go to the single
 * listener set through setOnCoursewareCategoryItemSelectListener, and nothing is sent while it is
 * null.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.courseware.CoursewareSelectCategory2;
import com.calsavex.children.task.courseware.GetCoursewareCategoryTreeTask;
import com.calsavex.funmily.view.FlowLayout;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.DipUtil;

import java.util.ArrayList;

public class ExerciseVideoSelectView extends LinearLayout implements
        View.OnClickListener {

    /**
     * Horizontal padding sizes from DipUtil.getIntDip, set in init before addHead reads them.
     */
    private int padding20;

    private int padding10;

    /**
     * First category with type "1" found in a loaded result; its age and talent lists fill the sub
     * rows.
     */
    private CoursewareSelectCategory2 potentialCourseware;

    private OnCoursewareCategoryItemSelectListener onCoursewareCategoryItemSelectListener;

    /**
     * Translucent area that is added last, below the rows; clicking it reaches this view's
     * onClick, which reports onDismiss.
     */
    private View mBottomDismiss;


    /**
     * Callback for the panel; talent and age carry a uid only when the matching sub row is tapped
     * and are empty strings otherwise.
     */
    public interface OnCoursewareCategoryItemSelectListener {
        void onItemSelected(int type, String talent, String age, String title);

        void onDismiss();
    }

    public ExerciseVideoSelectView(Context context) {
        super(context);
        init();
    }

    public ExerciseVideoSelectView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    /**
     * Runs from both constructors, so each instance starts its own fetch as soon as it is built.
     */
    public void init() {
        padding20 = DipUtil.getIntDip(20);
        padding10 = DipUtil.getIntDip(10);
        setOrientation(LinearLayout.VERTICAL);
        mBottomDismiss = new View(getContext());
        mBottomDismiss.setId(R.id.dismiss_view);
        mBottomDismiss.setBackgroundColor(Color.parseColor("#e0000000"));
        // Setting the alpha on the drawable lowers the opacity of the already translucent dark
        // color further.
        mBottomDismiss.getBackground().setAlpha(100);
        mBottomDismiss.setOnClickListener(this);

        // The head row is shown before the fetch, so the panel is not empty while loading or after
        // a failed task.
        addHead();

        startTask();
    }

    /**
     * Adds the top row with one button that reports type 0, empty talent and age, and the video
     * work title; it is called again after each rebuild because removeAllViews drops it.
     */
    public void addHead() {
        LinearLayout layout = new LinearLayout(getContext());
        TextView tv = new TextView(getContext());
        tv.setWidth(DipUtil.getIntDip(130));
        tv.setHeight(DipUtil.getIntDip(31));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xfffc8163);
        tv.setBackgroundColor(getContext().getResources().getColor(R.color.color_f1f1f1));
        tv.setTextSize(14);
        tv.setText(Util.getString(R.string.all_video_work));
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCoursewareCategoryItemSelectListener != null) {
                    onCoursewareCategoryItemSelectListener.onItemSelected(0, "", "", Util.getString(R.string.video_work));
                }
            }
        });
        tv.setPadding(padding10, 0, padding10, 0);
        layout.setPadding(padding20, 0, padding20, DipUtil.getIntDip(5));
        layout.setBackgroundColor(0xffffffff);
        layout.addView(tv);
        addView(layout);
    }

    private void startTask() {
        GetCoursewareCategoryTreeTask task = new GetCoursewareCategoryTreeTask(
                getContext(),
                null,
                new OnTaskCompleteListener<ArrayList<CoursewareSelectCategory2>>() {

                    @Override
                    public void onTaskComplete(
                            ArrayList<CoursewareSelectCategory2> result) {
                        // A null or empty result keeps the head-only panel as it is.
                        if (result == null || result.isEmpty()) {
                            return;
                        }
                        // Clearing first and then re-adding the head keeps the rows in a fixed
                        // order: head, work categories, age, talent, dismiss area.
                        removeAllViews();
                        addHead();
                        addWorkCategory(result);
                        for (int i = 0; i < result.size(); i++) {
                            CoursewareSelectCategory2 potentialCate = result.get(i);
                            if (potentialCate.type.equals("1")) { //1: 潜能培养
                                potentialCourseware = potentialCate;
                                break;
                            }
                        }
                        // While no type "1" category has been found, only the head, the work row
                        // and the dismiss area are shown.
                        if (potentialCourseware != null) {
                            addSubSelectView(potentialCourseware.ageList, Util.getString(R.string.age), 2);
                            addSubSelectView(potentialCourseware.acquirementList, Util.getString(R.string.talent), 1);
                        }
                        // Added last with MATCH_PARENT height so it takes the space left below the
                        // rows.
                        addView(mBottomDismiss, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    }

                    // Failure and cancellation change nothing, leaving the head row on screen.
                    @Override
                    public void onTaskFailed(String errMsg, int errCode) {

                    }

                    @Override
                    public void onTaskCancel() {
                    }

                    @Override
                    public void onTaskLoadMoreComplete(
                            ArrayList<CoursewareSelectCategory2> result) {

                    }
                });
        task.start();
    }

    /**
     * Adds one labeled row with a button for each top-level category, three per line.
     */
    private void addWorkCategory(ArrayList<CoursewareSelectCategory2> ageCategory) {
        View view = View.inflate(getContext(), R.layout.include_select_exericse_video_item_layout, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(Util.getString(R.string.work_category));
        FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flow_layout);
        // Three equal columns: on a 1080 px wide screen where getIntDip(60) gives 180, each button
        // is (1080 - 180) / 3 = 300 px wide.
        int width = (DipUtil.getScreenWidth() - DipUtil.getIntDip(60)) / 3;
        int margin = DipUtil.getIntDip(10);
        for (int i = 0; i < ageCategory.size(); i++) {
            final CoursewareSelectCategory2 selectCategory2 = ageCategory.get(i);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width, LayoutParams.WRAP_CONTENT);
            TextView textView = generateTextView();
            layoutParams.setMargins(0, margin, margin, 0);
            textView.setText(selectCategory2.label);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onCoursewareCategoryItemSelectListener != null) {
                        // The category type string becomes the callback's type, so it must hold an
                        // integer or Integer.valueOf throws NumberFormatException.
                        onCoursewareCategoryItemSelectListener.onItemSelected(Integer.valueOf(selectCategory2.type), "", "", selectCategory2.label);
                    }
                }
            });
            flowLayout.addView(textView, layoutParams);
        }
        addView(view);
    }

    /**
     * Adds a labeled row for one list of the type "1" category, four buttons per line; a null or
     * empty list adds nothing.
     */
    public void addSubSelectView(ArrayList<CoursewareSelectCategory2.CategoryMode> categoryModes, String title, final int subType) {
        if (categoryModes == null || categoryModes.isEmpty()) {
            return;
        }
        View view = View.inflate(getContext(), R.layout.include_select_exericse_video_item_layout, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(title);
        FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flow_layout);
        // Same sizing as the work row but four columns with 70 dp taken off: 1080 px with
        // getIntDip(70) = 210 gives (1080 - 210) / 4 = 217 px, integer division dropping the half.
        int width = (DipUtil.getScreenWidth() - DipUtil.getIntDip(70)) / 4;
        int margin = DipUtil.getIntDip(10);
        for (int i = 0; i < categoryModes.size(); i++) {
            final CoursewareSelectCategory2.CategoryMode categoryMode = categoryModes.get(i);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, margin, margin, 0);
            TextView textView = generateTextView();
            textView.setText(categoryMode.label);
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onCoursewareCategoryItemSelectListener != null) {
                        // subType picks the callback slot for the uid: 1 puts it in talent, any
                        // other value puts it in age; type is 1 in both cases.
                        if (subType == 1) {
                            onCoursewareCategoryItemSelectListener.onItemSelected(1, categoryMode.uid, "", categoryMode.label);
                        } else {
                            onCoursewareCategoryItemSelectListener.onItemSelected(1, "", categoryMode.uid, categoryMode.label);
                        }
                    }
                }
            });
            flowLayout.addView(textView, layoutParams);
        }
        addView(view);
    }

    /**
     * Shared look for every option button in the work, age and talent rows.
     */
    public TextView generateTextView() {
        TextView textView = new TextView(getContext());
        textView.setPadding(0, DipUtil.getIntDip(5), 0, DipUtil.getIntDip(5));
        textView.setTextColor(0xff000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setSingleLine();
        textView.setBackgroundColor(getContext().getResources().getColor(R.color.color_f1f1f1));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Only mBottomDismiss registers this listener, so a click here means the translucent area was
     * tapped.
     */
    @Override
    public void onClick(View v) {
        if (onCoursewareCategoryItemSelectListener != null) {
            onCoursewareCategoryItemSelectListener.onDismiss();
        }
    }

    public void setOnCoursewareCategoryItemSelectListener(OnCoursewareCategoryItemSelectListener onCoursewareCategoryItemSelectListener) {
        this.onCoursewareCategoryItemSelectListener = onCoursewareCategoryItemSelectListener;
    }

    /**
     * Returning true consumes every touch that reaches the panel, so taps on gaps between rows do
     * not pass to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
