package com.calsavex.children.abs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.obtazo.library.abs.AbsActivity;

/**
 * 应用的Activity基类：公共标题栏（titleLay：返回键 btn_title_left、标题 txtTitle、右侧按钮 btn_title_right）
 */
public class ChildrenBaseActivity extends AbsActivity {

	/** 标题栏下是否显示分割线，在super.onCreate之前设置 */
	protected boolean needTitleBottomLine = true;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initTitleBar();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTitleBar();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initTitleBar();
	}

	private void initTitleBar() {
		View left = findViewById(R.id.btn_title_left);
		if (left != null && !left.hasOnClickListeners()) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed(v);
				}
			});
		}
		View right = findViewById(R.id.btn_title_right);
		if (right != null && !right.hasOnClickListeners()) {
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnTitleRightClick(v);
				}
			});
		}
		View titleLay = findViewById(R.id.titleLay);
		if (needTitleBottomLine && titleLay instanceof RelativeLayout) {
			View line = new View(this);
			line.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			((RelativeLayout) titleLay).addView(line, params);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		View txtTitle = findViewById(R.id.txtTitle);
		if (txtTitle instanceof TextView) {
			((TextView) txtTitle).setText(title);
		}
	}

	/** 标题栏返回键 */
	public void onBackPressed(View v) {
		onBackPressed();
	}

	/** 标题栏右侧按钮 */
	public void onBtnTitleRightClick(View v) {
	}

	public void setBtnTitleRightText(String text) {
		View right = findViewById(R.id.btn_title_right);
		if (right instanceof TextView) {
			((TextView) right).setText(text);
			right.setVisibility(View.VISIBLE);
		}
	}

	public void setBtnTitleRightImage(int resId) {
		View right = findViewById(R.id.btn_title_right);
		if (right instanceof ImageView) {
			((ImageView) right).setImageResource(resId);
		} else if (right instanceof TextView) {
			((TextView) right).setText(null);
			((TextView) right).setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
		}
		if (right != null) {
			right.setVisibility(View.VISIBLE);
		}
	}

	public void setBtnTitleRightIsShow(boolean show) {
		View right = findViewById(R.id.btn_title_right);
		if (right != null) {
			right.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
