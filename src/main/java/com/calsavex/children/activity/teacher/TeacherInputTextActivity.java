/*
 * A single text editor whose result goes back to its caller. Intent extras set the title, initial
 * text, minimum lines, length limit, search type, school id and whether an empty save is allowed.
 * Each edit updates the clear icon or the character counter and decides whether save is enabled.
 * In School or SchoolBranch mode it also reloads a suggestion list, and picking a suggestion fills
 * the field and, in School mode, sets mSchoolId. Save returns "text", "schoolId" and "isChange"
 * through setResult(String), which also finishes the activity.
 */
package com.calsavex.children.activity.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.teacher.InputHintListAdapter;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.model.SchoolModel;
import com.calsavex.children.task.GetSchoolListTask;
import com.calsavex.children.task.classroom.GetBranchSchoolListTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

public class TeacherInputTextActivity extends ChildrenBaseActivity implements TextWatcher, AdapterView.OnItemClickListener {


    private TextView btn_title_rigth;
    private View iv_close;
    private EditText editText;
    private int maxLength;
    private TextView tv_content_size;
    private int minLines;
    private ListView list;
    private InputHintListAdapter mAdapter;
    private GetSchoolListTask mListTask;
    /**
     * Taken from the application context when the field is set, so it can be used before onCreate
     * and in finish.
     */
    private final InputMethodManager imm = (InputMethodManager) MApplication.getInstance().getSystemService(INPUT_METHOD_SERVICE);

    /**
     * The text the screen opened with. Current text is compared to it to enable save and to set
     * "isChange".
     */
    private String oldStr = "";

    public enum SearchType {
        /**
         * noraml is the mode that runs no suggestion search.
         */
        noraml, School, SchoolBranch
    }

