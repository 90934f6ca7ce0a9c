/*
 * Lists the video recordings saved on the device for one courseware and lets the user open one for
 * review and upload, or go record another. onCreate reads the CourseWareModel. Then queryLocalData
 * loads matching VideoCopysModel rows on a pool thread, deletes rows whose video file is gone, and
 * posts back to fill the grid through MyArrayAdapter or show the empty view. The record button
 * starts ExerciseActivity with the local courseware video. If that file is missing, it first
 * downloads it through DownloadExerciseDialog, whose callback leads to the same gotoExercise.
 * Tapping a cell opens ExercisePlayerAndUploadActivity, and a result of 100 from it closes this
 * screen too.
 */
package com.calsavex.children.activity.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.dbhelper.VideoCopyDbHelper;
import com.calsavex.children.dialog.DownloadExerciseDialog;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.manager.ThreadPoolManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

public class VideoGridActivity extends ChildrenBaseActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = VideoGridActivity.class.getSimpleName();
    /**
     * Required extra key for the CourseWareModel; without it the screen closes in onCreate.
     */
    public static final String PARAM_MODEL = "PARAM_MODEL";
    private GridView mGv;
    private View mTitleLay;
    private View mGoToRecord;
    private View mEmptyView;
    private CourseWareModel mCourseWareModel;
    private View mIvGuide;
    /**
     * Category passed to the query and stamped onto tapped models; the default 1000 is replaced by
     * the courseware's learningType in onCreate before any use.
     */
    private int mPlayCategory = 1000;
    /**
     * Kept so onDestroy can dismiss it; it stays null until a download starts.
     */
    DownloadExerciseDialog dialog = null;

    private void findViews() {
        mGv = (GridView) findViewById(R.id.gv);
        mTitleLay = findViewById(R.id.titleLay);
        mTitleLay.setBackgroundColor(Color.parseColor("#f4f4f4"));
    }

    @Override
    public void onClick(View v) {
        if (v == mGoToRecord) {
            // With no courseware loaded, the record button just closes the screen.
            if(mCourseWareModel == null) {
                finish();
            } else {
                downloadFileIfNotExist();
            }
        } else if (v == mIvGuide) {
            mIvGuide.setVisibility(View.GONE);
        }
    }

    private void downloadFileIfNotExist() {
        // The local path is derived from refVideo; whether that file exists decides between
        // downloading and starting the exercise directly.
        String localPath = FileUtils.getDownloadPath(mCourseWareModel.refVideo);
        File file = new File(localPath);
        if(!file.exists()){
            download2();
        } else {
            gotoExercise(localPath);
            finish();
        }
    }

    private void download2() {
        // The anonymous subclass routes the dialog's gotoExercise hook to this activity's method,
        // so a downloaded path feeds the same intent as an existing file.
        dialog = new DownloadExerciseDialog(getActivity()) {
            @Override
            protected void gotoExercise(String videoPath) {
                VideoGridActivity.this.gotoExercise(videoPath);
            }
        };
        dialog.startDownload(mCourseWareModel);
    }

    @Override
    protected void onDestroy() {
        // A showing dialog is dismissed before destruction so its window is not left attached to a
        // destroyed activity.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_grid);
        findViews();
        setTitle(Util.getString(R.string.choose_video));
        Intent intent = getIntent();
        mCourseWareModel = (CourseWareModel) intent.getSerializableExtra(PARAM_MODEL);

        // Stops before queryLocalData and the click handlers, which all read fields of the model.
        if(mCourseWareModel == null){
            setHasFinishAnimation(true);
            finish();
            return;
        }

        // Must be set before queryLocalData, which reads it from the background thread.
        mPlayCategory = mCourseWareModel.learningType;
        queryLocalData();
        mGv.setOnItemClickListener(this);
        // queryLocalData touches mEmptyView and mIvGuide only inside the runnable it posts through
        // MainHandlerUtil, so these lookups must be done before that runnable runs.
        mGoToRecord = findViewById(R.id.tv_record);
        mEmptyView = findViewById(R.id.empty_view);
        mIvGuide = findViewById(R.id.iv_guide);
        mIvGuide.setOnClickListener(this);
        mGoToRecord.setOnClickListener(this);


    }

    private void queryLocalData() {
        // Database and file checks run on the pool thread; only the view updates are posted back.
        ThreadPoolManager.cacheExecute(new Runnable() {
            @Override
            public void run() {
                final VideoCopyDbHelper helper = new VideoCopyDbHelper();
                // Rows are selected by both the courseware uid and the play category.
                final List<VideoCopysModel> videoCopysModels = helper.queryExerciseWithCourseId(mCourseWareModel.uid, mPlayCategory);
                if (videoCopysModels != null && videoCopysModels.size() > 0) {
                    // Removing through the iterator keeps the list and the database in step
                    // without a ConcurrentModificationException.
                    Iterator<VideoCopysModel> iterator = videoCopysModels.iterator();
                    while (iterator.hasNext()) {
                        VideoCopysModel next = iterator.next();
                        // Both a set path whose file is missing and an empty path count as dead
                        // rows; each is deleted from the database and the list. Example: of three
                        // rows, if one file was removed from storage, the grid shows two.
                        if (!TextUtils.isEmpty(next.getVideoPath())) {
                            File file = new File(next.getVideoPath());
                            if (!file.exists()) {
                                helper.delete(next);
                                iterator.remove();
                            }
                        } else {
                            helper.delete(next);
                            iterator.remove();
                        }
                    }
                }
                // Closed after pruning and before the UI post, so the helper is never used on the
                // main thread.
                helper.close();
                MainHandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // Built on the pruned list, so cell numbering counts only the surviving
                        // rows.
                        MyArrayAdapter adapter = new MyArrayAdapter(VideoGridActivity.this, videoCopysModels);
                        mGv.setAdapter(adapter);
                        if(videoCopysModels.size() == 0){
                            mGv.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mGv.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                            // The guide overlay appears only when there is at least one item and
                            // the global guide flag is set; tapping it hides it.
                            if(MApplication.isInGuideState){
                                mIvGuide.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoCopysModel model = (VideoCopysModel) mGv.getAdapter().getItem(position);
        // Stamps this screen's category onto the model before it is sent to the player.
        model.sourceType = mPlayCategory;
        Intent intent = new Intent(this, ExercisePlayerAndUploadActivity.class);
        intent.putExtra("PARAM_MODEL", model);
        // Request code 800 is matched in onActivityResult.
        startActivityForResult(intent, 800);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: requestCode:" + requestCode + "   resultCode:" + resultCode);
        // Only result 100 for request 800 closes this screen; any other return leaves the grid as
        // it was, without requerying.
        if (requestCode == 800 && resultCode == 100) {
            setHasFinishAnimation(true);
            finish();
        }
    }

    private void gotoExercise(String localPath) {
        Intent intent = new Intent(getActivity(), ExerciseActivity.class);
        // Target times, courseware id and minimum record time are sent as strings through "" +,
        // while category and practised time keep their own types; the receiver must read each
        // extra with the matching getter.
        intent.putExtra("PARAM_VIDEO_TARGET_PRACTISE_TIME", "" + mCourseWareModel.timesNeed);
        intent.putExtra("PARAM_VIDEO_PATH", localPath);
        intent.putExtra("PARAM_CATEGORY", mCourseWareModel.learningType);
        intent.putExtra("PARAM_COURSEWAREID", "" + mCourseWareModel.uid);
        intent.putExtra("PARAM_VIDEO_NAME", mCourseWareModel.name);
        intent.putExtra("PARAM_MIN_RECORD_TIME", ""+mCourseWareModel.minDurationNeed);
        intent.putExtra("PARAM_PRACTISED_TIME", mCourseWareModel.timesExercised);
        startActivity(intent);
        finish();
    }

    public static class MyArrayAdapter extends ArrayAdapter<VideoCopysModel> {
        /**
         * Pattern is year.month.day hour:minute:second in the default locale; one static instance
         * is shared by every adapter.
         */
        private static final SimpleDateFormat DF = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        private LayoutInflater mInflater;

        public MyArrayAdapter(Context context, List<VideoCopysModel> dataList) {
            // Resource id 0 is passed because getView inflates its own layout and never uses
            // ArrayAdapter's default view.
            super(context, 0, dataList);
            mInflater = LayoutInflater.from(context);
        }

        public MyArrayAdapter(Context context, VideoCopysModel[] dataList) {
            super(context, 0, dataList);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated and its holder stored in the tag only when there is no
            // recycled view; recycled cells reuse the stored holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_exericses, parent, false);
                holder = ViewHolder.create(((RelativeLayout) convertView));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VideoCopysModel model = getItem(position);
            // Duration is rounded up to whole seconds: 1500 gives (1500+999)/1000 = 2, 2000 stays
            // 2, and 1 gives 1.
            holder.mTvDuration.setText(com.calsavex.funmily.util.Util.formatSeconds2((model.getVideoTime() + 999L) / 1000));
            AsyncImageManager.downloadAsync(holder.mIvCover, model.getCover());
            // The label number is the cell's position plus one, not a count stored on the model.
            holder.mTvTimes.setText(String.format(Util.getString(R.string.times), "" + (position + 1)));
            holder.mTvDate.setText(DF.format(model.lastModify));
            return holder.rootView;
        }

        private static class ViewHolder {
            public final ImageView mIvCover;
            public final TextView mTvDate;
            public final TextView mTvTimes;
            public final TextView mTvDuration;
            public final RelativeLayout rootView;

            private ViewHolder(RelativeLayout rootView, ImageView ivCover, TextView tvTimes, TextView tvDate, TextView tvDuration) {
                this.rootView = rootView;
                this.mTvTimes = tvTimes;
                this.mTvDate = tvDate;
                this.mIvCover = ivCover;
                this.mTvDuration = tvDuration;
            }

            public static ViewHolder create(RelativeLayout rootView) {
                ImageView mIvCover = ((ImageView) rootView.findViewById(R.id.iv_cover));
                TextView mTvDuration = ((TextView) rootView.findViewById(R.id.tv_duration));
                TextView mTvTimes = ((TextView) rootView.findViewById(R.id.tv_times));
                TextView mTvDate = ((TextView) rootView.findViewById(R.id.tv_date));
                ViewGroup.LayoutParams params = mIvCover.getLayoutParams();
                // Width is half the screen minus three 4dp gaps, and height is three quarters of
                // that. Example: a 1080 px screen with 4dp = 12 px gives 540 - 36 = 504 wide and
                // 504*3/4 = 378 high. This runs only when a holder is created, so recycled cells
                // keep their size.
                params.width = DipUtil.getScreenWidth() / 2 - DipUtil.getIntDip(4) * 3;
                params.height = (params.width) * 3 / 4;
                mIvCover.setLayoutParams(params);
                return new ViewHolder(rootView, mIvCover, mTvTimes, mTvDate, mTvDuration);
            }
        }
    }
}
