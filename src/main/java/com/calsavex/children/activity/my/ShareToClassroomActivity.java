/*
 * Lists the classrooms the current user has joined and shares one photo or video to the class they
 * pick. The file path, cover, type and duration come in through the intent extras below. onCreate
 * loads the class list with GetStudentJoinedClassTask and shows a placeholder view instead when
 * the list is empty. Picking a class asks for confirmation, then starts ShareFileToClassroomTask
 * and shows a progress dialog. Success or failure dismisses that dialog, and success also shows a
 * toast and finishes.
 */
package com.calsavex.children.activity.my;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.ShareToClassRoomAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.task.GetStudentJoinedClassTask;
import com.calsavex.children.task.GetStudentJoinedClassTask.GetStudentJoinedClassRequest;
import com.calsavex.children.task.classroom.ShareFileToClassroomTask;
import com.calsavex.children.task.classroom.ShareFileToClassroomTask.ShareFileToClassroomRequest;
import com.calsavex.children.view.BaseDialog;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.recycler.OverScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ShareToClassroomActivity extends ChildrenBaseActivity
        implements ShareToClassRoomAdapter.OnClassRoomClickListener,
        OnTaskCompleteListener<Boolean> {

    /**
     * Intent extra keys the caller uses to pass the file to share.
     */
    public static final String PARAM_VIDEO_PATH = "PARAM_VIDEO_PATH";
    public static final String PARAM_VIDEO_COVER = "PARAM_VIDEO_COVER";
    public static final String PARAM_TYPE = "PARAM_TYPE";
    public static final String PARAM_DURATION = "PARAM_DURATION";

    public static final String TAG = ShareToClassroomActivity.class.getSimpleName();
    private OverScrollRecyclerView mRecyclerView;
    private List<ClassRoomModel> models;
    private ShareToClassRoomAdapter mAdapter;

    private TextView mTvCancel;
    private View mIv;
    private String mVidPath;
    private String mVidCover;

    private int mDuration;
    /**
     * Type 1 reads as a photo in the confirmation text and any other value as a video; 2 is the
     * default both here and when the extra is missing.
     */
    private int mType = 2;

    ProgressDialog mProgressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_classroom);
        setTitle(Util.getString(R.string.share_to_class));
        mTvCancel = (TextView) findViewById(R.id.btn_title_right);
        mIv = findViewById(R.id.iv);
        mTvCancel.setOnClickListener(this);
        mTvCancel.setText(Util.getString(R.string.cancel));
        // The left title button is hidden, so the right-hand Cancel button is the way out.
        findViewById(R.id.btn_title_left).setVisibility(View.GONE);

        // One progress dialog is made here and reused for the share; finish dismisses it if it is
        // still showing.
        mProgressDlg = new ProgressDialog(this);

        mVidPath = getIntent().getStringExtra(PARAM_VIDEO_PATH);
        mVidCover = getIntent().getStringExtra(PARAM_VIDEO_COVER);
        mType = getIntent().getIntExtra(PARAM_TYPE, 2);
        mDuration = getIntent().getIntExtra(PARAM_DURATION, 0);

        mRecyclerView = (OverScrollRecyclerView) findViewById(R.id.recyclerView);
        // The adapter holds this same list, so appending to it and notifying the adapter refreshes
        // the rows.
        models = new ArrayList<ClassRoomModel>();
        mAdapter = new ShareToClassRoomAdapter(models, this);
        mRecyclerView.getRecyclerView().setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                this);
        mRecyclerView.getRecyclerView().setLayoutManager(linearLayoutManager);

        Log.e(TAG, "onCreate: orizental: " + linearLayoutManager.getOrientation() + "   " + LinearLayoutManager.HORIZONTAL);

        // Vertical list with the divide_line drawable between rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                mRecyclerView.getRecyclerView().getContext(),
                LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(
                R.drawable.divide_line));
        mRecyclerView.getRecyclerView().addItemDecoration(itemDecoration);
        requestClassData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTvCancel) {
            finish();
        }
    }


    public void requestClassData() {
        GetStudentJoinedClassRequest request = new GetStudentJoinedClassRequest(
                Constants.getUser().playerId);
        GetStudentJoinedClassTask task = new GetStudentJoinedClassTask(this,
                request,
                new OnTaskCompleteListener<ArrayList<ClassRoomModel>>() {

                    @Override
                    public void onTaskCancel() {

                    }

                    @Override
                    public void onTaskComplete(
                            final ArrayList<ClassRoomModel> result) {
                        // Results that arrive after the activity has begun finishing are dropped,
                        // so no views are touched.
                        if (isFinishing()) {
                            return;
                        }
                        // A null or empty list shows the placeholder view and hides the list.
                        if (result == null || result.size() == 0) {
                            mIv.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            return;
                        }
                        // The rows are appended and the adapter notified on the UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mIv.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                models.addAll(result);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onTaskFailed(String errmsg, int errorCode) {

                    }

                    @Override
                    public void onTaskLoadMoreComplete(
                            ArrayList<ClassRoomModel> result) {
                    }
                });
        task.needToast = true;
        task.needRestart = true;
        task.start();
    }

    @Override
    public void onClassroomClick(final ClassRoomModel info) {
        // The message names the media type and the class; the Share button starts the upload, and
        // Cancel only closes the dialog.
        BaseDialog.getDialog(this, null,
                Util.getString(R.string.is_choose) + (mType == 1 ? Util.getString(R.string.photo) : Util.getString(R.string.video)) + "\n"
                        + Util.getString(R.string.share_to) + " " + info.className + " ?",
                Util.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, Util.getString(R.string.share),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the player id, the class uid, and the type and duration as
                        // strings, along with the file path and cover.
                        ShareFileToClassroomRequest request = new ShareFileToClassroomRequest(
                                Constants.getUser().playerId, info.uid, mType + "", mVidPath, mVidCover, mDuration + "");
                        ShareFileToClassroomTask task = new ShareFileToClassroomTask(
                                getActivity(), request,
                                ShareToClassroomActivity.this);
                        mProgressDlg.show();
                        task.start();
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onTaskComplete(Boolean result) {
        // On success: toast, dismiss the progress dialog, and close the screen.
        ToastUtil.showOkToast(Util.getString(R.string.share_to_success));
        mProgressDlg.dismiss();
        finish();
    }

    @Override
    public void onTaskLoadMoreComplete(Boolean result) {

    }

    @Override
    public void onTaskCancel() {

    }

    @Override
    public void onTaskFailed(String message, int errorCode) {
        // On failure only the progress dialog closes, so the user can pick a class again.
        mProgressDlg.dismiss();
    }

    @Override
    public void finish() {
        // The dialog is dismissed first so it is not left attached to a window that is going away.
        if (mProgressDlg.isShowing())
            mProgressDlg.dismiss();
        super.finish();
    }

}
