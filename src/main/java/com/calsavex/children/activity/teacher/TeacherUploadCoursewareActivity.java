/*
 * Lets a teacher create a courseware entry from a local video or MP3, publish a video that is
 * already online, or edit or delete an existing courseware, depending on the CWType passed in the
 * launching intent together with a CourseWareModel. onCreate sets up the screen for the chosen
 * mode, then setVideoData fills the player and cover either from the local file's metadata or from
 * remote URLs. The name, category, cover picture, video and audio chosen on child screens and
 * pickers are written into the shared mCourseWareModel. Tapping start validates the model and
 * hands it to WSUploadCoursewareController, whose callbacks drive the status view and, when the
 * upload finishes, send the create or update request. isUploading stops a second upload from
 * starting while one is running.
 */
package com.calsavex.children.activity.teacher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinanetcenter.wcs.android.http.AsyncHttpClient;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.InputTextActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.manager.AudioSelectManager;
import com.calsavex.children.manager.SelectedVideoManager;
import com.calsavex.children.model.courseware.Category2Model;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.task.courseware.CreateCoursewareTask;
import com.calsavex.children.task.courseware.DeleteCoursewareTask;
import com.calsavex.children.task.courseware.UpdateCoursewareTask;
import com.calsavex.children.utils.WSUploadCoursewareController;
import com.calsavex.children.utils.WSUploadExerciseController;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.children.view.JCHuhooVideoPlayer;
import com.calsavex.children.view.UploadStatusView;
import com.calsavex.funmily.model.TokenModel;
import com.obtazo.library.listener.AsyncImageListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.manager.PhotoManager;
import com.obtazo.library.manager.VideoManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.ToastUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 老师上传课程界面
 */
