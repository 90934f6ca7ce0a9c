/*
 * Lists the teacher's uploaded courseware and lets them add more from five sources picked in a
 * menu: a PC upload page, camera recording, local video, featured videos and local MP3 audio. The
 * list is loaded by GetCoursewareListByPlayerTask: first 500 ms after creation with no filters,
 * then with comma-joined ids when the category filter view reports a selection, and again whenever
 * a screen started with REQUEST_UPLOAD_COURSEWARE returns RESULT_OK. Local videos reported by
 * VideoManager are checked, scaled and re-encoded with RxFFmpeg into the app's SIGHT folder, and
 * only then is the upload page opened with the output path. Recorded videos and MP3 files go
 * straight to the upload page. The title's right button opens and closes the filter view, using
 * the left title button's visibility as the open/closed state.
 */
package com.calsavex.children.activity.teacher;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.RecordVideoActivity;
import com.calsavex.children.activity.SelectedVideoListActivity;
import com.calsavex.children.adapter.my.CurrentTrainAdapter;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.manager.AudioSelectManager;
import com.calsavex.children.manager.SelectedVideoManager;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.task.courseware.GetCoursewareListByPlayerTask;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.children.utils.VideoManager;
import com.calsavex.children.view.AbsCoursewareSelectView;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.children.view.ProgressStatusView;
import com.calsavex.children.view.TeacherMyCwSelectCategoryView;
import com.obtazo.library.dialog.ContextMenuDialog;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.ReFreshListView;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 我的课件
 */
