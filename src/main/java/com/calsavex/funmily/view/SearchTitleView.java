/*
 * Search header with a text field and a cancel button, padded down by the status bar height so it
 * can sit under a translucent status bar. The keyboard's search action calls submit(). submit()
 * passes the trimmed, non-empty text to OnSearchListener or shows an error toast built from the
 * field's hint. Cancel goes to the same listener. The soft keyboard is handled through one
 * InputMethodManager taken from the application and is hidden when the view detaches.
 */
package com.calsavex.funmily.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aske.idku.R;
import com.calsavex.children.Util;
import com.calsavex.children.application.MApplication;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.ToastUtil;

public class SearchTitleView extends LinearLayout implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private TextView btn_cancel;

	private EditText editText;

	private OnSearchListener onSearchListener;
	private final InputMethodManager imm=(InputMethodManager) MApplication.getInstance()
			.getSystemService(Context.INPUT_METHOD_SERVICE);

	public SearchTitleView(Context context) {
		super(context);
		init();
	}

	public SearchTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.search_title_layout, this,true);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		editText = (EditText) findViewById(android.R.id.edit);
		// A white background is applied only when none was given, so a background set in XML is
		// kept.
		if(getBackground()==null)setBackgroundColor(Color.WHITE);
		int statusBarHeight=getResources().getDimensionPixelSize(R.dimen.status_bar_height);

		// Top padding is 7.5 dp plus the status bar height; bottom padding is 7.5 dp alone.
		this.setPadding(DipUtil.getIntDip(4.5f),DipUtil.getIntDip(7.5f)+statusBarHeight,DipUtil.getIntDip(10),DipUtil.getIntDip(7.5f));
		initListeners();
	}

	private void initListeners() {
		btn_cancel.setOnClickListener(this);
		editText.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// init registers this click listener on the cancel button alone, so this branch runs only
		// if the edit field also gets it.
		if (id == android.R.id.edit) {
			showIm();
		} else if (id == R.id.btn_cancel) {
			if (onSearchListener != null)
				onSearchListener.onSearchCancel();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			submit();
		}
		// Returns true for every action, so no editor action reaches default handling, including
		// ones other than search.
		return true;
	}

	public void submit() {
		// Trimming means input made only of spaces counts as empty and takes the toast branch.
		String text = editText.getText().toString().trim();
		if (!text.isEmpty()) {
			if (onSearchListener != null)
				onSearchListener.onSearch(text);
		} else {
			// The toast text is the please_input string followed by the field's current hint.
			ToastUtil.showErrorToast(Util.getString(R.string.please_input)
					+ editText.getHint());
		}
	}

	public void showIm(){
		imm.showSoftInput(editText, 0);
	}
	
	public void hideIm(){
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		editText.clearFocus();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		hideIm();
	}

	public void setHint(String hit){
		editText.setHint(hit);
	}

	public interface OnSearchListener {
		void onSearch(String text);

		void onSearchCancel();
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

}
