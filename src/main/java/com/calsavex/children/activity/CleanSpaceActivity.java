/*
 * Measures and clears three storage areas of the app (the cache directory, recorded exercises and
 * downloaded courseware) and shows their sizes, their total and that total's share of external
 * storage. A scan starts on create; a clean deletes the selected folders and then rescans. Sizing
 * and deleting run on pool threads, and results return to the main thread through delayed posts.
 * mStatus, mProgress and cleandSize are shared between those threads and the UI, and
 * setViewCleanedStatus, called when a scan result arrives, ends both a scan and a clean.
 */
package com.calsavex.children.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.funmily.view.CircleSeekBar;
import com.obtazo.library.manager.ThreadPoolManager;
import com.obtazo.library.util.MainHandlerUtil;

import java.io.File;
import java.text.NumberFormat;

public class CleanSpaceActivity extends ChildrenBaseActivity implements Runnable{
    /**
     * setViewCleanedStatus turns Scanning into Scanned and Cleaning into Cleaned; setStatusText
     * picks the description from the current value.
     */
    public enum CleanStatus{
        Cleaning, Scanning, Cleaned, Scanned
    }

    private long recordeSize;
    private ImageView iv_clean_cw;
    private ImageView iv_clean_record_video;
    private ImageView iv_clean_cache;
    private TextView tv_cache_size;
    private TextView tv_recorder_size;
    private TextView tv_down_cw_size;
    private TextView tv_clean_cache;
    private File mCacheDir;
    private File mRecordedDir;
    private File mDownloadDir;
    private long downloadSize;
    private CleanStatus mStatus = CleanStatus.Scanning;
    /**
     * Bytes freed by the current clean; reset in setViewCleaningStatus and, once in Cleaned, shown
     * as the total instead of the remaining size.
     */
    private long cleandSize;
    private TextView tv_total_size;
    private TextView tv_percent_space;
    private TextView tv_clean_desc;
    /**
     * Shared by the loop in setProgress and the UI; 100 marks a finished run and stops that loop
     * at its next check.
     */
    private int mProgress;
    private CircleSeekBar csb_clean;
    private LinearLayout ll_clean;
    private LinearLayout sub_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already false while the base onCreate runs.
        needTitleBottomLine = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_space_layout);
        setTitle(Util.getString(R.string.arrange_space));
        // The directories must be resolved before setViewScanningStatus, whose scan reads them at
        // once.
        mCacheDir = MApplication.getInstance().getCacheDir();
        mDownloadDir = new File(MApplication.getInstance().getDownloadCourseware());
        mRecordedDir = new File(MApplication.getInstance().getExercise());
        initView();
        initListener();
        setViewScanningStatus();
    }

    private void initView() {
        findViewById(R.id.titleLay).setBackgroundColor(Color.TRANSPARENT);
        ((ImageView)findViewById(R.id.btn_title_left)).setImageResource(R.drawable.btn_back);
        ((TextView)findViewById(R.id.txtTitle)).setTextColor(Color.WHITE);

        iv_clean_cw = (ImageView) findViewById(R.id.iv_clean_cw);
        iv_clean_record_video = (ImageView) findViewById(R.id.iv_clean_record_video);
        iv_clean_cache = (ImageView) findViewById(R.id.iv_clean_cache);
        tv_down_cw_size = (TextView) findViewById(R.id.tv_down_cw_size);
        tv_recorder_size = (TextView) findViewById(R.id.tv_recorder_size);
        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
        tv_clean_cache = (TextView) findViewById(R.id.tv_clean_cache);
        tv_total_size = (TextView) findViewById(R.id.tv_total_size);
        tv_percent_space = (TextView) findViewById(R.id.tv_percent_space);
        tv_clean_desc = (TextView) findViewById(R.id.tv_clean_desc);
        csb_clean = (CircleSeekBar) findViewById(R.id.csb_clean);
        ll_clean = (LinearLayout) findViewById(R.id.ll_clean);
        // Only the cache entry starts selected; setViewCleanedStatus restores this choice after
        // each clean.
        iv_clean_cache.setSelected(true);
        sub_parent = (LinearLayout) findViewById(R.id.sub_parent);
    }

    private void initListener() {
        iv_clean_cw.setOnClickListener(this);
        iv_clean_record_video.setOnClickListener(this);
        iv_clean_cache.setOnClickListener(this);
        tv_clean_cache.setOnClickListener(this);
    }

    /**
     * Sizes the three folders on a pool thread and stores the recorded and download sizes in
     * fields. After 2000 ms it applies the result on the main thread. That post calls
     * setViewCleanedStatus, so it closes both the first scan and the rescan started by startClean.
     */
    private void getSize() {
        ThreadPoolManager.cacheExecute(new Runnable() {
            @Override
            public void run() {
                final long cacheSize = MApplication.getInstance().getCacheFileSize(mCacheDir);
                recordeSize = MApplication.getInstance().getCacheFileSize(mRecordedDir);
                downloadSize = MApplication.getInstance().getCacheFileSize(mDownloadDir);
                final long totalSize =  recordeSize + cacheSize + downloadSize;
                final long totalSdcardSize = MApplication.getTotalExternalSize();
                Log.e("totalSize", "" + totalSdcardSize/1024.0/1024.0);

                MainHandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The post runs two seconds later, possibly after the activity began
                        // finishing, so the views are left alone then.
                        if (CleanSpaceActivity.this.isFinishing()){
                            return ;
                        }
                        // Runs before the status check below, so a clean is already Cleaned here
                        // and the total shows freed bytes.
                        setViewCleanedStatus();
                        // Bytes become megabytes with one decimal: 5242880 / 1024 / 1024 gives
                        // 5.0M.
                        tv_cache_size.setText(String.format("%.1fM", (cacheSize * 1.0/1024/1024)));
                        tv_recorder_size.setText(String.format("%.1fM", (recordeSize * 1.0/1024/1024)));
                        tv_down_cw_size.setText(String.format("%.1fM", (downloadSize * 1.0/1024/1024)));
                        if (mStatus == CleanStatus.Cleaned){
                            tv_total_size.setText(String.format("%.1fM", (cleandSize * 1.0/1024/1024)));
                        }else{
                            tv_total_size.setText(String.format("%.1fM", (totalSize * 1.0/1024/1024)));
                        }
                        // With a storage size of zero or less, the percent view keeps its previous
                        // text and visibility.
                        if (totalSdcardSize > 0){
                            if ( totalSize > 0){
                                tv_percent_space.setVisibility(View.VISIBLE);
                                NumberFormat nFormat = NumberFormat.getPercentInstance();
                                nFormat.setMinimumFractionDigits(2);
                                // Formatted as a percent with at least two decimals: 50 MB used of
                                // 1000 MB gives 0.05, shown as 5.00% (separators follow the
                                // locale).
                                tv_percent_space.setText(String.format(Util.getString(R.string.occupy_mobile_phone), nFormat.format(totalSize * 1f / totalSdcardSize)));
                            }else{
                                tv_percent_space.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_clean_cw:
                iv_clean_cw.setSelected(!iv_clean_cw.isSelected());
                break;
            case R.id.iv_clean_record_video:
                iv_clean_record_video.setSelected(!iv_clean_record_video.isSelected());
                break;
            case R.id.iv_clean_cache:
                iv_clean_cache.setSelected(!iv_clean_cache.isSelected());
                break;
            case R.id.tv_clean_cache:
                // With nothing selected, the clean button does nothing.
                if (!iv_clean_cache.isSelected() && !iv_clean_cw.isSelected() && !iv_clean_record_video.isSelected()){
                    return ;
                }
                // Deleting recorded videos or downloaded courseware needs confirmation; a
                // cache-only clean starts at once. The cancel button has no listener, so declining
                // changes nothing.
                if (iv_clean_record_video.isSelected() || iv_clean_cw.isSelected()){
                    BaseDialog.getDialog(this, null, Util.getString(R.string.are_you_sure_clear), Util.getString(R.string.cancel), null, Util.getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startClean();
                        }
                    }).show();
                }else{
                    startClean();
                }
                break;
        }
    }

    /**
     * Switches to Cleaning on the main thread. Then, on a pool thread, it takes each selected
     * folder in turn, adding its size to cleandSize before clearing it. About 1200 ms after the
     * last folder, getSize rescans; that rescan later sets Cleaned and shows what is left.
     */
    private void startClean() {
        setViewCleaningStatus();
        ThreadPoolManager.cacheExecute(new Runnable() {
            @Override
            public void run() {
                if (iv_clean_cache.isSelected()){
                    cleandSize += MApplication.getInstance().getCacheFileSize(mCacheDir);
                    // Each call schedules the same runnable 600 ms later; it reads cleandSize when
                    // it runs, so the total shown grows as folders are counted.
                    showCleanedSize();
                    MApplication.getInstance().clearCacheFolder(mCacheDir);
                }
                if (iv_clean_record_video.isSelected()){
                    cleandSize +=  MApplication.getInstance().getCacheFileSize(mRecordedDir);
                    showCleanedSize();
                    MApplication.getInstance().clearCacheFolder(mRecordedDir);
                }
                if (iv_clean_cw.isSelected()){
                    cleandSize += MApplication.getInstance().getCacheFileSize(mDownloadDir);
                    showCleanedSize();
                    MApplication.getInstance().clearCacheFolder(mDownloadDir);
                }
                MainHandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!CleanSpaceActivity.this.isFinishing()){
                            getSize();
                        }
                    }
                }, 1200);
            }
        });
    }

    private void showCleanedSize(){
        MainHandlerUtil.postDelayed(cleaningRunnable, 600);
    }

    Runnable cleaningRunnable = new Runnable() {
        @Override
        public void run() {
            tv_total_size.setText(String.format("%.1fM", (cleandSize * 1.0/1024/1024)));
        }
    };

    /**
     * mStatus is still Scanning here, so the text reads as calculating while the scan and the
     * progress animation run side by side.
     */
    private void setViewScanningStatus() {
        setStatusText();
        getSize();
        setProgress();
        ll_clean.setAlpha(0.5f);
    }

    private void setViewCleaningStatus() {
        // Resetting to 0 lets the loop in setProgress run again after a finished scan left the
        // value at 100.
        mProgress = 0;
        csb_clean.setIsShowProgressThumb(true);
        setProgress();
        cleandSize = 0;
        ll_clean.setAlpha(0.5f);
        mStatus = CleanSpaceActivity.CleanStatus.Cleaning;
        // Every control stays disabled until setViewCleanedStatus, so the user cannot toggle the
        // selection while the cleaning thread reads it.
        tv_clean_cache.setEnabled(false);
        iv_clean_cw.setEnabled(false);
        iv_clean_record_video.setEnabled(false);
        iv_clean_cache.setEnabled(false);
        setStatusText();
    }

    private void setViewCleanedStatus() {
        if (mStatus == CleanSpaceActivity.CleanStatus.Scanning){
            mStatus = CleanSpaceActivity.CleanStatus.Scanned;
        }else if(mStatus == CleanSpaceActivity.CleanStatus.Cleaning){
            mStatus = CleanSpaceActivity.CleanStatus.Cleaned;
            iv_clean_cw.setSelected(false);
            iv_clean_record_video.setSelected(false);
            iv_clean_cache.setSelected(true);
        }
        csb_clean.setIsShowProgressThumb(false);
        // Setting 100 also ends the setProgress loop, which stops once mProgress is not below 90.
        mProgress = 100;
        csb_clean.setProgress(mProgress);
        setStatusText();
        tv_clean_cache.setEnabled(true);
        iv_clean_cw.setEnabled(true);
        iv_clean_record_video.setEnabled(true);
        iv_clean_cache.setEnabled(true);
        ll_clean.setAlpha(1f);
    }

    /**
     * Animates the wait: from 0 it adds 10 every 500 ms until 90, about 4.5 seconds, posting the
     * activity's run method to the seek bar after each step. The real result then sets 100.
     */
    private void setProgress() {
        ThreadPoolManager.cacheExecute(new Runnable() {
            @Override
            public void run() {
                while (mProgress < 90){
                    mProgress += 10;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isFinishing()){
                        // The activity is the Runnable here; its run method copies mProgress into
                        // the seek bar on the UI thread.
                        csb_clean.post(CleanSpaceActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void run() {
        csb_clean.setProgress(mProgress);
    }

    public void setStatusText(){
        switch (mStatus){
            case Cleaning:
                tv_clean_desc.setText(Util.getString(R.string.clear_ing));
                break;
            case Cleaned:
                tv_clean_desc.setText(Util.getString(R.string.cleared));
                break;
            case Scanning:
                tv_clean_desc.setText(Util.getString(R.string.calculation_ing));
                break;
            case Scanned:
                tv_clean_desc.setText(Util.getString(R.string.has_been_used));
                break;
        }
    }
}