public class TeacherMyCoursewareActivity extends ChildrenBaseActivity implements VideoManager.OnGetVideoListener, AdapterView.OnItemClickListener, AbsCoursewareSelectView.OnCategoryItemSelectedListener,
        AudioSelectManager.OnGetAudioListener {

    private static final String TAG = "TeacherMyCourseware";

    private ReFreshListView lv_refresh;
    private CurrentTrainAdapter mAdapter;

    /**
     * 课件分类筛选
     */
    private TeacherMyCwSelectCategoryView courseware_view;
    /**
     * Request codes for screens started here; REQUEST_UPLOAD_COURSEWARE is shared by the upload,
     * play and featured-video screens, and an OK result from any of them reloads the list.
     */
    public static final int REQUEST_UPLOAD_COURSEWARE = 100;
    public static final int REQUEST_RECORD_VIDEO = 101;
    private TextView tv_upload;
    /**
     * Shows FFmpeg transcoding progress; it is assigned in onCreate after init, so it is only
     * usable once onCreate has reached that point.
     */
    private ProgressStatusView progress;
    private VideoManager mVideoManager;
    private TextView btnRight;
    private ImageView btn_title_left;
    private AudioSelectManager audioSelectManager;

    /**
     * Names each transcoded output file by its creation time to the second, as a 14-digit string
     * plus ".mp4".
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_teacher_my_courseware_layout);
        // init must run before initListener, because the listeners are set on the views and
        // managers that init creates.
        init();
        initListener();
        mAdapter = new CurrentTrainAdapter(CurrentTrainAdapter.Type.uploadCourseware);
        lv_refresh.setAdapter(mAdapter);
        progress = findViewById(R.id.progress);
        setTitle(Util.getString(R.string.my_courseware));
        setBtnTitleRightText(Util.getString(R.string.screening));
        initEmptyView();
        // The first list load is posted 500 ms later with both filters null, which means no
        // category filter is applied.
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTask(null, null);
            }
        }, 500);

        // 扫描外部存储，刷新媒体库中的视频和音频
        try {
            MediaScannerConnection.scanFile(this,
                    new String[]{Environment.getExternalStorageDirectory().toString()},
                    new String[]{"video/*", "audio/*"}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Turns on RxFFmpeg debug output for the transcoding started in onGetVideo.
        RxFFmpegInvoke.getInstance().setDebug(true);
    }

    /**
     * The task is given the list view itself and the filter strings; the first load, upload
     * results and featured-video success pass null for both, while category selection passes
     * joined id strings.
     */
    private void startTask(String subIds, String subjectIds) {
        GetCoursewareListByPlayerTask.GetCoursewareListByPlayerRequest request = new GetCoursewareListByPlayerTask.GetCoursewareListByPlayerRequest(subIds, subjectIds);
        GetCoursewareListByPlayerTask task = new GetCoursewareListByPlayerTask(lv_refresh, request);
        task.start();
    }

    private void init() {
        lv_refresh = findViewById(R.id.lv_refresh);
        audioSelectManager = new AudioSelectManager(this);
        mVideoManager = new VideoManager(this);
        btnRight = findViewById(R.id.btn_title_right);
        btnRight.setTextColor(getResources().getColor(R.color.color_4bcaf0));
        courseware_view = findViewById(R.id.courseware_view);
        tv_upload = findViewById(R.id.tv_upload);
        btn_title_left = findViewById(R.id.btn_title_left);
    }

    private void initListener() {
        mVideoManager.setOnGetVideoListener(this);
        audioSelectManager.setOnGetAudioListener(this);
        lv_refresh.setOnItemClickListener(this);
        courseware_view.SetOnCategoryItemSelectedListener(this);
        tv_upload.setOnClickListener(this);
    }

    private void initEmptyView() {
        // The inflated view is shown by the list whenever the adapter has no items, with the "no
        // related courseware" text.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_work_list_empty, null);
        TextView tv_empty_message = emptyView.findViewById(R.id.tv_empty_message);
        tv_empty_message.setText(Util.getString(R.string.no_related_courseware));
        lv_refresh.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_upload:
                showMenuDialog(view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBtnTitleRightClick(View view) {
        super.onBtnTitleRightClick(view);
        // A visible left button means the filter view is closed: opening it hides the left button
        // and turns the right button into "cancel"; otherwise onDismiss restores the closed state.
        if (btn_title_left.getVisibility() == View.VISIBLE) {
            courseware_view.setVisibility(View.VISIBLE);
            setBtnTitleRightText(Util.getString(R.string.cancel));
            btn_title_left.setVisibility(View.GONE);
        } else {
            onDismiss();
        }
    }

    @Override
    public void onCreateMenuDialog(final ContextMenuDialog menuDialog, View showView) {
        super.onCreateMenuDialog(menuDialog, showView);
        // Each entry's second argument is the number that onMemuDialogItemSelected switches on, so
        // the recording entry (4) is listed second while its case comes last; change both methods
        // together.
        menuDialog.add(0, 0, Util.getString(R.string.pc_upload));
        menuDialog.add(0, 4, Util.getString(R.string.taken_courseware));
        menuDialog.add(0, 1, Util.getString(R.string.phone_video_upload));
        menuDialog.add(0, 2, Util.getString(R.string.featured_video_upload));
        menuDialog.add(0, 3, Util.getString(R.string.phone_mp3_upload));
    }

    @Override
    public void onMemuDialogItemSelected(View showView, CharSequence item, int groupId, int position, int categoryPosition) {
        super.onMemuDialogItemSelected(showView, item, groupId, position, categoryPosition);
        int type = position;
        switch (type) {
            case 0:// PC上传通道
                startActivity(new Intent(this, CoursewareComputerUploadActivity.class));
                break;
            case 1:// 手机视频
                mVideoManager.getLocalVideo();
                break;
            case 2:// 精选视频
                // Featured uploads refresh the list in two ways: the singleton manager calls this
                // listener on upload success, and an OK result for REQUEST_UPLOAD_COURSEWARE also
                // reloads.
                SelectedVideoManager.SelectedVideoUploadListener listener = new SelectedVideoManager.SelectedVideoUploadListener() {
                    @Override
                    public void selectedVideoUploadSucces() {
                        startTask(null, null);
                    }
                };
                SelectedVideoManager manager = SelectedVideoManager.getInstance();
                manager.setUploadListener(listener);
                Intent intent = new Intent(this, SelectedVideoListActivity.class);
                intent.putExtra("isReSelectSelectVideo", false);
                startActivityForResult(intent, REQUEST_UPLOAD_COURSEWARE);
                break;
            case 3:// 本地音乐
                audioSelectManager.getLocalAudio();
                break;
            case 4:// 摄像头录制
                startActivityForResult(new Intent(this, RecordVideoActivity.class), REQUEST_RECORD_VIDEO);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // Request codes 50009 and 59999 are not declared in this class; their result data is
            // passed to the video and audio managers' finish methods.
            if (requestCode == 50009) {
                mVideoManager.get_video_finish(data);
            } else if (requestCode == REQUEST_UPLOAD_COURSEWARE) {
                startTask(null, null);
            } else if (requestCode == 59999) {
                audioSelectManager.get_audio_finish(data);
            } else if (requestCode == REQUEST_RECORD_VIDEO) {
                // The recorded video's path comes from the "path" extra and is sent to the upload
                // page without any transcoding.
                CourseWareModel model = new CourseWareModel();
                model.videoPath = data.getStringExtra("path");
                Intent intent = new Intent(this, TeacherUploadCoursewareActivity.class);
                intent.putExtra("courseware", model);
                intent.putExtra("type", TeacherUploadCoursewareActivity.CWType.upload);
                setHasFinishAnimation(true);
                startActivityForResult(intent, REQUEST_UPLOAD_COURSEWARE);
            }
        }
    }

    @Override
    public void onGetVideo(File file, int videoType, int bytesOfFile, int thumbType) {
        LogUtil.e(TAG, "File:" + file.getPath() + " " + videoType + " " + bytesOfFile + " " + thumbType);
        // Only paths ending in ".mp4" or ".mov" pass, and the check is case-sensitive, so ".MP4"
        // is rejected with the format dialog.
        if (!file.getPath().endsWith(".mp4") && !file.getPath().endsWith(".mov")) {
            BaseDialog dialog = BaseDialog.getDialog(this, Util.getString(R.string.prompt), Util.getString(R.string.only_mp4_video), null, null, Util.getString(R.string.know), null);
            dialog.show();
        } else if (file.length() < 1024 * 1024) {
            BaseDialog dialog = BaseDialog.getDialog(this, Util.getString(R.string.video_file_is_too_small), Util.getString(R.string.uploaded_video_should_be_larger_than_1), null, null, Util.getString(R.string.know), null);
            dialog.show();
        } else {
            String filePathEnd = file.getPath();
            final String outPath = new File(MApplication.getInstance().getSIGHT().getPath(), dateFormat.format(new Date(System.currentTimeMillis())) + ".mp4").getPath();
            int type;
            // Size tiers: more than 2,097,152,000 bytes gives type 3, more than 524,288,000 bytes
            // gives type 2, anything else type 1; the int product fits below Integer.MAX_VALUE
            // before it is compared with the long length.
            if (file.length() > 1024 * 1024 * 1000 * 2) {
                type = 3;
            } else if (file.length() > 1024 * 1024 * 500) {
                type = 2;
            } else {
                type = 1;
            }

            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(file.getPath());
            String w = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = metadataRetriever.extractMetadata((MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String s = metadataRetriever.extractMetadata((MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int rotation;
            int width;
            int height;
            try {
                // Missing rotation metadata counts as 0, but a missing width or height makes
                // Integer.valueOf throw NumberFormatException, which shows the format dialog and
                // stops before any transcoding.
                rotation = s == null ? 0 : Integer.valueOf(s);
                width = Integer.valueOf(w);
                height = Integer.valueOf(h);
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "video metadata unavailable: " + w + "X" + h + " " + s);
                BaseDialog dialog = BaseDialog.getDialog(this, Util.getString(R.string.prompt), Util.getString(R.string.only_mp4_video), null, null, Util.getString(R.string.know), null);
                dialog.show();
                return;
            }
            // Each tier caps the output height and sets the bitrate in kbps: type 1 gives 720 and
            // 1800, type 2 gives 540 and 1200, type 3 gives 360 and 600.
            int limit = 720;// 重新设置分辨率
            int bitRate = 1800;// kbps
            switch (type) {
                case 1:
                    limit = 720;
                    bitRate = 1800;
                    break;
                case 2:
                    limit = 540;
                    bitRate = 1200;
                    break;
                case 3:
                    limit = 360;
                    bitRate = 600;
                    break;
            }
            // Height is capped at the tier limit and width is scaled by the same ratio; for
            // example 1920x1080 with limit 720 gives width 1920*720/1080 = 1280 and height 720,
            // while a 640x480 source is left as is.
            if (height >= limit) {
                width = width * limit / height;
                height = limit;
            }

            // 竖屏视频交换宽高
            if (Build.VERSION.SDK_INT > 20) {
                if (rotation == 90) {
                    int tmp = height;
                    height = width;
                    width = tmp;
                } else if (rotation == 270) {
                    int tmp = height;
                    height = width;
                    width = tmp;
                }
            }

            // Odd sizes are reduced by one because libx264 with the usual 4:2:0 chroma needs even
            // width and height; a computed 853 becomes 852.
            if (height % 2 == 1) {
                height -= 1;
            }
            if (width % 2 == 1) {
                width -= 1;
            }

            Log.e(TAG, "convertVideo: " + width + "X" + height);
            // The progress UI and every callback below check isFinishing so they do not update or
            // launch from an activity that is closing.
            if (!isFinishing()) {
                progress.startUploading();
            }
            // Transcoding runs through RxJava, and its outcome reaches the subscriber's callbacks
            // rather than this method.
            RxFFmpegInvoke.getInstance().runCommandRxJava(getBoxblur(filePathEnd, outPath, width, height, 20, bitRate))
                    .subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    LogUtil.e(TAG, "已完成");
                    // Only a finished transcode opens the upload page, and it passes the
                    // compressed file at outPath, not the original.
                    if (!isFinishing()) {
                        progress.onUploadSuccess();
                        CourseWareModel model = new CourseWareModel();
                        model.videoPath = outPath;
                        Intent intent = new Intent(TeacherMyCoursewareActivity.this, TeacherUploadCoursewareActivity.class);
                        intent.putExtra("courseware", model);
                        intent.putExtra("type", TeacherUploadCoursewareActivity.CWType.upload);
                        setHasFinishAnimation(true);
                        startActivityForResult(intent, REQUEST_UPLOAD_COURSEWARE);
                    }
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    LogUtil.e(TAG, progress + " 已处理" + "progressTime=" + (progressTime * 1.0d / 1000000d) + "秒");
                    if (!isFinishing() && TeacherMyCoursewareActivity.this.progress != null) {
                        TeacherMyCoursewareActivity.this.progress.onUploading(progress);
                    }
                }

                @Override
                public void onCancel() {
                    LogUtil.e(TAG, "已取消");
                    if (!isFinishing()) {
                        TeacherMyCoursewareActivity.this.progress.onUploadFail();
                    }
                }

                @Override
                public void onError(String message) {
                    LogUtil.e(TAG, "出错了 onError：" + message);
                    if (!isFinishing()) {
                        TeacherMyCoursewareActivity.this.progress.onUploadFail();
                    }
                }
            });

        }
    }

    /**
     * 生成视频压缩转码命令
     */
    public static String[] getBoxblur(String filePathEnd, String outPath, int w, int h, int fps, int bitRate) {
        // Builds the FFmpeg arguments in order: overwrite the output (-y), input path, video
        // bitrate in kbps, the superfast preset, output size as WxH, frame rate, the libx264
        // encoder and finally the output path; onGetVideo calls it with fps 20.
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-y");
        cmdlist.append("-i");
        cmdlist.append(filePathEnd);
        cmdlist.append("-b:v");
        cmdlist.append(bitRate + "k");// 码率
        cmdlist.append("-preset");
        cmdlist.append("superfast");
        cmdlist.append("-s");// 调整分辨率
        cmdlist.append(w + "x" + h);
        cmdlist.append("-r");// fps
        cmdlist.append(String.valueOf(fps));
        cmdlist.append("-vcodec");
        cmdlist.append("libx264");
        cmdlist.append(outPath);
        return cmdlist.build();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The play page is started with REQUEST_UPLOAD_COURSEWARE, so an OK result from it reloads
        // the list.
        Intent intent = new Intent(this, CoursewarePlayActivity.class);
        intent.putExtra("courseware", mAdapter.getItem(position));
        startActivityForResult(intent, REQUEST_UPLOAD_COURSEWARE);
    }

    @Override
    public void onCategoryItemSelected(HashMap<String, ArrayList<String>> selectedItemHashMap) {
        StringBuffer idsSb = new StringBuffer();
        ArrayList<String> subIds = selectedItemHashMap.get(0 + "");
        if (subIds != null && subIds.size() > 0) {
            for (String subId : subIds) {
                idsSb.append(subId + ",");
            }
            // Removes the trailing comma left by the loop; the size check ensures there is one to
            // remove.
            idsSb.deleteCharAt(idsSb.length() - 1);
        }

        StringBuffer subIdsSb = new StringBuffer();
        ArrayList<String> subjectIds = selectedItemHashMap.get(1 + "");
        if (subjectIds != null && subjectIds.size() > 0) {
            for (String subjectId : subjectIds) {
                subIdsSb.append(subjectId + ",");
            }
            subIdsSb.deleteCharAt(subIdsSb.length() - 1);
        }

        // With nothing selected under a key, an empty string is passed rather than the null used
        // by the first load.
        startTask(idsSb.toString(), subIdsSb.toString());
    }

    @Override
    public void onDismiss() {
        // Hides the filter view and resets both title buttons, which is the state
        // onBtnTitleRightClick tests for through the left button's visibility.
        courseware_view.setVisibility(View.GONE);
        setBtnTitleRightText(Util.getString(R.string.screening));
        btn_title_left.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetAudio(File file, int bytesOfFile) {
        // Audio files that pass the MP3 check are sent to the upload page through the model's
        // videoPath field, untouched; any other file only shows an error toast.
        if (Util.isMp3File(file.getPath())) {
            CourseWareModel model = new CourseWareModel();
            model.videoPath = file.getPath();
            Intent intent = new Intent(this, TeacherUploadCoursewareActivity.class);
            intent.putExtra("courseware", model);
            intent.putExtra("type", TeacherUploadCoursewareActivity.CWType.upload);
            setHasFinishAnimation(true);
            startActivityForResult(intent, REQUEST_UPLOAD_COURSEWARE);
        } else {
            ToastUtil.showErrorToast(Util.getString(R.string.only_choose_mp3_format_courseware));
        }
    }
}