    private SearchType searchType = SearchType.noraml;
    private GetBranchSchoolListTask mBranchSchoolListTask;
    private String mSchoolId = "";
    private boolean needEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_input_text_layout);
        overridePendingTransition(R.anim.in_bottom_to_up, R.anim.hold);

        // When the "type" extra is absent this becomes null, and afterTextChanged then runs no
        // search.
        searchType = (SearchType) getIntent().getSerializableExtra("type");
        needEmpty = getIntent().getBooleanExtra("needEmpty", false);


        // init must come before initListeners. The initial setText happens before the watcher is
        // added, so it neither starts a search nor changes the save button.
        init();
        initListeners();
        // 500ms打开键盘
        getWindow().getDecorView().postDelayed(new Runnable() {
            public void run() {
                imm.showSoftInput(editText, 0);
            }
        }, 500);
        // edittext光标置后
        Editable ea = editText.getText();
        Selection.setSelection(ea, ea.length());
    }

    private void init() {
        mAdapter = new InputHintListAdapter();
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(mAdapter);

        editText = (EditText) findViewById(android.R.id.edit);
        iv_close = findViewById(R.id.iv_close);
        tv_content_size = (TextView) findViewById(R.id.tv_content_size);

        btn_title_rigth = (TextView) findViewById(R.id.btn_title_right);
        btn_title_rigth.setTextColor(Color.parseColor("#fc8163"));
        btn_title_rigth.setText(Util.getString(R.string.save));
        setTitle(getIntent().getStringExtra("title"));

        mSchoolId = getIntent().getStringExtra("schoolId");

        // The default of 1 gives a single-line field with a clear icon. Any other value gives a
        // multi-line field with a counter.
        minLines = getIntent().getIntExtra("minLines", 1);
        // The default of -1 means no limit: no length filter, no hint and no counter text.
        maxLength = getIntent().getIntExtra("maxLength", -1);
        oldStr = getIntent().getStringExtra("text") == null ? "" : getIntent().getStringExtra("text");
        editText.setText(oldStr);


        if (minLines == 1) {
            editText.setSingleLine();
        } else {
            editText.setMinLines(minLines);
            tv_content_size.setVisibility(View.VISIBLE);
            if (maxLength > 0) {
                // For example, initial text "abc" with maxLength 50 shows "3/50".
                tv_content_size.setText(oldStr.length() + "/" + maxLength);
            }
        }
        if (maxLength > 0) {
            editText.setHint(String.format(Util.getString(R.string.input_most_str), maxLength + ""));
        }
    }

    private void initListeners() {
        findViewById(R.id.btn_title_right).setOnClickListener(this);
        iv_close.setOnClickListener(this);

        // The LengthFilter keeps the text at maxLength characters or fewer, so the counter cannot
        // pass its limit.
        if (maxLength > 0)
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(this);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                editText.setText("");
                break;
            case R.id.btn_title_right:
                setResult(editText.getText().toString().trim());
                break;

            default:
                break;
        }

    }

    /**
     * oldStr is compared untrimmed while s arrives trimmed, so an original "ab " saved as "ab"
     * reports isChange true. The call to finish closes the screen right after the result is set.
     */
    public void setResult(String s) {
        Intent data = new Intent();
        data.putExtra("text", s);
        data.putExtra("schoolId", mSchoolId);
        data.putExtra("isChange", !oldStr.equals(s));
        this.setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (minLines == 1) {
            if (editText.length() > 0) {
                iv_close.setVisibility(View.VISIBLE);
            } else {
                iv_close.setVisibility(View.GONE);
            }
        } else {
            if (maxLength > 0)
                tv_content_size.setText(editText.getText().length() + "/" + maxLength);

        }

        // Save is enabled only when the text differs from oldStr and is not blank. needEmpty
        // enables it in every other case too, blank text included.
        if (!s.toString().equals(oldStr) && s.toString().trim().length() != 0) {
            btn_title_rigth.setEnabled(true);
        } else {
            btn_title_rigth.setEnabled(false);
            if (needEmpty)
                btn_title_rigth.setEnabled(true);

        }

        // School mode searches with the current text as the keyword. SchoolBranch mode ignores the
        // text and reloads the branches of mSchoolId on every edit.
        if (searchType == SearchType.School)
            getSchoolList(s.toString());
        else if (searchType == SearchType.SchoolBranch)
            getSchoolBranchList();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_up_to_bottom);
        // The keyboard is hidden through the field's window token after the exit animation is set.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * One task is made on the first call and reused after that. A request still in progress is
     * cancelled, then the new keyword request is set and started. A failure leaves the shown list
     * unchanged.
     */
    public void getSchoolList(String keyWord) {
        GetSchoolListTask.GetSchoolListRequest request = new GetSchoolListTask.GetSchoolListRequest(keyWord);
        if (mListTask == null) {
            mListTask = new GetSchoolListTask(this, request, new OnTaskCompleteListener<ArrayList<SchoolModel>>() {

                @Override
                public void onTaskComplete(ArrayList<SchoolModel> list) {
                    mAdapter.setList(list);
                }

                @Override
                public void onTaskCancel() {

                }

                @Override
                public void onTaskLoadMoreComplete(ArrayList<SchoolModel> t) {

                }

                @Override
                public void onTaskFailed(String reason, int errorCode) {

                }


            });
        }
        if (mListTask.isSending)
            mListTask.cancel();

        mListTask.request = request;

        mListTask.start();
    }

    public void getSchoolBranchList() {
        GetBranchSchoolListTask.GetBranchSchoolListRequest request = new GetBranchSchoolListTask.GetBranchSchoolListRequest(mSchoolId);
        if (mBranchSchoolListTask == null) {
            mBranchSchoolListTask = new GetBranchSchoolListTask(this, request, new OnTaskCompleteListener<ArrayList<SchoolModel>>() {
                @Override
                public void onTaskComplete(ArrayList<SchoolModel> list) {
                    mAdapter.setList(list);
                }

                @Override
                public void onTaskCancel() {

                }

                @Override
                public void onTaskLoadMoreComplete(ArrayList<SchoolModel> t) {

                }

                @Override
                public void onTaskFailed(String reason, int errorCode) {

                }
            });
        }


        // Here the new request is set before any running one is cancelled. Either way the task is
        // restarted for mSchoolId.
        mBranchSchoolListTask.request = request;
        if (mBranchSchoolListTask.isSending)
            mBranchSchoolListTask.cancel();
        mBranchSchoolListTask.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        SchoolModel schoolModel = mAdapter.getItem(position);
        // setText fires afterTextChanged, so in School mode picking a school starts a new search
        // with its name. mSchoolId changes only in School mode; in SchoolBranch mode the school id
        // passed in stays.
        editText.setText(schoolModel.schoolName);
        // edittext光标置后
        Editable ea = editText.getText();
        Selection.setSelection(ea, ea.length());
        if (searchType == TeacherInputTextActivity.SearchType.School)
            mSchoolId = schoolModel.uid;
    }
}
