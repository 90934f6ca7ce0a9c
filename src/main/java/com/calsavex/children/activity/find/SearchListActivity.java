/*
 * Shows search results of one kind, chosen by the integer "type" extra (0 to 3), and opens a
 * detail screen when a row is tapped. init reads the extras and closes the screen when type is
 * missing. Otherwise it wires the list to an empty view, prefills the query and runs a first
 * search. Each search, from init or from an editor action, installs a fresh adapter for the
 * current type. It then posts the matching search task, which receives the list, to the main
 * handler with a 500 ms delay. onItemClick reads the tapped row from the adapter field that
 * startTask assigned for the same type.
 */
package com.calsavex.children.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.activity.teacher.ClassDetailActivity;
import com.calsavex.children.adapter.find.ClassRoomAdapter;
import com.calsavex.children.adapter.find.CourseWareAdapter;
import com.calsavex.children.adapter.find.PlayerAdapter;
import com.calsavex.children.adapter.find.VideoAdapter;
import com.calsavex.children.model.search.SearchResultModel;
import com.calsavex.children.task.te.ClassRoomSearchTask;
import com.calsavex.children.task.te.CoursewareSearchTask;
import com.calsavex.children.task.te.ExerciseSearchTask;
import com.calsavex.children.task.te.PlayerSearchTask;
import com.obtazo.library.util.InputMethodUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

public class SearchListActivity extends ChildrenBaseActivity implements TextView.OnEditorActionListener,AdapterView.OnItemClickListener{
    private EditText editText;

    private TextView btnCancel;

    private ReFreshListView listView;

    private View view_empty;

    /**
     * 0 uses the player adapter and task, 1 courseware, 2 the exercise task shown through
     * VideoAdapter, and 3 classrooms. The default -1 marks a missing extra, and init then finishes
     * the activity.
     */
    private  int type = -1;

    /**
     * Only the field matching type is assigned, by startTask. The others stay null, which
     * onItemClick checks before reading a row.
     */
    private PlayerAdapter playerAdapter;
    private CourseWareAdapter courseWareAdapter;
    private VideoAdapter videoAdapter;
    private ClassRoomAdapter classRoomAdapter;

