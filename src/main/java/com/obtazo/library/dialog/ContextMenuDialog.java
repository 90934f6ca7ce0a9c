package com.obtazo.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtazo.library.util.DipUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的菜单对话框：先用{@link #add(int, int, CharSequence)}加入菜单项再show()，
 * 没有菜单项时不显示。点击菜单项回调{@link OnMenuItemSelectedListener}，点取消或返回键走Dialog的OnCancelListener。
 */
public class ContextMenuDialog extends Dialog {

    /**
     * 菜单项被选中
     */
    public interface OnMenuItemSelectedListener {
        /**
         * @param showView 弹出菜单的View
         * @param title    菜单文字
         * @param groupId  分组
         * @param itemId   菜单项id
         * @param order    菜单项在列表中的位置
         */
        void onMenuItemSelected(View showView, CharSequence title, int groupId, int itemId, int order);
    }

    private static final class MenuItem {
        final int groupId;
        final int itemId;
        final CharSequence title;

        MenuItem(int groupId, int itemId, CharSequence title) {
            this.groupId = groupId;
            this.itemId = itemId;
            this.title = title;
        }
    }

    private final List<MenuItem> items = new ArrayList<>();
    private final View showView;
    private final OnMenuItemSelectedListener listener;

    public ContextMenuDialog(Context context, View showView, OnMenuItemSelectedListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        this.showView = showView;
        this.listener = listener;
    }

    /**
     * 加入菜单项
     */
    public void add(int groupId, int itemId, CharSequence title) {
        items.add(new MenuItem(groupId, itemId, title));
    }

    @Override
    public void show() {
        if (items.isEmpty()) {
            return;
        }
        setContentView(createContentView());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }

    private View createContentView() {
        Context context = getContext();
        int padding = DipUtil.getIntDip(10);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.size(); i++) {
            final MenuItem item = items.get(i);
            final int order = i;
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(0xffe5e5e5);
                menu.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView text = createItem(context, item.title);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onMenuItemSelected(showView, item.title, item.groupId, item.itemId, order);
                    }
                }
            });
            menu.addView(text);
        }
        root.addView(menu);

        TextView cancel = createItem(context, "取消");
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding;
        root.addView(cancel, lp);
        return root;
    }

    private TextView createItem(Context context, CharSequence title) {
        TextView text = new TextView(context);
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xff333333);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setMinHeight(DipUtil.getIntDip(48));
        text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }
}
