/*
 * A dialog-style activity that picks a count from a wheel listing MIN to MAX in descending order.
 * It returns the chosen value as the "count" extra with RESULT_OK. The starting value comes from
 * the CURRENT extra and is converted to a wheel index. Cancel, submit and any touch that reaches
 * the activity all close it through dismiss with a custom transition.
 */
package com.calsavex.children.activity.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.view.wheelview.NumericWheelAdapter;
import com.calsavex.children.view.wheelview.OnWheelChangedListener;
import com.calsavex.children.view.wheelview.WheelView;

/**
 * 作业布置的次数选择器对话框
 */
public class HomeWorkCountDialogActivity extends ChildrenBaseActivity implements OnWheelChangedListener {
    private WheelView mWheelView;
    private NumAdapter mAdapter;
    public int MIN = 1;
    public int MAX = 10;
    /**
     * DEFAULT_INDEX is a wheel position, not a count. With MAX 10, index 5 displays 10 - 5 = 5,
     * which matches DEFAULT_VALUE.
     */
    public int DEFAULT_INDEX = 5;
    public int DEFAULT_VALUE = 5;
    private TextView txt_cancel;
    private TextView txt_submit;

    public static final String CURRENT = "current";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_count_dialog);
        mWheelView = (WheelView) findViewById(R.id.wheel_view);
        txt_cancel = (TextView) findViewById(R.id.txt_cancel);
        txt_submit = (TextView) findViewById(R.id.txt_submit);

        mAdapter = new NumAdapter(this, MIN, MAX, Util.getString(R.string.ci));
        mWheelView.setViewAdapter(mAdapter);

        // 列表按从大到小排列，索引 = MAX - 当前值
        int current = MAX - getIntent().getIntExtra(CURRENT, DEFAULT_VALUE);
        // An out-of-range value falls back to index 5. For example, CURRENT 3 gives index 7, which
        // displays 3; CURRENT 0 gives 10 and CURRENT 11 gives -1, and both are reset to 5.
        if (current < 0 || current >= MAX) {
            current = DEFAULT_INDEX;
        }
        mWheelView.setCurrentItem(current);

        mWheelView.addChangingListener(this);

        txt_submit.setOnClickListener(this);
        txt_cancel.setOnClickListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_cancel:
                dismiss();
                break;
            case R.id.txt_submit:
                // Reverses the index mapping: index 7 returns 10 - 7 = 3.
                int value = mAdapter.maxValue - mWheelView.getCurrentItem();
                Intent intent = new Intent();
                intent.putExtra("count", value);
                setResult(RESULT_OK, intent);
                dismiss();
                break;
        }
    }

    /**
     * Closes with the activity_show and activity_hide animations instead of the default
     * transition.
     */
    public void dismiss() {
        finish();
        overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
    }

    /**
     * Any touch not consumed by a child view, such as one outside the dialog content, closes the
     * activity without setting a result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    public static class NumAdapter extends NumericWheelAdapter {
        private String suffix;

        public NumAdapter(Context context, int minValue, int maxValue, String suffix) {
            super(context, minValue, maxValue);
            setTextSize(18);
            this.suffix = suffix;
        }

        @Override
        public CharSequence getItemText(int index) {
            // Index 0 shows maxValue, so the wheel runs from largest to smallest. With a range of
            // 1 to 10, index 9 reads "1" followed by a space and the suffix. Indices outside the
            // item count return null.
            if (index >= 0 && index < getItemsCount()) {
                int value = maxValue - index;
                return Integer.toString(value) + " " + suffix;
            }
            return null;
        }
    }
}
