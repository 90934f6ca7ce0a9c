/*
 * Plays one courseware item, passed as the "courseware" extra, in a video player sized 16:9 to the
 * screen width. The cover image loads as the player thumbnail. For mp3 files it also becomes the
 * background behind the video surface, since there is no picture. The title-bar right button opens
 * the edit screen, and an OK result from it closes this screen and passes OK back up. The
 * assign-homework button opens homework creation for non-mp3 courseware only, and playback is
 * released in onPause.
 */
package com.calsavex.children.activity.teacher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.view.JCHuhooVideoPlayer;
import com.obtazo.library.listener.AsyncImageListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.ToastUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * 老师端 - 点击我的课件，  查看课件播放信息
 */

public class CoursewarePlayActivity extends ChildrenBaseActivity {
    private ImageView btn_title_left;
    private TextView btn_title_right;
    private JCHuhooVideoPlayer mVideoPlayer;

    private TextView tv_assign_homework;

    private CourseWareModel courseWareModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needTitleBottomLine = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_courseware_play);
        courseWareModel = (CourseWareModel) getIntent().getSerializableExtra("courseware");

        // Without a model the screen closes at once. The return keeps the code below from
        // dereferencing null.
        if (courseWareModel == null) {
            setHasFinishAnimation(true);
            finish();
            return;
        }

        // init must run first because btn_title_right and mVideoPlayer are used just below.
        init();

        setBtnTitleRightText(Util.getString(R.string.edit));
        setTitle(courseWareModel.name);

        findViewById(R.id.titleLay).setBackgroundColor(Color.BLACK);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTextColor(Color.WHITE);
        btn_title_left = findViewById(R.id.btn_title_left);
        btn_title_left.setImageResource(R.drawable.btn_back);
        btn_title_right.setTextColor(getResources().getColor(R.color.color_4bcaf0));

        RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
        // Height uses integer math to keep a 16:9 ratio. For example, a width of 1080 gives 1080 *
        // 9 / 16 = 607.
        lay.height = DipUtil.getScreenWidth() * 9 / 16;
        mVideoPlayer.requestLayout();
        mVideoPlayer.setUp(courseWareModel.cwVideo, 0);

        // Audio has no frames to show, so the cover is also drawn behind the video surface, with
        // mp3_bg as the placeholder. Other files use only the thumbnail with the default image.
        if (Util.isMp3File(courseWareModel.cwVideo)) {
            AsyncImageManager.downloadAsync(mVideoPlayer.thumbImageView, courseWareModel.cwCover, R.drawable.mp3_bg,
                    new AsyncImageListener() {
                        @Override
                        public void onLoadBegin() {

                        }

                        @Override
                        public boolean onLoadFinish(ImageView imageView, Bitmap bitmap) {
                            // The background is set only for a real, non-empty bitmap and only
                            // while the activity is not finishing, because the load finishes
                            // asynchronously.
                            if (bitmap != null && !isFinishing()) {
                                if (bitmap.getWidth() > 0) {
                                    mVideoPlayer.textureViewContainer.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                }
                            }
                            return false;
                        }
                    });
        } else {
            AsyncImageManager.downloadAsync(mVideoPlayer.thumbImageView, courseWareModel.cwCover,
                    R.drawable.children_default);
        }

        mVideoPlayer.setNeedShowShareButton(false);
    }

    private void init() {
        btn_title_right = findViewById(R.id.btn_title_right);
        mVideoPlayer = findViewById(R.id.video_player);

        tv_assign_homework = findViewById(R.id.tv_assign_homework);
        tv_assign_homework.setOnClickListener(this);
    }

    @Override
    public void onBtnTitleRightClick(View v) {
        super.onBtnTitleRightClick(v);

        // 编辑课件
        Intent intent = new Intent(this, TeacherUploadCoursewareActivity.class);
        intent.putExtra("courseware", courseWareModel);
        intent.putExtra("type", TeacherUploadCoursewareActivity.CWType.modify);
        // Edit opens in modify mode with request code 11. onActivityResult does not check the
        // request code.
        startActivityForResult(intent, 11);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_assign_homework:
                // MP3 courseware cannot be assigned as homework, so a toast is shown instead of
                // opening the homework screen.
                if (Util.isMp3File(courseWareModel.cwVideo)) {
                    ToastUtil.showErrorToast(Util.getString(R.string.not_public_work_by_mp3));
                } else {
                    Intent intent = new Intent(v.getContext(), CreateStudentWorkActivity.class);
                    intent.putExtra("course_ware", courseWareModel);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 修改成功
        if (resultCode == RESULT_OK) {
            setHasFinishAnimation(true);
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the player handles Back itself, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Every player is released whenever the screen leaves the foreground, so playback does not
        // continue behind other screens.
        JCVideoPlayer.releaseAllVideos();
    }
}
