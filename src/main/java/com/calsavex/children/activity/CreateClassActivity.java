/*
 * Walks the user through creating a class as a chain of stage fragments, each giving the next and
 * previous stage through CreateClassInterface. Stages keep their answers under shared preference
 * keys. On the final stage the next button reads those keys and sends them in a create request,
 * and onDestroy blanks the keys again. Cover pictures are picked through PhotoManager and uploaded
 * through WSUploadController, and the returned URL goes to whichever stage is showing.
 */
package com.calsavex.children.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsavex.children.Fragment.CreateClassInterface;
import com.calsavex.children.Fragment.CreateClassStage1Fragment;
import com.calsavex.children.Fragment.CreateClassStage3Fragment;
import com.calsavex.children.Fragment.TeacherFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.WSUploadController;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.task.CreateClassRoomTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.PhotoManager;
import com.obtazo.library.util.PreferencesUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建班级的activity
 */
public class CreateClassActivity extends ChildrenBaseActivity implements  PhotoManager.OnGetPhotoListener , WSUploadController.onGetUploadUrlListener {

    public static final String TAG = CreateClassActivity.class.getSimpleName();

    private View mBackButton;

    private TextView mTvTitle;

    private Button mBtNext;

    /**
     * The stage now shown; navigation and upload results go through it, cast to
     * CreateClassInterface, so every stage fragment must implement that interface.
     */
    private Fragment mFragment;

    private CreateClassStage1Fragment fragment1;

    private FrameLayout mFrameLayout;

    private PhotoManager photoManager;


