/*
 * Hosts a web page in a WebView and links it to native features. It loads the page from the
 * intent's "url" extra. Links on the launch host open in place; other links open outside the app.
 * It tracks visited URLs and their titles so back navigation can restore the title bar, and it
 * sends page file inputs to a photo picker. onCreate must run init (views and WebView setup)
 * before onNewIntent (loading), because loading reads the views. Page script calls
 * AbsJavascriptInterface, which drives sharing, navigation and a video upload: pick a video,
 * upload it through WSUploadCoursewareController, create an exercise, then open its screen.
 */
package com.calsavex.children.abs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinanetcenter.wcs.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.CreateSFGCourseWareExerciseActivity;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.VideoPlayerActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.activity.h5list.AddEditPhotoBoardActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.task.spring.CreateSFGCoursewareExerciseTask;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.children.utils.WSUploadCoursewareController;
import com.calsavex.children.utils.WSUploadExerciseController;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.children.view.HomeNoNetWork;
import com.calsavex.children.view.UploadStatusView;
import com.calsavex.funmily.model.TokenModel;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.manager.PhotoManager;
import com.obtazo.library.manager.VideoManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.InputMethodUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as its own Runnable: run() copies the last received page title into the title bar
 * after a delay.
 */
public class AbsWebActivity extends ChildrenBaseActivity implements View.OnLongClickListener, DownloadListener, PhotoManager.OnGetPhotoListener, VideoManager.OnGetVideoListener, Runnable, HomeNoNetWork.onReloadListener {

	protected RelativeLayout titleLay;
	protected ImageView mIvBack;
	protected WebView webView;
	private TextView txtTitle;
	protected ProgressBar progressBar;
	protected View videoView;
	private String title;

	protected TextView btn_title_right;
	/**
	 * Visited URLs, newest first and without duplicates; index 0 is taken as the current page, and
	 * goBack pops it.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Last title received for each URL, read by goBack to restore the title bar.
	 */
	private HashMap<String, String> map_title = new HashMap<String, String>();
	/**
	 * Name under which AbsJavascriptInterface is exposed to page script; finish removes it again.
	 */
	protected static final String JS_NAME = "fenteriaActivityLocal";

	/**
	 * Created on first use in showMenu; its results come back through onGetPhoto and
	 * onMemuDialogCancel.
	 */
	private PhotoManager                       photoManager;
	private ValueCallback<Uri>                 mUploadMsg;  // 定义全局的文件输入对象
	private ValueCallback<Uri[]>               mUploadMsg2;  // 定义全局的文件输入对象
	/**
	 * Non-null while a fullscreen custom view from the page is shown.
	 */
	protected WebChromeClient.CustomViewCallback myCallback;
	protected String ShareContent;
	protected String shareTitle;
	protected String shareImageUrl;
	protected String shareurl;
	//屏蔽分享按钮跳转路径
	protected boolean isChildActivityShare;

	/**
	 * Replaced by a new popup on every showSharePop call.
	 */
	protected SharePopupWindow mSharePopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		// init must come first: onNewIntent dereferences txtTitle, webView and lay_no_network,
		// which init looks up.
		init();

		onNewIntent(getIntent());

