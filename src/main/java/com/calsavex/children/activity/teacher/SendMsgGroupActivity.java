/*
 * Lets a user send either a text message or one photo to a single classroom. On creation it
 * fetches the user's classroom list and preselects the first entry; tapping the class row opens
 * ClassRoomListDialogActivity, and its result replaces the shown name and mClassRoomId. Text goes
 * out straight from the send button. A picked photo is first uploaded by
 * WSChildClassUploadManager, and the first string returned to onGetUploadUrl is then sent, with
 * the size that onGetPhoto stored in mWidth and mHeight. Both paths end in sendMsgTask, which
 * refuses to send while no class id is set.
 */
package com.calsavex.children.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.manager.WSChildClassUploadManager;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.task.GetClassRoomListTask;
import com.calsavex.children.task.te.SendMessageTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.PhotoManager;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendMsgGroupActivity extends ChildrenBaseActivity implements PhotoManager.OnGetPhotoListener, WSChildClassUploadManager.onGetUploadUrlListener {

    private Button btn_send_msg;
    private AppCompatEditText et_input;
    private ImageView iv_open_album;
    private PhotoManager mPhotoManager;
    private TextView tv_selected_class_name;
    private RelativeLayout rl_select_class;
    private ImageView iv_open_camera;
    /**
     * Id of the target class. It stays empty until getDefaultClass gets a non-empty list or the
     * picker dialog returns one, and every send is blocked while it is empty.
     */
    private String mClassRoomId;
    /**
     * mHeight and mWidth hold the size of the last picked photo from onGetPhoto until the upload
     * callback, which receives no size of its own, passes them to sendMsgTask.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Created lazily on the first photo, with this activity as its upload-URL listener.
     */
    private WSChildClassUploadManager uploadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_msg_group_layout);

        setTitle(Util.getString(R.string.group_message));

        // Must exist before initListener, which registers this activity as its photo listener.
        mPhotoManager = new PhotoManager(this);
        initView();
        initListener();
        // Runs after initView because its callback writes to tv_selected_class_name.
        getDefaultClass();

    }

    /**
     * Does nothing when no user is logged in. A non-empty result selects the first class. An empty
     * list, a failure or a cancel leaves the selection unset, so pressing send keeps showing the
     * choose-class error until a class is picked by hand.
     */
    private void getDefaultClass() {
        if (Constants.getUser() == null)
            return;
        GetClassRoomListTask.GetClassRoomRequest request = new GetClassRoomListTask.GetClassRoomRequest(Constants.getUser().playerId);
        new GetClassRoomListTask(this, request, new OnTaskCompleteListener<ArrayList<ClassRoomModel>>() {
            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskComplete(ArrayList<ClassRoomModel> result) {
                if (result.size() > 0) {
                    ClassRoomModel classRoomModel = result.get(0);
                    tv_selected_class_name.setText(classRoomModel.className);
                    mClassRoomId = classRoomModel.uid;
                }
            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<ClassRoomModel> result) {

            }

            @Override
            public void onTaskFailed(String reason, int errorCode) {

            }
        }).start();

    }

    private void initView() {
        tv_selected_class_name = (TextView) findViewById(R.id.tv_selected_class_name);
        rl_select_class = (RelativeLayout) findViewById(R.id.rl_select_class);
        et_input = (AppCompatEditText) findViewById(R.id.et_input);
        btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
        iv_open_album = (ImageView) findViewById(R.id.iv_open_album);
        iv_open_camera = (ImageView) findViewById(R.id.iv_open_camera);
    }

    private void initListener() {
        btn_send_msg.setOnClickListener(this);
        iv_open_album.setOnClickListener(this);
        iv_open_camera.setOnClickListener(this);
        rl_select_class.setOnClickListener(this);
        mPhotoManager.setOnGetPhotoListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_open_album:
                mPhotoManager.selectPicture();
                break;
            // The camera icon makes the same selectPicture call as the album icon.
            case R.id.iv_open_camera:
                mPhotoManager.selectPicture();
                break;
            case R.id.btn_send_msg:
                /**
                 * Check if selected class
                 */
                if (TextUtils.isEmpty(mClassRoomId)) {
                    ToastUtil.showErrorToast(Util.getString(R.string.please_choose_classes));
                    return;
                }
                // Trimming makes whitespace-only input count as empty, so it is rejected.
                String et_input_string = et_input.getText().toString().trim();
                if (TextUtils.isEmpty(et_input_string)) {
                    ToastUtil.showErrorToast(Util.getString(R.string.please_input_message_content));
                    return;
                }
                // Text messages carry no image, so width and height are sent as 0.
                sendMsgTask(MessageType.TXT, et_input_string, 0, 0);
                break;
            case R.id.rl_select_class:
                Intent intent = new Intent(this, ClassRoomListDialogActivity.class);
                // Request code 122 must match the check in onActivityResult.
                startActivityForResult(intent, 122);
                break;
        }
    }

    /**
     * Repeats the class check because the photo path reaches here from onGetUploadUrl without
     * passing through onClick. The type travels as the text of its code, so PHOTO becomes "2".
     */
    private void sendMsgTask(final MessageType type, String content, int width, int height) {
        if (TextUtils.isEmpty(mClassRoomId)) {
            ToastUtil.showErrorToast(Util.getString(R.string.please_choose_classes));
            return;
        }
        SendMessageTask.SendMessageRequest request = new SendMessageTask.SendMessageRequest(mClassRoomId, content, type.mIndex + "", width, height);
        new SendMessageTask(this, request, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskComplete(Boolean result) {
                // Only a successful text send clears the input field, so text typed before sending
                // a photo stays in place.
                if (result) {
                    ToastUtil.showErrorToast(Util.getString(R.string.message_send_success));
                    if (type == MessageType.TXT) {
                        et_input.setText("");
                    }
                } else {
                    ToastUtil.showErrorToast(Util.getString(R.string.message_send_fail));

                }
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

            @Override
            public void onTaskFailed(String reason, int errorCode) {

            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled dialog keeps the earlier selection. Missing extras change nothing. An absent
        // "classId" sets mClassRoomId to null, which sending treats the same as no class.
        if (resultCode == RESULT_OK) {
            if (requestCode == 122) {
                Bundle extras = data.getExtras();
                if (extras == null) {
                    return;
                }
                String className = extras.getString("className");
                tv_selected_class_name.setText(className);
                mClassRoomId = extras.getString("classId");

            }

        }
    }

    @Override
    public void onGetPhoto(File file, int width, int height) {
        // A null or missing file ends the photo flow before any upload starts.
        if (file == null || !file.exists()) {
            return;
        }
        if (uploadManager == null) {
            uploadManager = new WSChildClassUploadManager(this);
        }
        ArrayList<String> mImagePaths = new ArrayList<>();
        mImagePaths.add(file.getPath());
        // Joins each path's extension with '#'. For the single path "/d/a.jpg" the loop gives
        // "#jpg", and the leading '#' is then cut to give "jpg". A path with no dot gives
        // lastIndexOf -1, so the whole path is used.
        String mImageType = "";
        for (int i = 0; i < mImagePaths.size(); i++) {
            String s = mImagePaths.get(i);
            mImageType += "#" + s.substring(s.lastIndexOf(".") + 1);
        }
        if (mImageType.length() > 1)
            mImageType = mImageType.substring(1);
        // Stored before the upload starts, because the size is needed again only when the upload
        // callback fires.
        mWidth = width;
        mHeight = height;
        uploadManager.uploadFile(mImagePaths, mImageType);

    }


    @Override
    public void onGetUploadUrl(List<String> list, String bucketName) {
        // Only the first returned string is sent. A null or empty list sends nothing.
        if (list != null && list.size() > 0) {
            sendMsgTask(MessageType.PHOTO, list.get(0), mWidth, mHeight);
        }
    }

    @Override
    public void onGetTokenFail() {

    }


    /**
     * mIndex is the numeric type code put into the send request: TXT is 1 and PHOTO is 2.
     */
    public static enum MessageType {
        TXT(1), PHOTO(2);

        public int mIndex;

        MessageType(int index) {
            this.mIndex = index;
        }
    }
}
