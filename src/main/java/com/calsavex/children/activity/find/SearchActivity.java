/*
 * Runs a combined search screen where one ListView shows a search-history header above a hot-word
 * list, and a scroll view shows results in four categories. An IME search action, a tap on a
 * history entry or a tap on a hot word all lead to startTask. startTask runs AllSearchTask and, on
 * success, renders the result through initValue and moves the term to the front of the history.
 * The history is held in list_history and saved as one delimited preference string by
 * saveSearchKey, which also redraws the header. showHistory switches between the two panels, and
 * each "more" button sends the current text and a category number to SearchListActivity.
 */
package com.calsavex.children.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.controller.SearchController;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.activity.teacher.ClassDetailActivity;
import com.calsavex.children.adapter.SearchAdapter;
import com.calsavex.children.adapter.find.HotWordAdapter;
import com.calsavex.children.model.search.SearchResultModel;
import com.calsavex.children.task.te.AllSearchTask;
import com.calsavex.children.task.te.HotWordsTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.InputMethodUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.PreferencesUtil;
import com.obtazo.library.widget.OverScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives IME actions from the search field and item clicks from the hot-word list; its onClick
 * override handles the cancel, clear, delete-all and "more" buttons.
 */
public final class SearchActivity extends ChildrenBaseActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    EditText editText;

    TextView btnCancel;

    /**
     * scrollView holds the result sections; showHistory toggles it against listView so only one
     * panel shows at a time.
     */
    View scrollView, view_classroom_more;

    /**
     * Has the history header as its header view and the hot words as its rows.
     */
    OverScrollListView listView;

    private final SearchAdapter adapter = new SearchAdapter();


    LinearLayout llPlayer;

    /**
     * The three fixed player result slots; initValue fills as many as the result holds and hides
     * the rest.
     */
    View viewPlayer1, viewPlayer2, viewPlayer3;

    LinearLayout viewPlayerMore;

    LinearLayout llCourseware;

    View viewCousre1, viewCousre2, viewCousre3;

    LinearLayout viewCousreMore;

    LinearLayout llClass;
    View viewClass1, viewClass2, viewClass3;

    LinearLayout llVideo;
    View viewVideo1, viewVideo2, viewVideo3;

    LinearLayout viewVideoMore;

    private View header;

    HotWordAdapter hotWordAdapter;

    /**
     * Search terms with the most recent first. The list can grow past six entries in memory, but
     * only the first six are saved and shown. It is non-null once init has run.
     */
    private ArrayList<String> list_history;

    /**
     * Raw preference value, with terms joined by the "@#@" delimiter.
     */
    private String history;


    LinearLayout llHistory;
    /**
     * The six history slots in the header, used in order by initHeadValue.
     */
    View ll1, ll2, ll3, ll4, ll5, ll6;

    private View view_delete;


    private View view_empty;

    /**
     * Clear button for the field; the TextWatcher shows it only while the field has text.
     */
    private View edt_delete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.children_activity_search);
        this.init();
        this.initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the search again each time the screen resumes with text in the field, which
        // refreshes the results after returning from a detail screen; an empty field leaves the
        // panels unchanged.
        doSearch();
    }

    private void init() {
        editText = (EditText) findViewById(android.R.id.edit);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);

        scrollView = findViewById(R.id.scrollView);

        listView = (OverScrollListView) findViewById(R.id.listView);

        llPlayer = (LinearLayout) findViewById(R.id.ll_player);

        viewPlayer1 = findViewById(R.id.view_player1);
        viewPlayer2 = findViewById(R.id.view_player2);
        viewPlayer3 = findViewById(R.id.view_player3);
        viewPlayerMore = (LinearLayout) findViewById(R.id.view_player_more);

        llCourseware = (LinearLayout) findViewById(R.id.ll_courseware);

        viewCousre1 = findViewById(R.id.view_cousre1);
        viewCousre2 = findViewById(R.id.view_cousre2);
        viewCousre3 = findViewById(R.id.view_cousre3);
        viewCousreMore = (LinearLayout) findViewById(R.id.view_cousre_more);

        llVideo = (LinearLayout) findViewById(R.id.ll_video);

        viewVideo1 = findViewById(R.id.view_video1);
        viewVideo2 = findViewById(R.id.view_video2);
        viewVideo3 = findViewById(R.id.view_video3);
        viewVideoMore = (LinearLayout) findViewById(R.id.view_video_more);

        llClass = (LinearLayout) findViewById(R.id.ll_class);

        viewClass1 = findViewById(R.id.view_class1);
        viewClass2 = findViewById(R.id.view_class2);
        viewClass3 = findViewById(R.id.view_class3);

        view_classroom_more = findViewById(R.id.view_classroom_more);

        view_empty = findViewById(R.id.view_empty);


        edt_delete = findViewById(R.id.edt_delete);


        // The screen opens on the history and hot-word panel, not the results.
        showHistory(true);

        history = PreferencesUtil.readString("history");

        if (!TextUtils.isEmpty(history)) {
            // Splits on the same delimiter that saveSearchKey writes. The pieces are wrapped in a
            // new ArrayList because Arrays.asList is fixed-size, and the history is later changed
            // with remove and add.
            String[] strings = history.split("@#@");
            list_history = new ArrayList<String>(Arrays.asList(strings));
        }

        // Covers a missing or empty preference, so list_history is never null after this point.
        if (list_history == null) {
            list_history = new ArrayList<String>();
        }

        header = View.inflate(this, R.layout.children_search_history_header, null);

        llHistory = (LinearLayout) header.findViewById(R.id.ll_history);
        view_delete = header.findViewById(R.id.view_delete);

        ll1 = header.findViewById(R.id.ll_1);
        ll2 = header.findViewById(R.id.ll_2);
        ll3 = header.findViewById(R.id.ll_3);
        ll4 = header.findViewById(R.id.ll_4);
        ll5 = header.findViewById(R.id.ll_5);
        ll6 = header.findViewById(R.id.ll_6);

        // The header is added before setAdapter, which older Android releases require.
        listView.addHeaderView(header);
        listView.setAdapter(hotWordAdapter = new HotWordAdapter());

        // Must run after the header's views are bound above, since it fills them.
        initHeadValue();

        start2Task();


        // Shows the soft keyboard on the field 500 ms after setup instead of at once, so the
        // request is posted to run after onCreate has returned.
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtil.showInputMethod(editText);
            }
        }, 500);

    }

    /**
     * With true, the history/hot-word list is shown and the results are set INVISIBLE, so they
     * keep their layout space. With false, the results are shown and the list is set GONE.
     */
    private void showHistory(boolean b) {
        if (b) {
            scrollView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps index 0–5 to ll1–ll6 and fills the slots from list_history in order. For example, with
     * two terms, ll1 and ll2 show them and ll3–ll6 are hidden. Each slot and its delete icon are
     * tagged with the term, which click_ll and click_delete read back.
     */
    private void initHeadValue() {

        if (list_history.size() > 0) {
            llHistory.setVisibility(View.VISIBLE);
            View v;
            for (int i = 0; i < 6; i++) {
                if (i == 0) {
                    v = ll1;
                } else if (i == 1) {
                    v = ll2;
                } else if (i == 2) {
                    v = ll3;
                } else if (i == 3) {
                    v = ll4;
                } else if (i == 4) {
                    v = ll5;
                } else {
                    v = ll6;
                }
                if (i < list_history.size()) {
                    v.setVisibility(View.VISIBLE);
                    String str = list_history.get(i);
                    v.setTag(str);
                    ((TextView) v.findViewById(R.id.tv_name)).setText(str);

                    View delete = v.findViewById(R.id.iv_delete);
                    delete.setTag(str);
                    delete.setVisibility(View.VISIBLE);
                    v.setOnClickListener(click_ll);
                    delete.setOnClickListener(click_delete);
                } else {
                    v.setVisibility(View.GONE);
                }
            }

        } else {
            // With no history, the whole history block in the header is hidden.
            llHistory.setVisibility(View.GONE);
        }

    }

    private void initListeners() {
        editText.setOnEditorActionListener(this);

        // The cancel button, the four "more" buttons, delete-all and the clear button all go to
        // onClick below.
        btnCancel.setOnClickListener(this);

        viewPlayerMore.setOnClickListener(this);
        viewCousreMore.setOnClickListener(this);
        viewVideoMore.setOnClickListener(this);

        view_classroom_more.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        view_delete.setOnClickListener(this);


        edt_delete.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edt_delete.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field while it has focus brings back the history panel. startTask
                // moves focus to the cancel button, so the first touch after a search only
                // refocuses the field and a later touch switches panels. Returning false lets the
                // EditText still handle the touch itself.
                if (editText.hasFocus()) {
                    showHistory(true);
                }

                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {

        // The base class handles the click first, and the switch then acts on this screen's ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.view_classroom_more:
                Intent iclassroom = new Intent(this, SearchListActivity.class);
                // Each "more" button sends a fixed category number with the untrimmed field text:
                // players 0, courseware 1, video 2, classroom 3.
                iclassroom.putExtra("type", 3);
                iclassroom.putExtra("search", editText.getText().toString());
                startActivity(iclassroom);
                break;

            case R.id.view_cousre_more:
                Intent icousre = new Intent(this, SearchListActivity.class);
                icousre.putExtra("type", 1);
                icousre.putExtra("search", editText.getText().toString());
                startActivity(icousre);
                break;
            case R.id.view_delete:
                // Clearing and then saving writes an empty preference and hides the history block
                // through initHeadValue.
                list_history.clear();
                saveSearchKey();
                break;
            case R.id.view_player_more:
                Intent iplayer = new Intent(this, SearchListActivity.class);
                iplayer.putExtra("type", 0);
                iplayer.putExtra("search", editText.getText().toString());
                startActivity(iplayer);
                break;

            case R.id.view_video_more:
                Intent ivideo = new Intent(this, SearchListActivity.class);
                ivideo.putExtra("type", 2);
                ivideo.putExtra("search", editText.getText().toString());
                startActivity(ivideo);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.edt_delete:
                editText.setText("");
                break;
            default:
                break;
        }

    }

    /**
     * Text is trimmed before the check, so a blank or whitespace-only field starts no search; a
     * non-blank search is sent without the surrounding spaces.
     */
    private void doSearch() {
        String search = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(search)) {
            startTask(search);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, send, done and go all submit the search and are consumed by returning true;
        // other actions return false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            doSearch();
            return true;
        }

        return false;
    }


    @Override
    public void finish() {
        // Hides the keyboard before closing; the null check covers finish being called before init
        // has bound the field.
        if (editText != null)
            InputMethodUtil.hideInputMethod(editText);

        super.finish();
    }

    /**
     * Puts the term into the field, which matters when it comes from history or a hot word. It
     * then switches to the results panel and moves focus to the cancel button, taking focus away
     * from the field.
     */
    private void startTask(final String search) {
        editText.setText(search);

        showHistory(false);

        btnCancel.requestFocus();

        AllSearchTask.SearchRequest request = new AllSearchTask.SearchRequest(search);
        AllSearchTask t = new AllSearchTask(this, request,
                new OnTaskCompleteListener<SearchResultModel>() {

                    @Override
                    public void onTaskComplete(SearchResultModel model) {
                        // Results that arrive after the screen has started closing are dropped.
                        if (!isFinishing()) {
                            resultModel = model;
                            initValue(search);
                            // Removing and then inserting at index 0 keeps one copy of the term,
                            // at the front. For example, searching b with [a, b, c] gives [b, a,
                            // c]. The history changes only on success; cancel and failure leave
                            // the screen as it was.
                            list_history.remove(search);
                            list_history.add(0, search);
                            saveSearchKey();

                            showOrHidden();
                        }

                    }

                    @Override
                    public void onTaskLoadMoreComplete(SearchResultModel model) {
                    }

                    @Override
                    public void onTaskCancel() {
                    }

                    @Override
                    public void onTaskFailed(String reason, int code) {
                    }

                });

        t.needToast = true;
        t.start();
    }

    private void showOrHidden() {
        if (resultModel == null) {
            view_empty.setVisibility(View.VISIBLE);
        }
    }

    private void saveSearchKey() {
        String values = "";
        if (list_history != null && list_history.size() > 0) {
            for (int i = 0; i < list_history.size(); i++) {
                if (i < 6) {
                    values = values + "@#@" + list_history.get(i);
                } else {
                    break;
                }
            }
            values = values.substring(3);
        }

        PreferencesUtil.writeString("history", values);

        // 查询历史的变换，需要修改头部
        initHeadValue();
    }


    /**
     * Result of the latest successful search, read by initValue and showOrHidden.
     */
    private SearchResultModel resultModel;

    /**
     * Handles each of the four categories the same way. A non-empty list shows its section, up to
     * three slots are filled and extra slots are hidden. The section's "more" button shows only
     * when its flag equals 1. Any non-empty section clears empty, so view_empty shows only when
     * all four lists are empty or the model is null.
     */
    private void initValue(String search) {
        if (resultModel != null) {
            boolean empty = true;
            View v = null;
            if (resultModel.player != null && resultModel.player.size() > 0) {
                llPlayer.setVisibility(View.VISIBLE);
                if (resultModel.morePlayer == 1) {
                    viewPlayerMore.setVisibility(View.VISIBLE);
                } else {
                    viewPlayerMore.setVisibility(View.GONE);
                }
                for (int i = 0; i < 3; i++) {
                    if (i == 0) {
                        v = viewPlayer1;
                    } else if (i == 1) {
                        v = viewPlayer2;
                    } else if (i == 2) {
                        v = viewPlayer3;
                    }
                    if (i < resultModel.player.size()) {
                        v.setVisibility(View.VISIBLE);
                        SearchController.setPlayer(v, resultModel.player.get(i), search, listener_player);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
                empty = false;
            } else {
                llPlayer.setVisibility(View.GONE);
            }

            if (resultModel.courseware != null && resultModel.courseware.size() > 0) {
                llCourseware.setVisibility(View.VISIBLE);
                if (resultModel.moreCourseware == 1) {
                    viewCousreMore.setVisibility(View.VISIBLE);
                } else {
                    viewCousreMore.setVisibility(View.GONE);
                }
                for (int i = 0; i < 3; i++) {
                    if (i == 0) {
                        v = viewCousre1;
                    } else if (i == 1) {
                        v = viewCousre2;
                    } else if (i == 2) {
                        v = viewCousre3;
                    }
                    if (i < resultModel.courseware.size()) {
                        v.setVisibility(View.VISIBLE);
                        SearchController.setCourseWare(v, resultModel.courseware.get(i), search, listener_courseWare);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
                empty = false;
            } else {
                llCourseware.setVisibility(View.GONE);
            }

            if (resultModel.exercise != null && resultModel.exercise.size() > 0) {
                llVideo.setVisibility(View.VISIBLE);
                if (resultModel.moreExercise == 1) {
                    viewVideoMore.setVisibility(View.VISIBLE);
                } else {
                    viewVideoMore.setVisibility(View.GONE);
                }
                for (int i = 0; i < 3; i++) {
                    if (i == 0) {
                        v = viewVideo1;
                    } else if (i == 1) {
                        v = viewVideo2;
                    } else if (i == 2) {
                        v = viewVideo3;
                    }
                    if (i < resultModel.exercise.size()) {
                        v.setVisibility(View.VISIBLE);
                        SearchController.setVideo(v, resultModel.exercise.get(i), search, listener_video);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
                empty = false;
            } else {
                llVideo.setVisibility(View.GONE);
            }

            if (resultModel.classroom != null && resultModel.classroom.size() > 0) {
                llClass.setVisibility(View.VISIBLE);
                if (resultModel.moreClassroom == 1) {
                    view_classroom_more.setVisibility(View.VISIBLE);
                } else {
                    view_classroom_more.setVisibility(View.GONE);
                }
                for (int i = 0; i < 3; i++) {
                    if (i == 0) {
                        v = viewClass1;
                    } else if (i == 1) {
                        v = viewClass2;
                    } else if (i == 2) {
                        v = viewClass3;
                    }
                    if (i < resultModel.classroom.size()) {
                        v.setVisibility(View.VISIBLE);
                        SearchController.setClassRoom(v, resultModel.classroom.get(i), search, listener_class);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
                empty = false;
            } else {
                llClass.setVisibility(View.GONE);
            }

            // Shows the empty view only when none of the four sections was shown above.
            view_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
        } else {
            llPlayer.setVisibility(View.GONE);
            llCourseware.setVisibility(View.GONE);
            llVideo.setVisibility(View.GONE);
            llClass.setVisibility(View.GONE);

            view_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects the clicked view's tag to be a PlayerBean (any other tag type throws
     * ClassCastException) and opens PersonWorksActivity with its id and nickname.
     */
    View.OnClickListener listener_player = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SearchResultModel.PlayerBean bean = (SearchResultModel.PlayerBean) v.getTag();
            Intent intent = new Intent(SearchActivity.this, PersonWorksActivity.class);
            intent.putExtra("PARAM_PALYER_ID", bean.playerId);
            intent.putExtra("PARAM_PLAYER_NAME", bean.nickName);
            startActivity(intent);
        }
    };

    /**
     * Loads the hot words with a null request. A successful result replaces the adapter's list
     * unless the screen is closing; failures leave the list as it was.
     */
    private void start2Task() {
        HotWordsTask t = new HotWordsTask(this, null, new OnTaskCompleteListener<ArrayList<String>>() {

            @Override
            public void onTaskComplete(ArrayList<String> result) {
                if (!isFinishing()) {
                    hotWordAdapter.setList(result);

                }

            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<String> result) {

            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskFailed(String reason, int code) {

            }
        });
        t.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs a full search with the tapped hot word, just as if it had been typed and submitted.
        startTask(hotWordAdapter.getItem(position));

    }

    /**
     * Courseware with status 3 is not opened; any other status opens CoursewareDynamicActivity
     * with the item's uid.
     */
    View.OnClickListener listener_courseWare = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SearchResultModel.CoursewareBean bean = (SearchResultModel.CoursewareBean) v.getTag();
            if (bean.status != 3) {
                Intent intent1 = new Intent(SearchActivity.this, CoursewareDynamicActivity.class);
                intent1.putExtra("PARAM_CURRICULUM_SINGLE", bean.uid);
                startActivity(intent1);
            }
        }
    };

    /**
     * Opens PersonDynamicActivity with the exercise's uid, table type and player id, all read from
     * the view's tag.
     */
    View.OnClickListener listener_video = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SearchResultModel.ExerciseBean bean = (SearchResultModel.ExerciseBean) v.getTag();
            Intent intent = new Intent(SearchActivity.this, PersonDynamicActivity.class);
            intent.putExtra("INTRA_ID", bean.uid);
            intent.putExtra("PARAM_TYPE", bean.tableType);
            intent.putExtra("PARAM_PLAYER_ID", bean.playerId);
            startActivity(intent);
        }
    };

    /**
     * Opens ClassDetailActivity for the classroom uid stored in the view's tag.
     */
    View.OnClickListener listener_class = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SearchResultModel.ClassroomBean bean = (SearchResultModel.ClassroomBean) v.getTag();
            Intent intent = new Intent(SearchActivity.this, ClassDetailActivity.class);
            intent.putExtra("classRoomId", bean.uid);
            startActivity(intent);
        }
    };


    /**
     * Searches the tagged history term again; when it succeeds, the term moves to the front of the
     * history.
     */
    View.OnClickListener click_ll = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String str = v.getTag().toString();
            startTask(str);
        }
    };


    /**
     * Removes the first history entry equal to the tagged term, then saves, which also redraws the
     * header.
     */
    View.OnClickListener click_delete = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String str = v.getTag().toString();
            list_history.remove(str);
            saveSearchKey();
        }
    };


}
