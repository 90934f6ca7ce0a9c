package com.calsavex.children.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.widget.WWTextView;
import com.calsavex.funmily.view.FlowLayout;
import com.obtazo.library.abs.AbsModel;
import com.obtazo.library.util.DipUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 筛选视图：按组列出可多选的项，点确定时把每组选中的uid交给监听
 * 组的key为 addSubView 的 index("0"、"1"...)
 */
public abstract class AbsCoursewareSelectView<T> extends ScrollView implements View.OnClickListener {

    protected LinearLayout mLinearLayout;
    /**
     * 底部的 重置/确定
     */
    protected View mBottomView;
    /**
     * 点击空白处关闭
     */
    protected View mBottomDismiss;
    /**
     * 选中的view
     */
    protected ArrayList<View> views = new ArrayList<View>();
    /**
     * 每组选中的uid
     */
    protected HashMap<String, ArrayList<String>> categoryFilter = new HashMap<String, ArrayList<String>>();

    private OnCategoryItemSelectedListener onCategoryItemSelectedListener;

    public AbsCoursewareSelectView(Context context) {
        super(context);
        init();
    }

    public AbsCoursewareSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFillViewport(true);
        mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setBackgroundColor(Color.WHITE);
        addView(mLinearLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        TextView tvReset = createBottomButton(R.id.tv_reset, "重置", Color.parseColor("#999999"));
        TextView tvOk = createBottomButton(R.id.tv_ok, Util.getString(R.string.sure), Color.parseColor("#4bcaf0"));
        bottom.addView(tvReset, new LinearLayout.LayoutParams(0, DipUtil.getIntDip(45), 1));
        bottom.addView(tvOk, new LinearLayout.LayoutParams(0, DipUtil.getIntDip(45), 1));
        mBottomView = bottom;

        mBottomDismiss = new View(getContext());
        mBottomDismiss.setId(R.id.dismiss_view);
        mBottomDismiss.setBackgroundColor(0x80000000);
        mBottomDismiss.setMinimumHeight(DipUtil.getIntDip(100));
        mBottomDismiss.setOnClickListener(this);

        getContentView();
    }

    private TextView createBottomButton(int id, String text, int color) {
        TextView textView = new TextView(getContext());
        textView.setId(id);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(this);
        return textView;
    }

    /**
     * 加载数据并填充 mLinearLayout
     */
    public abstract void getContentView();

    /**
     * 项显示的名称
     */
    public abstract String getName(T model);

    /**
     * 添加一组可多选的项
     *
     * @param list      项
     * @param index     组的序号，也是结果中的key
     * @param titleIcon 组标题图标
     * @param titleName 组标题
     */
    public void addSubView(ArrayList<T> list, final int index, int titleIcon, String titleName) {
        View child = inflate(getContext(), R.layout.child_include_coursware_category, null);
        TextView tvTitle = (TextView) child.findViewById(R.id.tv_category_name);
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(titleIcon), null, null, null);
        tvTitle.setText(titleName);
        FlowLayout flowLayout = (FlowLayout) child.findViewById(R.id.flow_layout);
        int itemWidth = (DipUtil.getScreenWidth() - DipUtil.getIntDip(100)) / 4;
        for (int i = 0; i < list.size(); i++) {
            final T model = list.get(i);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DipUtil.getIntDip(10), DipUtil.getIntDip(10), DipUtil.getIntDip(10), DipUtil.getIntDip(10));
            WWTextView textView = new WWTextView(getContext());
            textView.setPadding(0, DipUtil.getIntDip(5), 0, DipUtil.getIntDip(5));
            textView.setTextColor(getContext().getResources().getColorStateList(R.color.selector_white_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            textView.setLines(1);
            textView.setText(getName(model));
            textView.setBackgroundResource(R.drawable.child_round_courseware_name);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String key = String.valueOf(index);
                    ArrayList<String> ids = categoryFilter.get(key);
                    if (ids == null) {
                        ids = new ArrayList<String>();
                        categoryFilter.put(key, ids);
                    }
                    String uid = model instanceof AbsModel ? ((AbsModel) model).uid : String.valueOf(model);
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        views.add(v);
                        if (!ids.contains(uid)) {
                            ids.add(uid);
                        }
                    } else {
                        views.remove(v);
                        ids.remove(uid);
                    }
                }
            });
            flowLayout.addView(textView, params);
        }
        mLinearLayout.addView(child, Math.min(index, mLinearLayout.getChildCount()));
    }

    public void SetOnCategoryItemSelectedListener(OnCategoryItemSelectedListener listener) {
        this.onCategoryItemSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_reset) {
            categoryFilter.clear();
            for (View view : views) {
                view.setSelected(false);
            }
            views.clear();
        } else if (id == R.id.tv_ok) {
            if (onCategoryItemSelectedListener != null) {
                onCategoryItemSelectedListener.onCategoryItemSelected(categoryFilter);
                onCategoryItemSelectedListener.onDismiss();
            }
        } else if (id == R.id.dismiss_view) {
            if (onCategoryItemSelectedListener != null) {
                onCategoryItemSelectedListener.onDismiss();
            }
        }
    }

    public interface OnCategoryItemSelectedListener {
        void onCategoryItemSelected(HashMap<String, ArrayList<String>> selectedItemHashMap);

        void onDismiss();
    }
}
