/*
 * A horizontal comment bar with a text field and a send button. A comment is submitted from the
 * send button or the keyboard's done action: the text is trimmed, rejected with a toast if empty,
 * otherwise passed to the InputListener, after which the field is cleared and the keyboard hidden.
 * showInputMethod and hideInputMethod open and close the soft keyboard and tell the listener each
 * time. Views passed to addClickOutsideViews close the keyboard when tapped. The send button's
 * text color shows whether the field holds any text.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.application.MApplication;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;

/**
 * 评论输入框
 **/
public class CommentInputView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher,View.OnKeyListener,SoftKeyboradEditText.OnCancelSoftKeyboradImp{
    private InputListener mInputListener;
    private SoftKeyboradEditText mEditText;
    /**
     * Taken from the application instance in both constructors, not from the view's own context,
     * before init runs.
     */
    private InputMethodManager imm;
    private TextView tvSubmit;
    /**
     * Created on first use and keyed by each view's hashCode, so the same view added twice is
     * skipped and its click listener is set only once.
     */
    private SparseArray<View> outsideViews;

    public CommentInputView(Context context) {
        super(context);
        imm = (InputMethodManager) MApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        init();
    }

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imm = (InputMethodManager) MApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        init();
    }

    private void init(){
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(getContext(), R.layout.include_curriculum_comment_input, this);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DipUtil.getIntDip(10);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(getResources().getColor(R.color.color_f6f6f6));
        mEditText = (SoftKeyboradEditText) findViewById(R.id.et_input);
        tvSubmit = (TextView) findViewById(R.id.tv_send);
        initListener();
    }

    private void initListener(){
        tvSubmit.setOnClickListener(this);
        mEditText.setOnEditorActionListener(this);
        mEditText.addTextChangedListener(this);
        mEditText.setOnKeyListener(this);
        mEditText.setOnCancelSoftKeyboradImp(this);
    }

    /**
     * A registered view takes this class as its click listener, so its id reaches onClick: any id
     * other than tv_send falls to the default branch and hides the keyboard.
     */
    public void addClickOutsideViews(View view){
        if (outsideViews == null){
            outsideViews = new SparseArray<>();
        }
        if (outsideViews.get(view.hashCode()) == null) {
            outsideViews.put(view.hashCode(), view);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_send:
                submit();
                break;

            default:
                hideInputMethod();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId){
            case EditorInfo.IME_ACTION_DONE:
                submit();
                return true;
        }
        return false;
    }

    /**
     * With no listener set nothing happens, not even the empty-text toast. Trimming means "  hi "
     * is sent as "hi", while "   " becomes empty and only shows the toast.
     */
    private void submit(){
        if (mInputListener != null){
            String input = mEditText.getText().toString().trim();
            if (!input.isEmpty()) {
                mInputListener.onSubmit(input);
                hideInputMethodAndClearContent();
            } else {
                ToastUtil.showErrorToast(Util.getString(R.string.not_empty));
            }
        }
    }

    private void hideInputMethodAndClearContent(){
        mEditText.setText(null);
        hideInputMethod();
    }

    /**
     * The listener hears onIntputClose before focus is cleared, and it is told even when no
     * keyboard was showing.
     */
    public void hideInputMethod(){
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (mInputListener != null) {
            mInputListener.onIntputClose();
        }
        mEditText.clearFocus();
    }

    public void showInputMethod(){
        if (imm != null && mEditText != null){
            // Focus is requested at once, but the keyboard request and onInputOpen run 200 ms
            // later on the main handler, so the listener is told only after this method has
            // returned.
            mEditText.requestFocus();
            MainHandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(mEditText, 0);
                    if (mInputListener != null) {
                        mInputListener.onInputOpen();
                    }
                }
            }, 200);
        }
    }

    public void setInputListener(InputListener inputListener) {
        this.mInputListener = inputListener;
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    /**
     * 提交监听器
     */
    public static interface InputListener{
        void onSubmit(String text);
        void onInputOpen();
        void onIntputClose();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The length is taken from the untrimmed text, so whitespace alone turns the button to the
        // active color even though submit would reject it.
        if (mEditText.getText().toString().length() > 0){
            tvSubmit.setTextColor(getResources().getColor(R.color.color_4bcaf0));
        }else {
            tvSubmit.setTextColor(getResources().getColor(R.color.color_898989));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.e("onKey",""+keyCode);
        // Returning false leaves every key event for the field to handle normally.
        return false;
    }

    @Override
    public void onCancelSoftKeyborad(View view){
        hideInputMethod();
    }
}
