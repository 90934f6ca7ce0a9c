/*
 * Lets the user edit a photo collection whose id comes in the launching intent: it loads the
 * existing photos into a three-column grid, appends pictures the user picks, and on save uploads
 * any new files before sending one save request. That request carries the collection id, the
 * adapter's deleted ids and the uploaded urls. Picked files are tracked twice, as models in the
 * adapter for display and as paths in localImages for upload, so the two lists grow together. Each
 * save path ends by returning the current photo count to the caller.
 */
package com.calsavex.children.activity.h5list;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.WSUploadController;
import com.calsavex.children.adapter.H5PhotoListRecyclerAdapter;
import com.calsavex.children.decoration.GridSpacingItemDecoration;
import com.calsavex.children.model.PhotoListModel;
import com.calsavex.children.task.h5list.GetCampusTask;
import com.calsavex.children.task.h5list.SaveCampusTask;
import com.calsavex.children.view.BaseDialog;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.PhotoManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.recycler.OverScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * description：添加/修改相册
 */
public class AddEditPhotoBoardActivity extends ChildrenBaseActivity implements H5PhotoListRecyclerAdapter.addPhotoListener, PhotoManager.OnGetPhotoListener, WSUploadController.onGetUploadUrlListener {
    /**
     * Intent extra key for the collection id; an empty or absent value makes the screen finish
     * itself.
     */
    public static final String COLLECTION_ID = "collectionId";
    /**
     * Paths of pictures picked on this screen and not yet uploaded; this is what the upload
     * controller receives, and its size decides whether saving needs an upload first.
     */
    public ArrayList<String> localImages;
    private OverScrollRecyclerView recyclerView;
    private H5PhotoListRecyclerAdapter recyclerAdapter;

    /**
     * 相册id
     */
    private String mCollectionId;

    /**
     * Created on the first save that has files to upload, then reused, including by the retry
     * dialog.
     */
    private WSUploadController mUploadController;

    private PhotoManager mPhotoManager;