		initListener();
	}

	/**
	 * Looks up the views and configures the WebView; an override that skips this leaves those
	 * fields null for onNewIntent.
	 */
	protected void init() {

		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(android.R.id.progress);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btn_title_right = (TextView) findViewById(R.id.btn_title_right);
		// The right title button stays hidden until the page asks for it through shareInfo or
		// displayShareBtn.
		btn_title_right.setVisibility(View.INVISIBLE);
		titleLay = (RelativeLayout) findViewById(R.id.titleLay);
		uploadStatusView=(UploadStatusView)findViewById(R.id.upload_status_view);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		lay_no_network= (HomeNoNetWork) findViewById(R.id.lay_no_network);

		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);   //支持缩放
		webSettings.setJavaScriptEnabled(true);  //启用js
		webSettings.setEnableSmoothTransition(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不缓存
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The mixed-content setting exists only from API 21, so earlier platforms keep their
			// default behavior.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.setOnLongClickListener(this);  //不执行长按操作
		webView.setLongClickable(false);  //不执行长按操作
		webView.setDownloadListener(this);  //监听web内的downloadListener

		webSettings.setLoadWithOverviewMode(true);//使得页面被缩放到适合大小
		webView.setInitialScale(25);//初始缩放比例为25%
		webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

		// Registered before any URL is loaded, so the first page can already call the interface.
		webView.addJavascriptInterface(new AbsJavascriptInterface(), JS_NAME);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String str) {
				// Titles are debounced: each new title cancels the pending run() and posts it
				// again 1000 ms later, so only the last title within a second reaches the title
				// bar.
				if (str != null && txtTitle != null && !isFinishing()) {
					view.removeCallbacks(AbsWebActivity.this);
					view.postDelayed(AbsWebActivity.this, 1000);
					title = str;
					// A new URL goes to the front; a revisited URL keeps its old position, but its
					// title in map_title is still refreshed.
					if (!list.contains(view.getUrl())) {
						list.add(0, view.getUrl());
					}
					map_title.put(view.getUrl(), str);
					Log.e("url:title", view.getUrl() + ":" + str);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (!isFinishing() && progressBar != null)
					progressBar.setProgress(newProgress);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// If a fullscreen view is already active, this only ends it through its callback
				// and does not show the newly offered view.
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					return;
				}
				// The video view is placed below the title bar in the WebView's parent, which is
				// cast to ViewGroup, while the WebView itself is hidden.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.BELOW, R.id.titleLay);
				view.setLayoutParams(params);
				ViewGroup parent = (ViewGroup) webView.getParent();
				webView.setVisibility(View.GONE);
				parent.addView(view);
				videoView = view;
				myCallback = callback;
				//随传感器旋转
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
				//竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				//用Toast代替网页alert
				ToastUtil.showOkToast(message);
				// Confirming lets the page's script continue; returning true stops WebView from
				// showing its own alert dialog.
				result.confirm();
				return true;
			}

			// These public overloads carry no @Override because they match the older
			// openFileChooser callbacks, which are not part of the public WebChromeClient API;
			// each stores the single-Uri callback and opens the picker.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				LogUtil.i("nero", "openFileChooser2");
				mUploadMsg = uploadMsg;
				showMenu();
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				LogUtil.i("nero", "openFileChooser1:" + acceptType);
				mUploadMsg = uploadMsg;
				showMenu();
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				LogUtil.i("nero", "openFileChooser3:" + acceptType);
				mUploadMsg = uploadMsg;
				showMenu();
			}

			// Returning true takes ownership of filePathCallback, which must later get exactly one
			// value; onGetPhoto or onMemuDialogCancel delivers it and clears the field.
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				LogUtil.i("nero", "onShowFileChooser");
				mUploadMsg2 = filePathCallback;
				showMenu();
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
				// The load is simply aborted; no error page or toast is produced here.
				handler.cancel();//证书错误时取消加载
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String s) {
				// An http(s) link on the same host as the launch URL loads in this WebView; a link
				// on any other host goes to an ACTION_VIEW intent. Every URL returns true, so
				// non-http schemes are neither loaded nor opened.
				if (s.toLowerCase().startsWith("http")) {
					String host = Uri.parse(s).getHost();
					// Uses getIntent(), the launching intent, even after onNewIntent has received
					// others. String.valueOf turns a missing extra into "null", whose host is
					// null, so every http link is then sent outside.
					String homeHost = Uri.parse(String.valueOf(getIntent().getStringExtra("url"))).getHost();
					if (host != null && host.equalsIgnoreCase(homeHost)) {
						webView.loadUrl(s);
					} else {// 站外页面用浏览器打开，不带JS接口
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return true;
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The subclass hook runs only while the activity is not finishing and the progress
				// bar exists.
				if(!isFinishing()&&progressBar!=null) {
					progressBar.setVisibility(View.VISIBLE);
					(AbsWebActivity.this).onPageStarted(view,url,favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Only the progress bar is guarded here; the onPageFinished hook below runs
				// regardless.
				if(!isFinishing()&&progressBar!=null)
					progressBar.setVisibility(View.GONE);
				(AbsWebActivity.this).onPageFinished(view,url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LogUtil.i("nero",errorCode+":"+description);
				// Only failures of http(s) URLs are handled. The toast adds the error code when
				// Constants.v is positive, and the page is then left through onBackPressed, which
				// may step back in history or close the activity.
				if (TextUtils.isEmpty(failingUrl) || !failingUrl.toLowerCase().startsWith("http"))
					return;
				if (Constants.v > 0)
					ToastUtil.showErrorToast(Util.getString(R.string.web_load_fail) + ":" + errorCode);
				else
					ToastUtil.showErrorToast(Util.getString(R.string.web_load_fail));
				setHasFinishAnimation(true);
				onBackPressed();
			}
		});
	}

	/**
	 * Opens the picture picker; the picked file or a cancel is later handed to whichever page
	 * callback is pending.
	 */
	private void showMenu() {
		LogUtil.i("nero","showMenu");
		if (photoManager == null) {
			photoManager = new PhotoManager(this);
			photoManager.setOnGetPhotoListener(this);
		}
		photoManager.selectPicture();
	}

	@Override
	public void onMemuDialogCancel(View v) {
		if(mUploadMsg != null) {
			mUploadMsg.onReceiveValue(null);
			mUploadMsg = null;
		}else if(mUploadMsg2 != null) {
			mUploadMsg2.onReceiveValue(null);
			mUploadMsg2=null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtil.i("nero","onActivityResult");
		// Any non-OK result, for any request code, also cancels a pending page file request.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 本地视频选择结果
				case 50009:
					// Request code 50009 is handled by the video manager's own result handling.
					if (mVideoManager != null) {
						mVideoManager.get_video_finish(intent);
					}
					break;
				case LIST_REQUEST_CODE:
					if (webView != null) {
						// Result from opAlbum: the "size" extra (0 if absent) is passed to the
						// page's picNum as a quoted string.
						int size = intent.getIntExtra("size", 0);
						webView.loadUrl("javascript:picNum('" + size + "')");
					}
					break;
			}
		}else{
			onMemuDialogCancel(webView);
		}
	}

	@Override
	public void onGetPhoto(File file, int width, int height) {
		LogUtil.i("nero","onGetPhoto");
		// The picked file goes to whichever callback the page opened, wrapped as a single Uri or
		// as a one-element array, and that callback is cleared.
		if(mUploadMsg!=null){
			Uri uri = Uri.fromFile(file);
			mUploadMsg.onReceiveValue(uri);
			mUploadMsg = null;
		}
		else if(mUploadMsg2!=null){
			Uri uri = Uri.fromFile(file);
			mUploadMsg2.onReceiveValue(new Uri[]{uri});
			mUploadMsg2=null;
		}
	}

	private boolean isUploading;
	private VideoManager mVideoManager;
	private CourseWareModel mCourseWareModel;
	private UploadStatusView uploadStatusView;
	private WSUploadCoursewareController wsUploadCoursewareController;
	private String springShareUrl;
	private String springActivityType;

	@Override
	public void onGetVideo(final File f, final int duration, int thumbnail_width, int thumbnail_height) {
		// Only one upload at a time. The file type check is a case-sensitive suffix test, so a
		// path ending in ".MP4" is rejected.
		if (isUploading) {
			ToastUtil.showErrorToast(Util.getString(R.string.upload_ing));
			return;
		}
		if (!f.getPath().endsWith(".mp4")) {
			BaseDialog.getDialog(this, Util.getString(R.string.prompt), Util.getString(R.string.only_upload_mp4), null, null, Util.getString(R.string.know), null).show();
			return;
		}

		// The cover is generated at 9/16 of the screen width using integer math, e.g. 1080 * 9 /
		// 16 = 607.
		String videoCover = Util.generateVideoPath(f.getPath(), DipUtil.getScreenWidth() * 9 / 16);
		// Each pick replaces the shared model; the listener callbacks read mCourseWareModel, so
		// they act on the latest pick.
		mCourseWareModel = new CourseWareModel();
		mCourseWareModel.videoCover = videoCover;
		mCourseWareModel.videoPath = f.getPath();
		// The controller and its listener are created once and reused for later picks and for
		// retries from showFailDialog.
		if (wsUploadCoursewareController == null) {
			wsUploadCoursewareController = new WSUploadCoursewareController(this);
			wsUploadCoursewareController.setUploadListener(new WSUploadExerciseController.onGetUploadUrlListener() {

				@Override
				public void onGetToken(TokenModel response, String uploadKey) {
					if (!isFinishing()) {
						// isUploading stays true from token receipt until a token failure, an
						// upload failure or a finished upload resets it.
						isUploading = true;
						uploadStatusView.startUploading();
					}
				}

				@Override
				public void onGetTokenFail(String msg) {
					if (!isFinishing()) {
						isUploading = false;
						showFailDialog(mCourseWareModel);
					}
				}

				@Override
				public void onStartUpload(String uploadKey, AsyncHttpClient AsyncHttpClient) {
					if (!isFinishing()) {
						isUploading = true;
					}
				}

				@Override
				public void onUploading(final int percent, String uploadKey) {
					if (!isFinishing()) uploadStatusView.onUploading(percent);
				}

				@Override
				public void onUploadFail(String msg) {
					if (!isFinishing()) {
						isUploading = false;
						showFailDialog(mCourseWareModel);
					}
				}

				@Override
				public void onUploadFinish(String key, String hash, final String videoUrl, String cover) {
					if (isFinishing()) return;
					isUploading = false;
					uploadStatusView.onUploadSuccess();
					// The model is copied to a local variable and null-checked before the request
					// is built from cwVideo and cwCover.
					final CourseWareModel cwModel = mCourseWareModel;
					if (cwModel == null) return;
					Map<String, String> map = new HashMap<>();
					map.put("fileType", "2");
					map.put("fileName", cwModel.cwVideo);
					List<Map<String, String>> fileInfoList = new ArrayList<Map<String, String>>();
					fileInfoList.add(map);
					// The file list is sent as JSON, an array holding one object with fileType
					// "2", and the duration is sent as a decimal string.
					CreateSFGCoursewareExerciseTask.Request request = new CreateSFGCoursewareExerciseTask.Request(springActivityType, cwModel.cwCover, videoUrl, new Gson().toJson(fileInfoList), duration + "");
					new CreateSFGCoursewareExerciseTask(AbsWebActivity.this, request, new OnTaskCompleteListener<HashMap<String, String>>() {
						@Override
						public void onTaskComplete(HashMap<String, String> map) {
							// Only a non-empty result opens the exercise screen. It passes the uid
							// and code from the response plus the type and share URL saved by
							// uploadLocalVideo; failure and cancel do nothing.
							if (map != null && !map.isEmpty()) {
								Intent intent = new Intent(AbsWebActivity.this, CreateSFGCourseWareExerciseActivity.class);
								intent.putExtra("intent_extra_type", springActivityType);
								intent.putExtra("intent_extra_uid", map.get("uid"));
								intent.putExtra("intent_extra_code", map.get("code"));
								intent.putExtra("intent_extra_share_url", springShareUrl);
								intent.putExtra("intent_extra_cover", mCourseWareModel.cwCover);
								startActivity(intent);
							}
						}

						@Override
						public void onTaskLoadMoreComplete(HashMap<String, String> map) {

						}

						@Override
						public void onTaskCancel() {

						}

						@Override
						public void onTaskFailed(String reason, int operateCode) {

						}
					}).start();


				}

				@Override
				public void onUploadRepeat(String key) {
				}
			});
		}
		wsUploadCoursewareController.uploadFile(mCourseWareModel);
	}

	/**
	 * Hides the progress view and offers a retry, which uploads the same model again through the
	 * existing controller.
	 */
	private void showFailDialog(final CourseWareModel courseWareModel) {
		uploadStatusView.setVisibility(View.GONE);
		BaseDialog baseDialog = BaseDialog.getDialog(this, Util.getString(R.string.upload_fail), Util.getString(R.string.is_restart_uplaod), Util.getString(R.string.cancel), null, Util.getString(R.string.restart_upload),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						wsUploadCoursewareController.uploadFile(courseWareModel);
					}
				});
		baseDialog.show();
	}

	/**
	 * Hook for subclasses: after a load it hides the no-network overlay, but only if the network
	 * is now available.
	 */
	protected void onPageFinished(WebView view, String url) {
		if(!isFinishing()){
			if(HttpManger.isNetworkAvailable()){
				lay_no_network.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Empty hook called by the WebViewClient at page start; subclasses override it.
	 */
	protected void onPageStarted(WebView view, String url, Bitmap favicon) {
	}


	/**
	 * Returns true only if a fullscreen view was removed, so onBackPressed can treat that as the
	 * whole back action.
	 */
	protected synchronized boolean hideCustomView(){
		if(videoView != null){
			if(myCallback != null){
				myCallback.onCustomViewHidden();
				myCallback = null;
			}
			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(videoView);
			webView.setVisibility(View.VISIBLE);
			videoView = null;
			return true;
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("title")) {
			txtTitle.setText(intent.getStringExtra("title"));
		}
		if (intent.hasExtra("url")) {
			if(HttpManger.isNetworkAvailable()) {
				webView.loadUrl(intent.getStringExtra("url"));
			}else{
				lay_no_network.setVisibility(View.VISIBLE);
			}
		}

		if(intent.hasExtra("needTitle")&&!intent.getBooleanExtra("needTitle",true)){
			titleLay.setVisibility(View.GONE);
		}

		if(intent.hasExtra("needBack")&& intent.getBooleanExtra("needBack",false)){
			mIvBack.setVisibility(View.VISIBLE);
		}
	}

	private HomeNoNetWork lay_no_network;
	private String mActivityId;

	private void initListener() {
		lay_no_network.setOnReloadListener(this);
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		setHasFinishAnimation(true);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		if (url.equals(getIntent().getStringExtra("url")))
			finish();
	}

	@Override
	public void onBackPressed() {
		// Back order: first leave fullscreen video, then step back in WebView history, and only
		// then close.
		if(hideCustomView()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if (webView != null && webView.canGoBack()) {
			goBack();
		}else {
			super.onBackPressed();
		}
	}

	/**
	 * After popping index 0, the new index 0 is taken as the current URL. For example, [C,B,A]
	 * becomes [B,A] and the title shown is B's. Errors such as an empty list are swallowed, so
	 * only the WebView navigation is then certain.
	 */
	protected void goBack() {
		webView.goBack();
		try {
			list.remove(0);
			// When one entry remains, the right button is hidden unless a subclass disables this
			// or shareButn has run.
			if(needHideBtnTitleRight()&&!isChildActivityShare&&list.size()==1&&btn_title_right!=null){
					btn_title_right.setVisibility(View.INVISIBLE);
				}
			String str = map_title.get(list.get(0));
			txtTitle.setText(str);
		} catch (Exception e) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		// pauseTimers applies to all WebViews in the process; onResume turns them back on.
		webView.pauseTimers();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
		InputMethodUtil.hideInputMethod();
	}

	@Override
	public void finish() {
		// Detaches the photo listener and the script bridge before finishing, so late results or
		// page calls no longer reach this activity.
		if(photoManager!=null){
			photoManager.setOnGetPhotoListener(null);
		}
		try {
			webView.removeJavascriptInterface(JS_NAME);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The WebView is hidden at once but destroyed a second later through its own message
		// queue; a local copy is posted.
		final WebView webView = this.webView;
		webView.setVisibility(View.GONE);
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					webView.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
		super.onDestroy();
	}

	@Override
	public void onReload() {
		if (HttpManger.isNetworkAvailable()) {
			onNewIntent(getIntent());
		} else {
			ToastUtil.showErrorToast(Util.getString(R.string.check_network_not_use));
		}
	}

	/**
	 * Opens the local video picker; the picked file comes back through onGetVideo.
	 */
	Runnable springRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				mVideoManager.getLocalVideo();
			}
		}
	};

	/**
	 * Methods called from page script. They run on a WebView thread, so those that change views
	 * post to the main thread through MainHandlerUtil.
	 */
	public class AbsJavascriptInterface {

		/**
		 * 退出界面
		 */
		@JavascriptInterface
		public void goBack() {
			MainHandlerUtil.post(new Runnable() {
				@Override
				public void run() {
					setHasFinishAnimation(true);
					finish();
				}
			});
		}

		//显示出title 的分享按钮  传递boolean值可决定是否需要显示
		@JavascriptInterface
		public void displayShareBtn(final boolean show) {
			// Hides with GONE, while goBack and init use INVISIBLE.
			MainHandlerUtil.post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing())
						if (show) {
							btn_title_right.setVisibility(View.VISIBLE);
						} else {
							btn_title_right.setVisibility(View.GONE);
						}
				}
			});

		}


		/**
		 * shareType 1 selects the child_share popup; any other value selects child_share_activity.
		 */
		@JavascriptInterface
		public void shareForH5(String shareTitle, String ShareContent, String shareImageUrl, String shareUrl,int shareType,int shareResult) {
			AbsWebActivity.this.shareTitle = shareTitle;
			AbsWebActivity.this.shareImageUrl = shareImageUrl;
			AbsWebActivity.this.ShareContent = ShareContent;
			AbsWebActivity.this.shareurl = shareUrl;
			showSharePop(AbsWebActivity.this.shareTitle, AbsWebActivity.this.ShareContent,  AbsWebActivity.this.shareImageUrl,  AbsWebActivity.this.shareurl,shareType);
		}

		@JavascriptInterface
		public void toCourseware(String curriculum) {
			Intent intent = new Intent(AbsWebActivity.this, CoursewareDynamicActivity.class);
			intent.putExtra("PARAM_CURRICULUM_SINGLE", curriculum);
			intent.putExtra("activity_id",mActivityId);
			startActivity(intent);
		}

		@JavascriptInterface
		public void toCourseware(String curriculum,String activity_id) {
			mActivityId = activity_id;
			Intent intent = new Intent(AbsWebActivity.this, CoursewareDynamicActivity.class);
			intent.putExtra("PARAM_CURRICULUM_SINGLE", curriculum);
			intent.putExtra("activity_id",mActivityId);
			startActivity(intent);
		}

		@JavascriptInterface
		public void passActivityId(String activity_id) {
			mActivityId = activity_id;
		}

		@JavascriptInterface
		public void videoPlay(String url) {
			Intent intent = new Intent(AbsWebActivity.this, VideoPlayerActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}

		@JavascriptInterface
		public void getUserInfo() {
			Log.i("mao","getUserInfo");
			if(Constants.getUser()==null)
				return;
			MainHandlerUtil.post(new Runnable() {
				@Override
				public void run() {
					if(!isFinishing()){
						webView.loadUrl("javascript:updateUserInfo('" + Constants.getUser().uid + "','" + Constants.getUser().peRole + "')");
					}
				}
			});
		}

		@JavascriptInterface
		public void shareInfo(String share_title, String share_content, String share_img_url, String share_url){
			shareTitle = share_title;
			shareImageUrl = share_img_url;
			ShareContent = share_content;
			shareurl = share_url;
			MainHandlerUtil.post(new Runnable() {
				@Override
				public void run() {
					if(isFinishing())
						return;
					btn_title_right.setVisibility(View.VISIBLE);
					btn_title_right.setText(Util.getString(R.string.share));
					btn_title_right.setTextColor(getResources().getColor(R.color.color_2eaac9));
				}
			});
		}


		@JavascriptInterface
		public void shareButn(final String title, final String content, final String imgurl, final String shareurl) {
			// The flag is never reset, so later taps on the right button also use share type 2.
			isChildActivityShare=true;
			showSharePop(title, content, imgurl, shareurl,2);
		}

		@JavascriptInterface
		public void uploadLocalVideo(final String activityType,final String share_url) {
			Log.e("absWebActivity", "uploadLocalVideo");
			// Removes any queued picker request first, so repeated calls from the page open the
			// picker only once.
			MainHandlerUtil.removeCallbacks(springRunnable);
			springActivityType = activityType;
			springShareUrl = share_url;
			if (mVideoManager == null) {
				mVideoManager = new VideoManager(AbsWebActivity.this);
				mVideoManager.setOnGetVideoListener(AbsWebActivity.this);
			}
			MainHandlerUtil.post(springRunnable);
		}

		@JavascriptInterface
		public void vote(final String course_id, final int vote){
			if(!isFinishing()){
				// Echoes the vote back to the page's updateVote after 500 ms, skipped if the
				// activity is finishing by then.
				MainHandlerUtil.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isFinishing()){
							webView.loadUrl("javascript:updateVote('" + course_id + "','" + vote + "')");
						}
					}
				},500);
			}
		}

		@JavascriptInterface
		public void goUserHomePage(final String playerId){
			if(!TextUtils.isEmpty(playerId)){
				Intent intent = new Intent(AbsWebActivity.this, PersonWorksActivity.class);
				intent.putExtra("PARAM_PALYER_ID", playerId);
				startActivity(intent);
			}
		}


		@JavascriptInterface
		public void opAlbum(final String collection_id){
			if(!TextUtils.isEmpty(collection_id)){
				Intent intent = new Intent(AbsWebActivity.this,AddEditPhotoBoardActivity.class);
				intent.putExtra("collectionId",collection_id);
				// The result returns through onActivityResult under LIST_REQUEST_CODE and is
				// reported to the page's picNum.
				startActivityForResult(intent, LIST_REQUEST_CODE);
			}
		}
	}

	private static final int LIST_REQUEST_CODE = 300;

	/**
	 * Posted to the main thread; it does nothing without a URL. It builds a new popup each time,
	 * uses a default icon when no image URL is given, and shares "title-content" as the text.
	 */
	public void showSharePop(final String title, final String content, final String imgurl,final String url,final int shareType){
		MainHandlerUtil.post(new Runnable() {
			@Override
			public void run() {
				if(TextUtils.isEmpty(url)||isFinishing())
					return;
				if(shareType==1){
					mSharePopWindow = new SharePopupWindow(getActivity(),SharePopupWindow.ShareType.child_share);
				}else {
					mSharePopWindow = new SharePopupWindow(getActivity(),SharePopupWindow.ShareType.child_share_activity);
				}
				UMImage umImage;
				if(!TextUtils.isEmpty(imgurl))
					umImage = new UMImage(getActivity(), imgurl);
				else umImage = new UMImage(getActivity(), R.drawable.icon_share_default);
				mSharePopWindow.showShareView(url,title+"-"+content,umImage,title,content);
				mSharePopWindow.show();
			}
		});
	}

	@Override
	public void run() {
		// Runs one second after the last title change, as scheduled by onReceivedTitle.
		if(!isFinishing()&&txtTitle!=null){
			txtTitle.setText(title);
		}
	}

	@Override
	public void onBtnTitleRightClick(View view) {
		super.onBtnTitleRightClick(view);
		// After shareButn this always uses type 2; otherwise it shares with type 1 only once
		// shareInfo or shareForH5 has stored a title or content.
		if(isChildActivityShare){
			showSharePop(shareTitle,ShareContent,shareImageUrl,shareurl,2);
		}else if(shareTitle!=null||ShareContent!=null){
			showSharePop(shareTitle,ShareContent,shareImageUrl,shareurl,1);
		}
	}

	/**
	 * Subclasses return false to keep the right button visible when going back to a single
	 * remaining page.
	 */
	protected boolean needHideBtnTitleRight(){
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
