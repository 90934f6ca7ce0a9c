/*
 * Web page screen that loads the URL from its launching intent, shows load progress and a delayed
 * page title, and offers a share popup when the serialized splash model allows it. Chrome-client
 * file-upload requests open a photo picker, and the picked file or a cancellation is handed back
 * to whichever pending upload callback is set. Full-screen video replaces the web view until
 * hideCustomView removes it. The activity is itself the Runnable that applies the buffered title.
 * Every back press ends by opening a follow-up screen chosen from the stored user and finishing
 * this one.
 */
package com.calsavex.children.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.activity.login.LoginActivity;
import com.calsavex.children.activity.login.UserInfoActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.User;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.funmily.model.SplashPageModel;
import com.obtazo.library.manager.PhotoManager;
import com.obtazo.library.manager.PhotoManager.OnGetPhotoListener;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.InputMethodUtil;
import com.obtazo.library.util.ToastUtil;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AdWebActivity extends ChildrenBaseActivity implements OnLongClickListener, DownloadListener, OnGetPhotoListener, Runnable {

	/**
	 * finish removes a JavaScript interface under this name; no interface is added in this class.
	 */
	protected static final String JS_NAME = "fenteriaActivityLocal";

	protected ProgressBar progressBar;
	protected WebView webView;
	protected ImageView btn_title_right;
	protected View videoView;
	protected CustomViewCallback myCallback;
	
	/**
	 * Page URLs, newest first, prepended on each title event; map_title keeps one entry per URL
	 * holding its latest title, while a repeated URL is added to the list again.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private HashMap<String, String> map_title = new HashMap<String, String>();
	private ImageView btn_title_left;
	private TextView txtTitle;
	private String title;
	/**
	 * onGetPhoto and onMemuDialogCancel answer this older single-Uri callback first and use
	 * mUploadMsg2 only when this one is null.
	 */
	private ValueCallback<Uri> mUploadMsg;
	private ValueCallback<Uri[]> mUploadMsg2;
	private PhotoManager photoManager;
	/**
	 * Set from the splashPage extra in onNewIntent; its share flag decides the share button and
	 * its fields supply the shared URL, title and text.
	 */
	SplashPageModel splashPageModel;
	/**
	 * Created on the first share click and reused after that.
	 */
	SharePopupWindow sharePopupWindow;
	
    /**
     * init must run before onNewIntent, which writes to txtTitle and webView. Routing the
     * launching intent through onNewIntent handles the first URL, title and splash model with the
     * same code as later intents. The share button is shown only when share equals 1; without a
     * splash model it stays invisible as init left it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_web);
        init();
        onNewIntent(getIntent());
        
        if (splashPageModel != null) {
        	if (splashPageModel.share==1) {
        		btn_title_right.setVisibility(View.VISIBLE);
			}
			else{
				btn_title_right.setVisibility(View.INVISIBLE);
			}
		}
    }

    
	/**
	 * Binds the title bar, sizes both title buttons to 48 dp and configures the web view last.
	 */
	protected void init() 
	{	
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(android.R.id.progress);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btn_title_left = (ImageView) findViewById(R.id.btn_title_left);
		btn_title_left.setImageResource(R.drawable.btn_close);
		btn_title_left.getLayoutParams().width = DipUtil.getIntDip(48);
		btn_title_left.getLayoutParams().height = DipUtil.getIntDip(48);
		
		btn_title_right = (ImageView) findViewById(R.id.btn_title_right);
		btn_title_right.setImageResource(R.drawable.btn_share);
		btn_title_right.getLayoutParams().width = DipUtil.getIntDip(48);
		btn_title_right.getLayoutParams().height = DipUtil.getIntDip(48);
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The click reads splashPageModel directly; onCreate only makes this button
				// visible when that model is non-null.
				if (sharePopupWindow == null) {
					sharePopupWindow = new SharePopupWindow(getActivity(),SharePopupWindow.ShareType.photoAlbum);
				}
				String title = splashPageModel.title;
				String content = splashPageModel.content;
				sharePopupWindow.showShareView(splashPageModel.shareUrl, content, new UMImage(getActivity(), R.drawable.icon_share_default), title, content);
			}
		});
		initWebView();
	}
	

	/**
	 * JavaScript, zoom with on-screen controls, a wide viewport and overview mode are enabled, so
	 * pages open zoomed out to fit the width from an initial scale of 25 percent.
	 */
	public void initWebView() 
	{
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);//支持缩放
		settings.setJavaScriptEnabled(true);
		settings.setEnableSmoothTransition(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
                      settings.setUseWideViewPort(true);
                      // Long clicks are consumed, since onLongClick returns true, and long
                      // clicking is turned off.
                      webView.setOnLongClickListener(this);
                     webView.setLongClickable(false);
                      // Downloads go to onDownloadStart instead of being fetched inside the web
                      // view.
                      webView.setDownloadListener(this);
		settings.setLoadWithOverviewMode(true);
		webView.setInitialScale(25);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		webView.setWebChromeClient(new WebChromeClient() 
		{
			@Override
			public void onReceivedTitle(WebView v, String t) {
				if (t!=null && txtTitle!=null) {
					// the title is applied with a delay so that rapid title changes collapse into one update
					webView.removeCallbacks(AdWebActivity.this);
					// For example, titles arriving at 0 ms and 400 ms show only the second one, at
					// 1400 ms.
					webView.postDelayed(AdWebActivity.this, 1000);
					title = t;
					// The URL is prepended on every title event, so a page whose title changes
					// twice appears twice in list.
					list.add(0, v.getUrl());
					map_title.put(v.getUrl(), t);
				}
				
			}
			
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (!isFinishing() && progressBar!=null) {
					progressBar.setProgress(progress);
				}
				
			}

			// If an earlier callback is still held, it is told its view was hidden and is cleared,
			// and the new view is not added.
			@Override
			public void onShowCustomView(View v, CustomViewCallback callback) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					return;
				}
				
				// The below-titleLay rule only takes effect when the web view's parent is a
				// RelativeLayout containing titleLay.
				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layout.addRule(RelativeLayout.BELOW, R.id.titleLay);
				v.setLayoutParams(layout);

				ViewGroup parent = (ViewGroup) webView.getParent();
				webView.setVisibility(View.GONE);
				parent.addView(v);
				videoView = v;
				myCallback = callback;
				// Sensor orientation lets the video rotate; onHideCustomView and onBackPressed
				// restore portrait.
				AdWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
				AdWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			// The alert text is shown as a toast and confirmed at once, so the page script
			// continues without a dialog.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				ToastUtil.showOkToast(message);
				result.confirm();
				return true;
			}
			
			// These openFileChooser overloads and onShowFileChooser all store the platform
			// callback and open the picker; the answer returns through onGetPhoto or
			// onMemuDialogCancel.
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {

				LogUtil.i("nero", "openFileChooser1:"+acceptType);
				mUploadMsg = uploadMsg;
				showMenu();
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				LogUtil.i("nero", "openFileChooser2");
				mUploadMsg = uploadMsg;
				showMenu();
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				LogUtil.i("nero", "openFileChooser3:"+acceptType);
				mUploadMsg = uploadMsg;
				showMenu();
			}
			
			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> uploadMsg,
					FileChooserParams fileChooserParams) {
				LogUtil.i("nero", "onShowFileChooser");
				mUploadMsg2 = uploadMsg;
				showMenu();
				// Returning true tells the web view that this activity will answer uploadMsg.
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() 
		{

			// Links not starting with http, which also covers https, are swallowed by returning
			// true without loading; http links are loaded in this same web view.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.toLowerCase().startsWith("http")) {
					return true;
				}
				view.loadUrl(url);
				return true;
			}
			
			// The subclass hook runs here only while the activity is not finishing and progressBar
			// exists.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				if (!isFinishing() && progressBar!=null) {
					progressBar.setVisibility(View.VISIBLE);
					AdWebActivity.this.onPageStarted(view, url, favicon);
				}
				
			};
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isFinishing() && progressBar!=null) {
					progressBar.setVisibility(View.GONE);
				}	
				
				
				// Unlike the start hook, this hook runs even while the activity is finishing.
				AdWebActivity.this.onPageFinished(view, url);
			}
			
			// Only failures of http URLs close the screen: a toast shows the error, with the
			// numeric code appended when Constants.v is above zero, then the back path runs, which
			// also opens the follow-up screen.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.i("nero", errorCode+":"+description);
				if (!TextUtils.isEmpty(failingUrl) && failingUrl.toLowerCase().startsWith("http")) {
					if (Constants.v>0) {
						ToastUtil.showErrorToast(Util.getString(R.string.web_load_fail)+":"+errorCode);
					}else {
						ToastUtil.showErrorToast(Util.getString(R.string.web_load_fail));
					}
					setHasFinishAnimation(true);
					onBackPressed();
				}
				
			}
			
		});
	}

	/**
	 * The PhotoManager is created on first use with this activity as listener; each call opens
	 * picture selection again.
	 */
	private void showMenu() {
		LogUtil.i("nero", "showMenu");
		if (photoManager == null) 
		{
			photoManager = new PhotoManager(this);
			photoManager.setOnGetPhotoListener(this);
		}
		photoManager.selectPicture();
	}
	
	/**
	 * Answering the pending upload with null releases the web view's chooser so it can open again;
	 * clearing the field keeps the same callback from being answered twice.
	 */
	@Override
	public void onMemuDialogCancel(View v) {
		if (mUploadMsg!=null) {
			mUploadMsg.onReceiveValue(null);
			mUploadMsg = null;
		}
		else if (mUploadMsg2!=null) {
			mUploadMsg2.onReceiveValue(null);
			mUploadMsg2 = null;
		}
	}
	
	protected boolean needHideBtnTitleRight() {
		return true;
	}

	/**
	 * Any result other than OK, such as leaving the picker, counts as a cancelled upload; OK
	 * results are not handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		LogUtil.i("nero", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode!=RESULT_OK) {
			onMemuDialogCancel(webView);
		}
	}
	
	/**
	 * The file becomes a file Uri: passed alone to the older callback, or as a one-element array
	 * to the newer one; type and option are ignored.
	 */
	@Override
	public void onGetPhoto(File file, int type, int option) 
	{
		LogUtil.i("nero", "onGetPhoto");
		if (mUploadMsg!=null) {
			Uri fileUri = Uri.fromFile(file);
			mUploadMsg.onReceiveValue(fileUri);
			mUploadMsg = null;
		}
		else if (mUploadMsg2!=null) {
			Uri fileUri = Uri.fromFile(file);
			mUploadMsg2.onReceiveValue(new Uri[]{fileUri});
			mUploadMsg2 = null;
		}
	}
	/**
	 * Returns true only when a full-screen view was showing: it tells the callback, removes the
	 * view from the web view's parent and shows the web view again. False lets onBackPressed fall
	 * through to the default back.
	 */
	protected synchronized boolean hideCustomView() 
	{
		if (videoView != null) {
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
			}
			((ViewGroup) webView.getParent()).removeView(videoView);
			webView.setVisibility(View.VISIBLE);
			videoView = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Each extra is applied only if present, so a later intent without url keeps the current page.
	 * Share visibility is set only in onCreate, so a splash model from a later intent changes
	 * share content but not the button.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		if(intent.hasExtra("title"))
		{
			txtTitle.setText(intent.getStringExtra("title"));
		}
		if(intent.hasExtra("url"))
		{
			webView.loadUrl(intent.getStringExtra("url"));
		}
		if (intent.hasExtra("splashPage")) {
			splashPageModel = (SplashPageModel) intent.getSerializableExtra("splashPage");
		}
	}

	/**
	 * The URL is opened with ACTION_VIEW in another app; this screen finishes only when the
	 * download URL equals the launch URL, as with a direct file link.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent,
								String contentDisposition, String mimetype, long contentLength) 
	{
		setHasFinishAnimation(true);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		if (url.equals(getIntent().getStringExtra("url"))) {
			finish();
		}
	}
	
	/**
	 * After closing video or the default back, a user without a nickname goes to UserInfoActivity
	 * with openLogin true, a user with one goes to MainActivity, and no user goes to
	 * LoginActivity; each path finishes this screen.
	 */
	@Override
	public void onBackPressed() {

		if (hideCustomView()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.onBackPressed();
		}
		
		User user = Constants.getUser();
		if (user != null) {
			if (TextUtils.isEmpty(user.peNickName)) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("openLogin",true);
				startActivity(intent);
				
			}else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			finish();
		}else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		
		
	}

	/**
	 * pauseTimers pauses JavaScript timers, layout and parsing for all web views in the app while
	 * hidden; onResume resumes them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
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
	public boolean onLongClick(View paramView) 
	{
		return true;
	}

	/**
	 * Detaches this activity from the photo manager so a late photo result does not reach a
	 * finished screen.
	 */
	@Override
	public void finish() 
	{
		webView.removeJavascriptInterface(JS_NAME);
		if (photoManager != null) 
		{
			photoManager.setOnGetPhotoListener(null);
		}
		super.finish();	
	}
	
	/**
	 * The web view is hidden at once and destroyed one second later on its own handler; an
	 * exception from destroy is only printed.
	 */
	@Override
	protected void onDestroy() {
		// The local final copy ties the delayed runnable to this exact web view.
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
	/**
	 * Posted by onReceivedTitle; shows the latest stored title unless the activity is finishing.
	 */
	@Override
	public void run() {
		if (!isFinishing() && txtTitle!=null) {
			txtTitle.setText(title);
		}
	}
	
	/**
	 * Empty hooks for subclasses, called from the WebViewClient's page start and finish events.
	 */
	protected void onPageStarted(WebView view, String url, Bitmap favicon) {
		
	};
	protected void onPageFinished(WebView view, String url) {
		
	}
}