public class TeacherUploadCoursewareActivity extends ChildrenBaseActivity implements
		PhotoManager.OnGetPhotoListener,
		VideoManager.OnGetVideoListener, WSUploadExerciseController.onGetUploadUrlListener, AudioSelectManager.OnGetAudioListener {
	/**
	 * Intent extra key for the CourseWareModel; onCreate finishes at once when it is missing.
	 */
	public static final String COURSE_WARE="courseware";
	/**
	 * Intent extra key for the CWType; it is also read back from results with request code 66.
	 */
	public static final String TYPE = "type";

	/**
	 * 这个activity的用途：
	 * upload：用于上传新的课程
	 * modify：用于编辑原有的课程
	 * selectedVideoUpload：特殊用途，当老师在问答模块选择视频上传一问一答的时候使用
	 *
	 */
	public enum CWType{
		/**
		 * upload and selectedVideoUpload share the same validation and end in a create request,
		 * while modify ends in an update or delete request.
		 */
		upload,modify, selectedVideoUpload
	}

	private ImageView iv_cover;// 封面
	private TextView btn_title_right;
	private JCHuhooVideoPlayer videoPlayer;
	private TextView tv_first_frame;//第一帧
	private TextView tv_upload_cover;//上传封面
	private RelativeLayout layout_upload_cover;// 上传封面
	private LinearLayout layout_cover;//第一帧
	private RelativeLayout rl_courseware_name;//课件名称 
	private RelativeLayout rl_coursware_category;//课件分类
	private TextView tv_upload_again;
	private TextView tv_courseware_name;//课件名称
	private TextView tv_category_name;//课件分类
	
	private TextView tv_start_upload;//开始上传或者删除按钮
	private ImageView iv_category_arrow;//箭头
	private UploadStatusView uploadStatusView;

	private PhotoManager mPhotoManager;
	private VideoManager mVideoManager;

	/**
	 * Both categories are set only from the request 114 result, and both must be non-null before
	 * an upload can start.
	 */
	private Category2Model mFirstCategory;
	private Category2Model mSecondCategory;
	private CourseWareModel mCourseWareModel;//课件的data model

	/**
	 * Becomes true when an upload starts and false on failure or finish; the start and save
	 * buttons refuse to act while it is true.
	 */
	private boolean isUploading=false;//是否上传
	/**
	 * 16:9 height for the screen width, computed in init; it sizes the player, the thumbnails and
	 * the crop height.
	 */
	private int mHeight;
	/**
	 * Overwritten in onCreate from the intent, and again by a request 66 result.
	 */
	private CWType type=CWType.upload;//当前activity的用途

	private WSUploadCoursewareController wsUploadCoursewareController;
	/**
	 * Duration in seconds, taken from the metadata milliseconds, for example 125430 becomes 125;
	 * it is set only in upload mode and sent with the create request.
	 */
	private int mVideoDuration;
	private AudioSelectManager audioSelectManager;
	/**
	 * When true, the start-upload check does not require a cover.
	 */
	private  boolean isMp3File;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_teacher_upload_coursware_activity);
		mCourseWareModel = (CourseWareModel)getIntent().getSerializableExtra(COURSE_WARE);
		// Without a model there is nothing to show or upload, so the screen closes before any view
		// is touched.
		if (mCourseWareModel == null) {
			setHasFinishAnimation(true);
			finish();
			return;
		}
		// init and initListener must run before the switch below, because the switch changes views
		// and listeners they set up.
		init();
		initListener();
		type = (CWType) getIntent().getSerializableExtra(TYPE);
		switch (type) {
			case upload:
				setTitle(Util.getString(R.string.upload_courseware));
				btn_title_right.setVisibility(View.GONE);
				break;
			// In modify mode the start button becomes delete and the title button becomes save.
			// The category is fixed: the arrow is hidden and the click listener removed, so the
			// category keeps the model's existing ids.
			case modify:
				setTitle(Util.getString(R.string.edit_courseware));
				btn_title_right.setText(Util.getString(R.string.save));
				tv_start_upload.setText(Util.getString(R.string.delete));
				tv_upload_again.setVisibility(View.GONE);
				layout_cover.setVisibility(View.GONE);
				layout_upload_cover.setVisibility(View.VISIBLE);

				iv_category_arrow.setVisibility(View.GONE);
				rl_coursware_category.setOnClickListener(null);
				break;
			case selectedVideoUpload:
				setTitle(Util.getString(R.string.upload_courseware));
				btn_title_right.setVisibility(View.GONE);
				break;
		}

		// Pictures are cropped at a 16:9 ratio; the 960x540 size set here is replaced at 157 by
		// the screen width and mHeight.
		mPhotoManager = new PhotoManager(this);
		mPhotoManager.isNeedCut = true;
		mPhotoManager.CUT_SIZE_WIDTH = 960;
		mPhotoManager.CUT_SIZE_HEIGHT = 540;
		mPhotoManager.ratioWidth = 16;
		mPhotoManager.ratioHeight = 9;
		mPhotoManager.setOnGetPhotoListener(this);
		mVideoManager = new VideoManager(this);
		mVideoManager.setOnGetVideoListener(this);
		audioSelectManager = new AudioSelectManager(this);
		audioSelectManager.setOnGetAudioListener(this);
		mPhotoManager.CUT_SIZE_WIDTH = DipUtil.getScreenWidth();
		mPhotoManager.CUT_SIZE_HEIGHT = mHeight;
		// Runs last because it needs both type and mHeight.
		setVideoData();
	}

	private void init() {
		btn_title_right=(TextView) findViewById(R.id.btn_title_right);
		btn_title_right.setTextColor(getResources().getColor(R.color.color_4bcaf0));
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		videoPlayer = (JCHuhooVideoPlayer) findViewById(R.id.video_player);
		ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layoutParams;
		// Integer division truncates, so a 1080 px wide screen gives 1080*9/16 = 607.
		mHeight = DipUtil.getScreenWidth() * 9 / 16;
		layoutParams1.height = mHeight;
		videoPlayer.requestLayout();
		videoPlayer.setNeedShowShareButton(false);
		iv_category_arrow = (ImageView) findViewById(R.id.iv_category_arrow);
		tv_first_frame = (TextView) findViewById(R.id.tv_first_frame);
		tv_upload_again = (TextView) findViewById(R.id.tv_upload_again);
		tv_upload_cover = (TextView) findViewById(R.id.tv_upload_cover);
		tv_courseware_name = (TextView) findViewById(R.id.tv_courseware_name);
		tv_category_name = (TextView) findViewById(R.id.tv_category_name);
		tv_start_upload = (TextView) findViewById(R.id.tv_start_upload);
		layout_upload_cover = (RelativeLayout) findViewById(R.id.layout_upload_cover);
		layout_cover = (LinearLayout) findViewById(R.id.layout_cover);
		rl_courseware_name = (RelativeLayout) findViewById(R.id.rl_courseware_name);
		rl_coursware_category = (RelativeLayout) findViewById(R.id.rl_coursware_category);
		uploadStatusView= (UploadStatusView) findViewById(R.id.upload_status_view);
		
		// The first-frame cover option starts out selected.
		tv_first_frame.setSelected(true);
		// Created here so initListener can register this activity for its upload callbacks.
		wsUploadCoursewareController = new WSUploadCoursewareController(this);
	}
	
	private void initListener(){
		tv_first_frame.setOnClickListener(this);
		tv_upload_again.setOnClickListener(this);
		tv_upload_cover.setOnClickListener(this);
		tv_start_upload.setOnClickListener(this);
		layout_upload_cover.setOnClickListener(this);
		rl_courseware_name.setOnClickListener(this);
		rl_coursware_category.setOnClickListener(this);
		// This activity receives the token, progress, failure and finish callbacks that move the
		// upload along.
		wsUploadCoursewareController.setUploadListener(this);
	}

	/**
	 * 显示视频的数据：
	 * upload：老师选择视频或mp3上传，需要从本地取数据
	 * selectedVideoUpload：视频已在网络上，从网络取封面
	 * 其他（modify）：修改课件，需要从网络取数据
	 */
	private void setVideoData() {
		// Upload mode works on a local file, so the duration and cover come from the file itself.
		if (type == CWType.upload) {
			videoPlayer.setUp(mCourseWareModel.videoPath, 0);
			Bitmap bitmap = null;
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(mCourseWareModel.videoPath);
				if(Util.isMp3File(mCourseWareModel.videoPath)){
					isMp3File=true;
				}
				// If the duration metadata is missing, parsing throws, and the catch below falls
				// through to the thumbnail fallback.
				mVideoDuration = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
				Log.i("teacherupload", "" + mVideoDuration);
				// Embedded art, such as MP3 album art, is preferred. It is scaled and cropped to
				// screen width by mHeight and saved as the cover.
				byte[] bites = retriever.getEmbeddedPicture();
				if (bites != null) {
					bitmap = BitmapFactory.decodeByteArray(bites, 0, bites.length);
					if (bitmap != null)
						saveEmbedPicture(ThumbnailUtils.extractThumbnail(bitmap, DipUtil.getScreenWidth(), mHeight));

				} else if (isMp3File) { // 默认图
					videoPlayer.thumbImageView.setImageResource(R.drawable.mp3_bg);
					iv_cover.setImageResource(R.drawable.mp3_bg);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The retriever is released whether reading succeeds or throws.
				try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
			}
			// Fallback: grab a frame from the video when no embedded picture could be decoded.
			if (bitmap == null) {// 再用ThumbnailUtils取一次
				bitmap = ThumbnailUtils.createVideoThumbnail(
								mCourseWareModel.videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
				if (bitmap != null)
					saveEmbedPicture(ThumbnailUtils.extractThumbnail(bitmap, DipUtil.getScreenWidth(), mHeight));

			}
		} else if (type  == CWType.selectedVideoUpload) {
			videoPlayer.setUp(mCourseWareModel.videoPath, 0);
			AsyncImageManager.downloadAsync(iv_cover, mCourseWareModel.videoCover, R.drawable.children_default);
			AsyncImageManager.downloadAsync(videoPlayer.thumbImageView, mCourseWareModel.videoCover, R.drawable.children_default);
		} else {
			videoPlayer.setUp(mCourseWareModel.cwVideo, 0);
			if (Util.isMp3File(mCourseWareModel.cwVideo)) {
				AsyncImageManager.downloadAsync(videoPlayer.thumbImageView, mCourseWareModel.cwCover, R.drawable.mp3_bg);
				AsyncImageManager.downloadAsync(iv_cover, mCourseWareModel.cwCover, R.drawable.mp3_bg,
						new AsyncImageListener() {
							@Override
							public void onLoadBegin() {

							}

							@Override
							public boolean onLoadFinish(ImageView view, Bitmap bitmap) {
								// For an MP3 the loaded cover is also used as the player
								// background, and only once the image loads and the screen is
								// still alive. Returning false leaves the normal image handling in
								// place.
								if (bitmap != null && !isFinishing() && bitmap.getWidth() > 0) {
									videoPlayer.textureViewContainer.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}
								return false;
							}
						});
			} else {
				AsyncImageManager.downloadAsync(videoPlayer.thumbImageView, mCourseWareModel.cwCover, R.drawable.children_default);
				AsyncImageManager.downloadAsync(iv_cover, mCourseWareModel.cwCover, R.drawable.children_default);
			}
			// The name and category come from the existing model, because nothing has been picked
			// locally.
			tv_courseware_name.setText(mCourseWareModel.name);
			tv_category_name.setText(mCourseWareModel.parentCategoryName + " " + mCourseWareModel.categoryName);
		}
	}

	/**
	 * 保存视频封面
	 * @param bmp
	 */
	private void saveEmbedPicture(Bitmap bmp){
		// Writes the bitmap as a quality-100 JPEG to getCoverPath and records that path as the
		// cover.
		if (bmp == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			File myCaptureFile = new File(getCoverPath());
			fos = new FileOutputStream(myCaptureFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// Set only after the stream opens. If the file cannot be created, videoCover stays
			// unchanged but the bitmap is still displayed below.
			mCourseWareModel.videoCover = myCaptureFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		videoPlayer.thumbImageView.setImageBitmap(bmp);
		iv_cover.setImageBitmap(bmp);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Switches between the first-frame cover and a custom cover. Hiding the picker does not
		// clear a custom cover that was already chosen.
		case R.id.tv_first_frame:
			tv_upload_cover.setSelected(false);
			tv_first_frame.setSelected(true);
			layout_upload_cover.setVisibility(View.GONE);
			break;
		case R.id.tv_upload_cover:
			tv_upload_cover.setSelected(true);
			tv_first_frame.setSelected(false);
			layout_upload_cover.setVisibility(View.VISIBLE);
			break;
		case R.id.layout_upload_cover:
			mPhotoManager.selectPicture();
			break;
		case R.id.rl_courseware_name:
			// Opens a text editor limited to 20 characters, prefilled with the current name; the
			// result returns as request 113.
			Intent intent=new Intent(this,InputTextActivity.class);
			intent.putExtra("title", Util.getString(R.string.name_of_the_courseware));
			intent.putExtra("minLines", 1);
			intent.putExtra("maxLength", 20);
			intent.putExtra("text", tv_courseware_name.getText().toString());
			intent.putExtra("desc", Util.getString(R.string.more_20_str));
			startActivityForResult(intent, 113);
			break;
		case R.id.rl_coursware_category://分类
			// The category picker returns its choice as request 114.
			Intent intent2=new Intent(this,CwCategorySelecteDialogActivity.class);
			startActivityForResult(intent2, 114);
			break;
		case R.id.tv_start_upload://开始上传
			
			// Checks run in this order: video path, cover (skipped for MP3), trimmed name, both
			// categories, then no upload already running. Each failure shows a toast and returns.
			if (type == CWType.upload|| type  == CWType.selectedVideoUpload) {
				if (mCourseWareModel.videoPath == null) {
					ToastUtil.showErrorToast(Util.getString(R.string.not_empty_courseware));
					return;
				}
				if(!isMp3File&&mCourseWareModel.videoCover == null){
					ToastUtil.showErrorToast(Util.getString(R.string.not_empty_courseware_cover));
					return;
				}
				if (tv_courseware_name.getText().toString().trim().length() == 0) {
					ToastUtil.showErrorToast(Util.getString(R.string.not_empty_courseware_name));
					return;
				}
				if (mFirstCategory == null || mSecondCategory==null) {
					ToastUtil.showErrorToast(Util.getString(R.string.not_empty_courseware_category));
					return;
				}
				if (isUploading) {
					ToastUtil.showOkToast(Util.getString(R.string.upload_ing));
					return;
				}
				if(!HttpManger.isNetworkAvailable()){
					ToastUtil.showErrorToast(Util.getString(R.string.not_can_connect_net));
				}
				startUploadVideoAndCover();
			}else {
				BaseDialog.getDialog(TeacherUploadCoursewareActivity.this,
						Util.getString(R.string.delete_courseware),
						Util.getString(R.string.not_delete_coursware), Util.getString(R.string.delete), null,Util.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									startDeleteCwTask();
							}
						}).show();
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * 开始上传
	 */
	private void startUploadVideoAndCover(){
		isUploading = true;
		// When both the cover and the media are already URLs, as a selected online video can be,
		// nothing is uploaded. onUploadFinish is called directly with nulls, which goes straight
		// to the create request.
		if (!TextUtils.isEmpty(mCourseWareModel.videoCover)
				&& mCourseWareModel.videoCover.startsWith("http")
				&& !TextUtils.isEmpty(mCourseWareModel.videoPath)
				&& mCourseWareModel.videoPath.startsWith("http")) {//如果封面和音频都是网络的，就不需要传了
			onUploadFinish(null, null, null, null);
		}else {
			wsUploadCoursewareController.uploadFile(mCourseWareModel);
		}

	}
	
	@Override
	public void onBtnTitleRightClick(View view) {
		super.onBtnTitleRightClick(view);
		// In modify mode a cover picked with onGetPhoto is uploaded first, and onUploadFinish then
		// sends the update. With no new cover the update is sent at once.
		if (isUploading) {
			ToastUtil.showErrorToast(Util.getString(R.string.upload_ing));
			return;
		}
		if (mCourseWareModel.videoCover != null) {
			isUploading = true;
			wsUploadCoursewareController.uploadFile(mCourseWareModel);
		} else {
			startModifyCWTask();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// This result is handed to VideoManager, which calls back into onGetVideo.
			if (requestCode == 50009) {
				mVideoManager.get_video_finish(data);
			} else if (requestCode == 113) {// 课件名称
				// isChange defaults to true when it is absent; false means the text was left
				// unchanged, so nothing is updated.
				boolean isChange=data.getBooleanExtra("isChange", true);
				if(!isChange)return;
				String str= data.getStringExtra("text");
				// An empty name is rejected and the previous name is kept.
				if (!str.isEmpty()) {
					mCourseWareModel.name = str;
					tv_courseware_name.setText(str);
				} else {
					ToastUtil.showOkToast(Util.getString(R.string.not_empty_courseware_name));
				} 
			} else if (requestCode == 114) {// 课件分类
				// Both categories must come back; their ids are copied into the model for the
				// request.
				if(data.hasExtra("firstCategory")&&data.hasExtra("secondCategory")){
					mFirstCategory= (Category2Model) data.getSerializableExtra("firstCategory");
					mSecondCategory = (Category2Model) data.getSerializableExtra("secondCategory");
					tv_category_name.setText(mFirstCategory.name + " " + mSecondCategory.name);
					mCourseWareModel.parentCategoryId=mFirstCategory.uid;
					mCourseWareModel.categoryId= mSecondCategory.uid;
				}
			}else if (requestCode == 66) {// 课件编辑
				// Replaces both the model and the mode, then redraws the player and cover for
				// them.
				mCourseWareModel= (CourseWareModel) data.getSerializableExtra("courseware");
				type = (CWType) data.getSerializableExtra(TYPE);
				setVideoData();
			}
		}
	}

	@Override
	public void onGetPhoto(File file, int time, int index) {
		// A picked picture replaces any generated cover; the uploader reads this path.
		mCourseWareModel.videoCover = file.getPath();
		iv_cover.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
	}

	@Override
	public void onGetVideo(File file, int duration, int videoSize, int id) {
		// A new video replaces the path. In upload mode, redrawing also recomputes the duration
		// and cover.
		mCourseWareModel.videoPath = file.getPath();
		setVideoData();
	}

	/**
	 * 老师创建课件的网络请求
	 */
	private void startCreateCoursewareTask(){
		// Sends the model's cwVideo and cwCover rather than the local paths, the trimmed name from
		// the text view, and the duration in seconds.
		CreateCoursewareTask.CreateCoursewareRequest req=new CreateCoursewareTask.CreateCoursewareRequest(mFirstCategory.uid,
				mSecondCategory.uid, tv_courseware_name.getText().toString().trim(), mCourseWareModel.cwVideo, mCourseWareModel.cwCover, mVideoDuration);
		new CreateCoursewareTask(TeacherUploadCoursewareActivity.this,
				req, new OnTaskCompleteListener<Boolean>(){
			@Override
			public void onTaskComplete(Boolean result) {
				setHasFinishAnimation(true);
				ToastUtil.showErrorToast(Util.getString(R.string.upload_success));

				// Selected-video uploads also notify the listener held by SelectedVideoManager.
				if (type == CWType.selectedVideoUpload) {
					SelectedVideoManager.getInstance().getUploadListener().selectedVideoUploadSucces();
				}

				setResult(Activity.RESULT_OK);
				finish();
			}
			@Override
			public void onTaskLoadMoreComplete(Boolean result) {}

			@Override
			public void onTaskFailed(String error, int status_id) {}
			@Override
			public void onTaskCancel() {}
		}).start();
	}
	
	/**
	 * 修改课件的网络请求
	 */
	private void startModifyCWTask(){
		// Everything comes from the model: the category ids are unchanged in modify mode, the name
		// is updated by request 113, and the cover is cwCover.
		UpdateCoursewareTask.UpdateCoursewareRequest req = new UpdateCoursewareTask.UpdateCoursewareRequest(mCourseWareModel.parentCategoryId,
				mCourseWareModel.categoryId, mCourseWareModel.uid, mCourseWareModel.name, mCourseWareModel.cwCover);
		new UpdateCoursewareTask(TeacherUploadCoursewareActivity.this,
				req, new OnTaskCompleteListener<Boolean>(){
			@Override
			public void onTaskComplete(Boolean result) {
				setHasFinishAnimation(true);
				ToastUtil.showErrorToast(Util.getString(R.string.edit_success));
				setResult(Activity.RESULT_OK);
				finish();
			}
			@Override
			public void onTaskLoadMoreComplete(Boolean result) {}

			@Override
			public void onTaskFailed(String error, int status_id) {
			}
			@Override
			public void onTaskCancel() {}
		}).start();
	}

	/**
	 * 删除课件的网络请求
	 */
	private void startDeleteCwTask() {
		// Deletes by the model's uid and returns RESULT_OK to the caller on success.
		DeleteCoursewareTask.DeleteCoursewareRequest deleteCoursewareRequest = new DeleteCoursewareTask.DeleteCoursewareRequest(mCourseWareModel.uid);
		new DeleteCoursewareTask(TeacherUploadCoursewareActivity.this, deleteCoursewareRequest, new OnTaskCompleteListener<Boolean>() {
			@Override
			public void onTaskComplete(Boolean result) {
				setHasFinishAnimation(true);
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onTaskLoadMoreComplete(Boolean result) {

			}

			@Override
			public void onTaskFailed(String error, int status_id) {

			}

			@Override
			public void onTaskCancel() {

			}
		}).start();
	}

	public String getCoverPath() {
		// Names the cover after the media file in the app's cover folder, so /x/lesson.mp4 gives
		// lesson.mp4.jpg. It needs videoPath to be non-null.
		return new File(MApplication.getInstance().getUploadCoursewareCover(), new File(mCourseWareModel.videoPath).getName() + ".jpg").getAbsolutePath();
	}

	@Override
	public void onGetToken(TokenModel model, String path) {
		//获取token的时候，就显示loading的进度条
		if (isFinishing()) return;
		// The progress bar starts as soon as a token arrives, before any bytes are sent.
		uploadStatusView.startUploading();
	}

	@Override
	public void onGetTokenFail(String str) {
		//获取token失败，因为这个东西没有经过progress，所以
		// 很有可能用户已经离开了当前页面了，因此在异步回调的时候，要先判断一下这个Activity已经结束生命周期
		if (isFinishing()) return;
		// Clearing the flag lets the start and save buttons work again; the dialog offers a retry.
		isUploading = false;
		showFailDialog();
	}

	@Override
	public void onStartUpload(String key, AsyncHttpClient httpClient) {
		if (isFinishing()) return;
		// The flag is set again here and on progress, so a retry from the fail dialog also counts
		// as uploading.
		isUploading = true;
	}

	@Override
	public void onUploadFail(String str) {
		if (isFinishing()) return;
		isUploading = false;
		showFailDialog();
	}

	@Override
	public void onUploadRepeat(String str) {

	}

	@Override
	public void onUploading(int percent, String key) {
		if (isFinishing()) return;
		isUploading = true;
		// The percentage is passed straight to the status view.
		uploadStatusView.onUploading(percent);
	}

	@Override
	public void onUploadFinish(String url, String key, String hash, String extra) {
		// Also reached directly from startUploadVideoAndCover. The mode decides whether a create
		// or an update request follows.
		if (isFinishing()) return;
		isUploading = false;
		uploadStatusView.onUploadSuccess();
		if (type == CWType.upload || type  == CWType.selectedVideoUpload)
			startCreateCoursewareTask();
		else
			startModifyCWTask();
	}

	private void showFailDialog() {
		BaseDialog.getDialog(this, Util.getString(R.string.upload_fail),Util.getString(R.string.is_restart_uplaod),
				Util.getString(R.string.cancel), null,Util.getString(R.string.restart_upload), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mCourseWareModel != null) {
							// A retry uploads the same model again, including any name or category
							// changes made since.
							wsUploadCoursewareController.uploadFile(mCourseWareModel);
						}
					}
				}).show();

	}

	@Override
	public void onGetAudio(File file, int id) {
		// A picked audio file is handled like a video, and setVideoData marks it as MP3 when the
		// path matches.
		mCourseWareModel.videoPath = file.getPath();
		setVideoData();
	}

	@Override
	public void onBackPressed() {
		// Lets the video player handle back first, for example to leave full screen, before the
		// screen closes.
		if (JCVideoPlayer.backPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops and releases playback whenever the screen leaves the foreground.
		JCVideoPlayer.releaseAllVideos();
	}
}