    /**
     * 每行个数
     */
    public static final int SPACE_COUNT = 3;
    /**
     * 间距
     */
    public static final int SPACE = DipUtil.getIntDip(5);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_photo_layout);
        recyclerView = (OverScrollRecyclerView) findViewById(R.id.refresh_recycler);
        setTitle(Util.getString(R.string.class_style));
        // Intent handling and grid setup run through onNewIntent, so it must follow the
        // findViewById above and precede startTask, which needs the id and the adapter.
        onNewIntent(getIntent());
        setBtnTitleRightText(Util.getString(R.string.save));
        startTask();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mCollectionId = getIntent().getStringExtra(COLLECTION_ID);
        if (TextUtils.isEmpty(mCollectionId)){
            setHasFinishAnimation(true);
            finish();
        }
        // Each call starts a fresh list and adapter, so picks made before are dropped from both
        // the grid and the upload list.
        localImages = new ArrayList<>();
        recyclerAdapter = new H5PhotoListRecyclerAdapter(localImages);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(SPACE_COUNT, SPACE, true, 0);
        recyclerView.getRecyclerView().addItemDecoration(itemDecoration);
        GridLayoutManager layoutManager = new GridLayoutManager(this, SPACE_COUNT);
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
        recyclerView.getRecyclerView().setAdapter(recyclerAdapter);
        recyclerAdapter.setPhotoListener(this);
        mPhotoManager = new PhotoManager(this);
        mPhotoManager.setOnGetPhotoListener(this);
    }

    @Override
    public void onBtnTitleRightClick(View btn) {
        super.onBtnTitleRightClick(btn);
        // Three save paths: new files go through upload and then save, deletions alone go straight
        // to save, and no change just finishes.
        if (localImages.size() > 0){
            if (mUploadController == null){
                mUploadController = new WSUploadController(this);
                mUploadController.setUploadListener(this);
            }
            // Success comes back through onGetUploadUrl, which saves; failures reach onUploadFail.
            mUploadController.uploadFile(localImages);
        }else if (recyclerAdapter.deleteIds.size() > 0){
            // A null url list becomes an empty string in ListToString, so only the deleted ids are
            // sent.
            saveTask(null);
        }else{
            setResult();
        }

    }


    /**
     * 获取数据
     */
    private void startTask() {
        // The loaded list replaces the adapter's contents; the failure and cancel callbacks do
        // nothing, so the grid stays as it was.
        GetCampusTask.GetCampusRequest request = new GetCampusTask.GetCampusRequest(mCollectionId);
        GetCampusTask task = new GetCampusTask(this, request, new OnTaskCompleteListener<ArrayList<PhotoListModel>>() {
            @Override
            public void onTaskComplete(ArrayList<PhotoListModel> list) {
                recyclerAdapter.setList(list);
            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<PhotoListModel> photoListModels) {

            }

            @Override
            public void onTaskFailed(String desc, int errorCode) {

            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.start();

    }

    /**
     * 添加
     */
    private void saveTask(List<String> urls) {
        // Both id lists are flattened into comma-separated strings.
        SaveCampusTask.SaveCampusRequest request = new SaveCampusTask.SaveCampusRequest(mCollectionId, ListToString(recyclerAdapter.deleteIds), ListToString(urls));
        SaveCampusTask task = new SaveCampusTask(this, request, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean aBoolean) {
                // Only a successful save finishes the screen; the empty failure handlers leave it
                // open.
                setResult();
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean aBoolean) {

            }

            @Override
            public void onTaskFailed(String desc, int errorCode) {

            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.start();

    }

    /**
     * Puts the adapter's current item count under the "size" extra, sets RESULT_OK and finishes
     * with the exit animation.
     */
    public void setResult() {
        Intent mIntent = new Intent();
        mIntent.putExtra("size", recyclerAdapter.getList().size());
        setResult(RESULT_OK, mIntent);
        setHasFinishAnimation(true);
        finish();
    }

    /**
     * Joins with commas and drops the trailing one: ["a","b","c"] gives "a,b,c", ["a"] gives "a",
     * and null or empty gives "". The deleteCharAt is reached only when at least one comma was
     * added.
     */
    public String ListToString(List<String> list) {
        if (list != null && list.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
        return "";
    }

    @Override
    public void onAddPhotoClickListener() {
        // Picked files arrive one at a time in onGetPhoto.
        mPhotoManager.selectPicture();
    }

    /**
     * 返回本地图片
     *
     * @param file   图片文件
     * @param index  第几张图
     * @param amount 當前選多少張
     */
    @Override
    public void onGetPhoto(File file, int index, int amount) {
        PhotoListModel photoListModel = new PhotoListModel();
        photoListModel.localPath = file;
        // Added to the adapter and to localImages together so display and upload stay in step.
        recyclerAdapter.add(photoListModel);
        localImages.add(file.getPath());
    }

    /**
     * 批量上传成功
     *
     * @param url 上传后的地址
     */
    @Override
    public void onGetUploadUrl(List<String> url, String type) {
        saveTask(url);
    }

    /**
     * 获取密钥失败
     */
    @Override
    public void onGetTokenFail() {
        // A token failure is handled the same way as a failed upload.
        onUploadFail();
    }

    /**
     * 上传文件失败
     */
    @Override
    public void onUploadFail() {
        showFailedDialog();
    }

    public void showFailedDialog() {
        BaseDialog.getDialog(this, Util.getString(R.string.upload_fail), Util.getString(R.string.is_restart_uplaod)
                , Util.getString(R.string.cancel), null, Util.getString(R.string.restart_upload),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry sends the whole localImages list again from the start; the
                        // controller already exists because this dialog is only shown after an
                        // upload began.
                        mUploadController.uploadFile(localImages);
                    }
                }).show();
    }
}