    /**
     * Holds the query from the "search" extra. It only prefills the edit text; every search,
     * including the first, reads the edit text instead.
     */
    private String search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.children_activity_search_list);
        init();
    }

    private void init(){

        type = this.getIntent().getIntExtra("type",-1);
        search = this.getIntent().getStringExtra("search");

        // With no type there is no adapter or task to use, so the screen closes before any view
        // lookup. Returning here also skips the search and initListener, leaving editText null.
        if(type == -1){
            this.setHasFinishAnimation(true);
            finish();
            return;
        }

        // Message the list shows through setEmptyView when it has nothing to display.
        view_empty = View.inflate(this,R.layout.empty_view,null);
        TextView t= (TextView) view_empty.findViewById(R.id.tv_empty_message);
        t.setText(Util.getString(R.string.not_find_data));

        editText= (EditText) this.findViewById(android.R.id.edit);
        btnCancel = (TextView) this.findViewById(R.id.btn_cancel);
        listView  = (ReFreshListView) this.findViewById(R.id.listView);
        listView.setEmptyView(view_empty);
        // Setting the text before doSearch lets the first search run on the extra. A null or empty
        // extra leaves the field empty, so doSearch starts nothing until the user submits.
        editText.setText(search);


        doSearch();

        initListener();

    }

    private void initListener(){
        btnCancel.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        editText.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId() == R.id.btn_cancel){
            finish();
        }
    }

    /**
     * Hides the soft keyboard before closing. The null check covers the early exit in init, where
     * editText was never looked up.
     */
    @Override
    public void finish() {
        if (editText != null) {
            InputMethodUtil.hideInputMethod(editText);
        }
        super.finish();
    }


    /**
     * Any of the four submit-style IME actions reruns the search with the current text and
     * consumes the event. Other actions return false, so default handling applies.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_SEND:
                doSearch();
                return true;
        }
        return false;
    }

    /**
     * Empty input is ignored, so the current adapter and its results stay on screen.
     */
    private void doSearch() {
        String s = editText.getText().toString();
        if (!TextUtils.isEmpty(s)) {
            startTask(s);
        }
    }



    /**
     * Each call replaces the adapter with a new empty one, dropping earlier results, then posts
     * its own task. A type outside 0 to 3 sets no adapter and starts nothing.
     */
    private void startTask(final String search){

        if(type == 0){
            listView.setAdapter(playerAdapter = new PlayerAdapter());

            MainHandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerSearchTask.SearchMoreRequest request = new PlayerSearchTask.SearchMoreRequest(search);
                    PlayerSearchTask task = new PlayerSearchTask(listView,request,null);
                    task.needToast = true;
                    task.start();
                }
            },500);

        }else if(type == 1){

            listView.setAdapter(courseWareAdapter = new CourseWareAdapter());
            MainHandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Courseware and exercise searches reuse PlayerSearchTask's request class.
                    // Only the classroom branch builds its own request and passes no third
                    // constructor argument.
                    PlayerSearchTask.SearchMoreRequest request = new PlayerSearchTask.SearchMoreRequest(search);
                    CoursewareSearchTask task = new CoursewareSearchTask(listView,request,null);
                    task.needToast = true;
                    task.start();
                }
            },500);

        }else if(type == 2){
            listView.setAdapter(videoAdapter = new VideoAdapter());

            MainHandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerSearchTask.SearchMoreRequest request = new PlayerSearchTask.SearchMoreRequest(search);
                    ExerciseSearchTask task = new ExerciseSearchTask(listView,request,null);
                    task.needToast = true;
                    task.start();
                }
            },500);

        }else if(type == 3){
            listView.setAdapter(classRoomAdapter = new ClassRoomAdapter());

            MainHandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ClassRoomSearchTask.ClassRoomSearchRequest request =
                            new ClassRoomSearchTask.ClassRoomSearchRequest(search);
                    ClassRoomSearchTask task = new ClassRoomSearchTask(listView,request);
                    task.needToast = true;
                    task.start();

                }
            },500);

        }

    }

    /**
     * position is used directly as the adapter index. Each branch needs both the matching type and
     * a non-null adapter, so a tap before any search has run does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(type == 0 && playerAdapter != null){
            SearchResultModel.PlayerBean bean = playerAdapter.getItem(position);
            Intent i = new Intent(this, PersonWorksActivity.class);
            i.putExtra("PARAM_PALYER_ID", bean.playerId);
            i.putExtra("PARAM_PLAYER_NAME", bean.nickName);
            startActivity(i);

        }else  if(type == 1 && courseWareAdapter != null){
            SearchResultModel.CoursewareBean bean = courseWareAdapter.getItem(position);

            // status 3 items are not opened
            if(bean.status != 3) {
                Intent i = new Intent(this, CoursewareDynamicActivity.class);
                i.putExtra("PARAM_CURRICULUM_SINGLE", bean.uid);
                startActivity(i);
            }
        }else  if(type ==2 && videoAdapter != null){
            SearchResultModel.ExerciseBean bean = videoAdapter.getItem(position);
            Intent i = new Intent(this, PersonDynamicActivity.class);
            i.putExtra("INTRA_ID", bean.uid);
            i.putExtra("PARAM_TYPE", bean.tableType);
            i.putExtra("PARAM_PLAYER_ID",bean.playerId);
            startActivity(i);
        }else  if(type ==3 && classRoomAdapter != null){
            SearchResultModel.ClassroomBean bean = classRoomAdapter.getItem(position);
            Intent i = new Intent(SearchListActivity.this, ClassDetailActivity.class);
            i.putExtra("classRoomId",bean.uid);
            startActivity(i);
        }


    }
}
