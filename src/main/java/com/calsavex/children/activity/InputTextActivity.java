/*
 * Generic text-entry screen whose title, initial text, line count, length limit, validation mode,
 * hint text and error message all come from intent extras. init reads the extras and sets up the
 * views before initListeners attaches the length filter and text watcher, because the filter
 * depends on maxLength. afterTextChanged keeps the clear button, counter and save button in step
 * with the text. onClick validates the trimmed text by InputType, optionally checks it with the
 * server through JudgePlayerMagicIdTask, and returns "text" and "isChange" with RESULT_OK.
 */
package com.calsavex.children.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.myMsgHandler.JudgePlayerMagicIdTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.ToastUtil;

import java.util.regex.Pattern;

/**
 * 输入界面
 */
public final class InputTextActivity extends ChildrenBaseActivity implements
        View.OnClickListener, TextWatcher {

    /**
     * The text the screen opened with; it is compared with edits to enable saving and to compute
     * isChange.
     */
    private String oldStr = "";
    private EditText editText;
    private TextView tvDesc;
    private View iv_close;
    private TextView tv_content_size, btn_title_rigth;
    /**
     * Taken from the application context when the activity is constructed, and used both to show
     * and to hide the keyboard.
     */
    private final InputMethodManager imm = (InputMethodManager) MApplication
            .getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
    private int maxLength;
    private int minLines;

    /**
     * Used with matches(), so the whole string must be one or more digits: "123" passes, "12a" and
     * "" fail.
     */
    private Pattern mPatternNumber = Pattern.compile("^[0-9]+");
    /**
     * The whole string must be letters, digits or underscore: "ab_1" passes, "a b" fails.
     */
    private Pattern mPattern2 = Pattern.compile("^[a-zA-Z0-9_]+");
    // 过滤特殊字符:过滤所有标点符号加过滤所有空白符包括：空格、制表符、换页等
    private Pattern mPtternEmoj = Pattern
            .compile("[`~!@#$%^&*+=\":,./\\{}()?';\\[\\]。！￥……（）——|、“”：；‘’？，。《》€\\s]");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_text_layout);
        overridePendingTransition(R.anim.in_bottom_to_up, R.anim.hold);
        init();
        initListeners();
        // The keyboard is requested half a second after creation instead of at once, after the
        // window has been set up.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, 0);
            }
        }, 500);
    }

    private void init() {
        editText = (EditText) this.findViewById(android.R.id.edit);
        tvDesc = (TextView) this.findViewById(R.id.tv_desc);
        iv_close = this.findViewById(R.id.iv_close);
        tv_content_size = (TextView) this.findViewById(R.id.tv_content_size);
        btn_title_rigth = (TextView) this.findViewById(R.id.btn_title_right);
        // Saving starts disabled; setText below runs before the watcher is attached, so loading
        // the original text does not enable it.
        btn_title_rigth.setPressed(false);
        btn_title_rigth.setEnabled(false);
        setTitle(this.getIntent().getStringExtra("title"));

        isMagicId = this.getIntent().getBooleanExtra("isMagicId", false);
        isSearchRoom = this.getIntent().getBooleanExtra("isSearchRoom", false);
        // The default of 1 gives single-line mode with a clear button; a larger value gives
        // multi-line mode with a character counter.
        minLines = this.getIntent().getIntExtra("minLines", 1);
        // The default of -1 means no limit: no length filter, no hint and no counter text.
        maxLength = this.getIntent().getIntExtra("maxLength", -1);
        oldStr = this.getIntent().getStringExtra("text") == null ? "" : this
                .getIntent().getStringExtra("text");
        editText.setText(oldStr);
        if (minLines == 1) {
            editText.setSingleLine();
        } else {
            editText.setMinLines(minLines);
            tv_content_size.setVisibility(View.VISIBLE);
            if (maxLength > 0) {
                // For example, original text "hello" with maxLength 20 shows "5/20".
                tv_content_size.setText(oldStr.length() + "/" + maxLength);
            }
        }
        if (maxLength > 0) {
            editText.setHint(String.format(getString(R.string.input_most_str),
                    "" + maxLength));
        }

        // Without this extra inputType stays null and onClick skips all format checks.
        if (this.getIntent().getSerializableExtra("inputType") != null) {
            inputType = (InputType) this.getIntent().getSerializableExtra(
                    "inputType");
        }

        Editable ea = editText.getText();
        // Puts the cursor after the preloaded text.
        Selection.setSelection(ea, ea.length());

        if (isSearchRoom) {
            setBtnTitleRightText(Util.getString(R.string.finish));
            // Room search uses a numeric keyboard and a "finish" label instead of "save".
            editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        } else {
            setBtnTitleRightText(Util.getString(R.string.save));
        }

        desc = this.getIntent().getStringExtra("desc");
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(desc);
        }
    }

    private String desc;
    private boolean isMagicId;
    private InputType inputType;
    private boolean isSearchRoom; // 是否是查询房间

    private void initListeners() {
        btn_title_rigth.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        if (maxLength > 0) {
            // The length filter limits typing and pasting to maxLength characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.addTextChangedListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_up_to_bottom);
        // The keyboard is hidden using the edit field's window token after the close animation is
        // set.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_title_right) {
            // The trimmed text is what gets validated, sent to the server and returned.
            final String newStr = editText.getText().toString().trim();
            if (inputType != null) {
                switch (inputType) {
                    case NUMBER_ALPHA:
                        if (!mPattern2.matcher(newStr).matches()) {
                            ToastUtil.showOkToast(Util
                                    .getString(R.string.input_illegal));
                            return;
                        }
                        break;
                    case EEMOJ:
                        // With no errorMsg extra the input is still rejected, but no message is
                        // shown.
                        if (mPtternEmoj.matcher(newStr).find()) {
                            String errorMsg = getIntent()
                                    .getStringExtra("errorMsg");
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtil.showOkToast(errorMsg);
                            }
                            return;
                        }
                        break;
                    case NUMBER:
                        if (!mPatternNumber.matcher(newStr).matches()) {
                            ToastUtil.showOkToast(Util
                                    .getString(R.string.input_illegal_2));
                            return;
                        }
                        break;
                }
            }
            // The result is returned only after the server accepts the id; on failure the screen
            // stays open for another try.
            if (isMagicId) {
                JudgePlayerMagicIdTask.JudePlayerMagicIdRequest request = new JudgePlayerMagicIdTask.JudePlayerMagicIdRequest(
                        newStr, Constants.getUser().uid);
                new JudgePlayerMagicIdTask(this, request,
                        new OnTaskCompleteListener<Boolean>() {
                            @Override
                            public void onTaskComplete(Boolean aBoolean) {
                                setResult(newStr);
                            }

                            @Override
                            public void onTaskLoadMoreComplete(Boolean aBoolean) {

                            }

                            @Override
                            public void onTaskCancel() {

                            }

                            @Override
                            public void onTaskFailed(String s, int errCode) {
                                // Code 802 shows the account-exists dialog; other failure codes
                                // show nothing here.
                                if (errCode == 802) { //单独处理帐号存在时.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(InputTextActivity.this);
                                    builder.setMessage(Util.getString(R.string.account_existing));
                                    builder.setPositiveButton(Util.getString(R.string.sure), null);
                                    builder.show();
                                }
                            }
                        }).start();
            } else {
                setResult(newStr);
            }
        } else if (id == R.id.iv_close) {
            // Clearing the field runs afterTextChanged, which hides this button and disables
            // saving.
            editText.setText("");
        }
    }

    /**
     * isChange compares the trimmed new text with the original as it was passed in; the screen
     * then closes.
     */
    public void setResult(String newStr) {
        Intent intent = new Intent();
        intent.putExtra("text", newStr);
        intent.putExtra("isChange", !oldStr.equals(newStr));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Single-line mode only toggles the clear button, and multi-line mode only updates the
        // counter when there is a limit.
        if (minLines == 1) {
            if (editText.length() > 0) {
                iv_close.setVisibility(View.VISIBLE);
            } else {
                iv_close.setVisibility(View.GONE);
            }
        } else if (maxLength > 0) {
            tv_content_size.setText(editText.getText().length() + "/"
                    + maxLength);
        }

        // Saving is allowed only for changed, non-blank text: with original "Tom", typing "Tom"
        // again or "  " keeps the button disabled.
        if (!s.toString().equals(oldStr) && s.toString().trim().length() != 0) {
            btn_title_rigth.setEnabled(true);
            btn_title_rigth.setPressed(true);
        } else {
            btn_title_rigth.setEnabled(false);
            btn_title_rigth.setPressed(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Chooses the check in onClick: NUMBER needs digits only, NUMBER_ALPHA letters, digits or
     * underscore, and EEMOJ rejects any punctuation or whitespace.
     */
    public enum InputType {
        NUMBER, NUMBER_ALPHA, EEMOJ ;
    }
}