    /**
     * Last picked photo, kept only once its file is known to exist.
     */
    private File file;
    /**
     * Created on the first photo and reused for later uploads.
     */
    private WSUploadController wsUpload;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_create_class);
        photoManager = new PhotoManager(this);
        photoManager.setOnGetPhotoListener(this);
        photoManager.isNeedCut = true;
        mTvTitle = (TextView) findViewById(R.id.txtTitle);
        fragment1 = new CreateClassStage1Fragment();
        mFragment = fragment1;
        mFrameLayout = (FrameLayout)findViewById(R.id.fl);
        mBackButton = findViewById(R.id.btn_title_left);
        mBtNext = (Button) findViewById(R.id.bt_next);
        Util.setTypeFace(mBtNext);
        // Next starts disabled and is disabled again on each stage change; in this class only the
        // task's failure and cancel paths turn it back on, so enabling it for a stage goes through
        // setNextButtonClickable.
        setNextButtonClickable(false);
        mBtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the final stage the button submits instead of advancing.
                if(mFragment instanceof CreateClassStage3Fragment){
                    String cover = PreferencesUtil.readString("CREATECLASSINTERFACE_COVER");
                    String schoolName = PreferencesUtil.readString("CREATECLASSINTERFACE_SCHOOL_NAME");
                    String schoolUid = PreferencesUtil.readString("CREATECLASSINTERFACE_SCHOOL_BRANCH");
                    String teacherName = PreferencesUtil.readString("CREATECLASSINTERFACE_TEACHER");
                    PreferencesUtil.readString("CREATECLASSINTERFACE_GRADE");
                    String className = PreferencesUtil.readString("CREATECLASSINTERFACE_CLASS_NAME");
                    String requestId = PreferencesUtil.readString("CREATECLASSINTERFACE_REUQEST_ID");
                    String classType = PreferencesUtil.readString("CREATECLASSINTERFACE_CLASS_TYPE");
                    // Disabled while the request is in flight, so repeated taps cannot send it
                    // twice; failure or cancel re-enables it.
                    mBtNext.setEnabled(false);
                    CreateClassRoomTask.CreateClassRoomRequest createClassRoomRequest = new CreateClassRoomTask.CreateClassRoomRequest(Constants.getUser().playerId, className, cover, schoolName, schoolUid, teacherName, classType, "1", "", requestId);
                    CreateClassRoomTask createClassRoomTask = new CreateClassRoomTask(getActivity(), createClassRoomRequest, new OnTaskCompleteListener<ClassRoomModel>() {
                        @Override
                        public void onTaskComplete(ClassRoomModel model) {
                            // Listeners for class changes get the new uid through a local
                            // broadcast before the success screen opens.
                            Intent intent = new Intent(TeacherFragment.Action_ClassRoomChange);
                            intent.putExtra("hasChange", true);
                            intent.putExtra("uid", model.uid);
                            LocalBroadcastManager.getInstance(CreateClassActivity.this).sendBroadcast(intent);
                            Intent intent1 = new Intent(CreateClassActivity.this, ClassCreateSuccessActivity.class);
                            intent1.putExtra("param_class_id", "" + model.classNo);
                            intent1.putExtra("uid", model.uid);
                            intent1.putExtra("cover", model.frontCover);
                            startActivity(intent1);
                            // finish runs after the success screen is started, so back from there
                            // does not return to the wizard.
                            setResult(ClassesListActivity.REFRESH);
                            finish();
                        }

                        @Override
                        public void onTaskLoadMoreComplete(ClassRoomModel model) {

                        }

                        @Override
                        public void onTaskFailed(String msg, int code) {
                            ToastUtil.showErrorToast(msg);
                            mBtNext.setEnabled(true);
                        }

                        @Override
                        public void onTaskCancel() {
                            mBtNext.setEnabled(true);
                        }
                    });
                    createClassRoomTask.start();
                }else {
                    // Any other stage asks the current fragment for its successor, updates the
                    // button label and swaps that fragment into the container.
                    setNextButtonClickable(false);
                    Fragment fragment = ((CreateClassInterface)mFragment).nextStage();
                    mFragment = fragment;
                    setNextButtonText();
                    getFragmentManager().beginTransaction().replace(R.id.fl, fragment).commit();
                }
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mTvTitle.setText(Util.getString(R.string.create_classes));
        // The first stage is added here; later stages replace it in the same container.
        getFragmentManager().beginTransaction().add(R.id.fl,fragment1).commit();
    }

    private void setNextButtonText() {
        if(mFragment instanceof CreateClassStage3Fragment){
            mBtNext.setText(Util.getString(R.string.create_now));
        }else {
            mBtNext.setText(Util.getString(R.string.next));
        }
    }

    /**
     * Shared by the title back button and the system back key; when the current stage returns no
     * previous stage, the activity finishes.
     */
    private void back(){
        setNextButtonClickable(false);
        Fragment fragment = ((CreateClassInterface)mFragment).previousStage();
        if(fragment != null){
            mFragment = fragment;
            setNextButtonText();
            getFragmentManager().beginTransaction().replace(R.id.fl, fragment).commit();
        }else {
            finish();
        }
    }

    @Override
    public void onGetPhoto(File photoFile, int orientation, int degree) {
        if(photoFile != null && photoFile.exists()){
            file = photoFile;
            if(wsUpload == null){
                wsUpload = new WSUploadController(CreateClassActivity.this);
                wsUpload.setUploadListener(this);
            }
            ArrayList<String> filePaths = new ArrayList<>();
            filePaths.add(file.getPath());
            wsUpload.uploadFile(filePaths);
        }
    }

    @Override
    public void onGetUploadUrl(List<String> url,String type) {
        Log.e(TAG, "onGetUploadUrl: " + url );
        if(url != null && url.size() > 0){
            String imageUrl = url.get(0);
            ((CreateClassInterface)mFragment).onGetUploadImageUrl(imageUrl, type);
        }

    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onGetTokenFail() {
        ToastUtil.showErrorToast(Util.getString(R.string.upload_picture_fail));
    }

    @Override
    public void onUploadFail() {
        onGetTokenFail();
    }

    public void showSelectImage(View v){
        photoManager.selectPicture();
    }

    public void setNextButtonClickable(boolean isClickable){
        // Sets both enabled and clickable, so the button is both inactive and ignores taps.
        mBtNext.setEnabled(isClickable);
        mBtNext.setClickable(isClickable);
    }

    @Override
    protected void onDestroy() {
        // Blanks every stage key before super.onDestroy, so a later run of the wizard does not
        // read this session's answers.
        PreferencesUtil.writeString("CREATECLASSINTERFACE_COVER","");
        PreferencesUtil.writeString("CREATECLASSINTERFACE_TEACHER","");
        PreferencesUtil.writeString("CREATECLASSINTERFACE_SCHOOL_NAME","");
        PreferencesUtil.writeString("CREATECLASSINTERFACE_SCHOOL_BRANCH","");
        PreferencesUtil.writeString("CREATECLASSINTERFACE_CLASS_NAME","");
        PreferencesUtil.writeString("CREATECLASSINTERFACE_GRADE","");
        PreferencesUtil.writeString("CREATECLASSINTERFACE_SCHOOL_UID","");
        PreferencesUtil.writeString("CREATECLASSINTERFACE_CLASS_TYPE","");
        PreferencesUtil.writeString("CREATECLASSINTERFACE_REUQEST_ID","");
        super.onDestroy();
    }
}
