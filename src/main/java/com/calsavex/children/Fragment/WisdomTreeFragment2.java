/*
 * Hosts an H5 page in a pull-to-refresh WebView and bridges it to native screens through a
 * JavaScript interface registered under JS_NAME. init configures the WebView and installs a client
 * that keeps same-host links inside the view, sends other links to an external viewer, and shows
 * an error overlay when a load fails. The page is loaded at once if the network is available;
 * otherwise the offline view waits for onReload. The page's script calls ChildJavascriptInterface
 * to toggle the progress bar, the bottom bar, native navigation and sharing. The onPageFinished
 * flag gates calls to the page's toUpdate() on pull-to-refresh and on resume. Back presses walk
 * the WebView history first; once the history is empty, the bridge is removed and the WebView is
 * destroyed shortly afterwards.
 */
package com.calsavex.children.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.StudentJoinedClassesActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.activity.guide.GuideOneActivity;
import com.calsavex.children.activity.home.CWHomeActivity;
import com.calsavex.children.activity.my.MyExercisingListActivity;
import com.calsavex.children.activity.teacher.TeacherClassActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.children.view.HomeNoNetWork;
import com.calsavex.children.view.RefreshWebView;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;
import com.umeng.socialize.media.UMImage;

public class WisdomTreeFragment2 extends AbsFragment implements HomeNoNetWork.onReloadListener,OnRefreshListener {

	private HomeNoNetWork noNetWork;
	private WebView mWebView;
	private ProgressBar mProgress;
	/**
	 * Set once any page finishes loading and not cleared in this class; until then, refresh and
	 * resume do not call toUpdate().
	 */
	private boolean onPageFinished;
	/**
	 * Name under which page scripts see the bridge object; the same name is used to remove it on
	 * exit.
	 */
	private static String JS_NAME = "fenteriaActivityLocal";
	private SharePopupWindow mSharePopWindow;
	private RefreshWebView refreshWebView;
	private View errorBg;

	@Override
	protected void init() {
		refreshWebView = (RefreshWebView) findViewById(R.id.webView);
		mWebView = refreshWebView.getWebView();
		errorBg = findViewById(R.id.error_bg);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		settings.setEnableSmoothTransition(true);
		// Every load goes to the network instead of using the HTTP cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);//本地缓存
		settings.setUseWideViewPort(true);//这个很关键，适应屏幕
		if (Build.VERSION.SDK_INT >= 21) {
			// Mixed-content mode exists only from API 21; on those versions, http subresources on
			// an https page are blocked.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		settings.setLoadWithOverviewMode(true);//这个也很关键
		// Initial zoom is 25 percent, used together with the wide viewport and overview mode set
		// above.
		mWebView.setInitialScale(25);//设置初始化视图缩 放25%
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去除滚动的阴影
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error aborts the load instead of proceeding.
				handler.cancel();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(isFinishing()) return true;
				String host = Uri.parse(url).getHost();
				// Hosts are compared case-insensitively. A link to the same host as
				// WISDOM_TREE_H5_ADDR loads in place; any other link goes to ACTION_VIEW, and an
				// exception such as having no handler is only printed. Returning true means the
				// WebView never navigates on its own here.
				String homeHost = Uri.parse(String.valueOf(Constants.WISDOM_TREE_H5_ADDR)).getHost();
				if (host != null && host.equalsIgnoreCase(homeHost)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if(isFinishing()) return;
				if (mProgress != null) {
					mProgress.setVisibility(View.GONE);
				}
				onPageFinished = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.i("mao", errorCode+":"+description);
				if(isFinishing()) return;
				// The error UI is posted to the main handler; it shows a toast, the error
				// background and the offline view with the load-failure message.
				MainHandlerUtil.post(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.showErrorToast(Util.getString(R.string.load_fail));
						errorBg.setVisibility(View.VISIBLE);
						noNetWork.setVisibility(View.VISIBLE);
						noNetWork.setErrorMessage(Util.getString(R.string.load_fail));
					}
				});
			}
		});
		mWebView.addJavascriptInterface(new ChildJavascriptInterface(), JS_NAME);
		noNetWork = (HomeNoNetWork) findViewById(R.id.lay_no_network);
		refreshWebView.setOnRefreshListener(this);
		// Without a network, nothing is loaded; the offline view's reload callback retries.
		if(!HttpManger.isNetworkAvailable()){
			noNetWork.setVisibility(View.VISIBLE);
		}else{
			loadUrl();
		}
	}
	
	public void loadUrl(){
		// Constants.v selects the query: 0 sends only tre, back and uid, 1 adds ser=cn, and 2 adds
		// ser=dev; any other value loads nothing. Building the URL reads Constants.getUser().uid,
		// so a user must be set.
		switch(Constants.v){
		case 0:
			mWebView.loadUrl(Constants.WISDOM_TREE_H5_ADDR+"?tre=and&back=true&uid="+Constants.getUser().uid);
			break;
		case 1:
			mWebView.loadUrl(Constants.WISDOM_TREE_H5_ADDR+"?tre=and&back=true&ser=cn&uid="+Constants.getUser().uid);
			break;
		case 2:
			mWebView.loadUrl(Constants.WISDOM_TREE_H5_ADDR+"?tre=and&back=true&ser=dev&uid="+Constants.getUser().uid);
			break;
		}
	}

	@Override
	protected int getViewId() {
		return R.layout.children_wisdom_tree;
	}

	@Override
	protected void initListeners() {
		noNetWork.setOnReloadListener(this);
	}

	/**
	 * Methods the page's script calls by name. WebView invokes them off the UI thread, so every
	 * method except goToTask posts its view work to the main handler and first checks that the
	 * fragment is not finishing.
	 */
	public class ChildJavascriptInterface {

		@JavascriptInterface
		public void loadingEnd() {
			MainHandlerUtil.post(new Runnable() {

				@Override
				public void run() {
					if(isFinishing()) return;
					mProgress.setVisibility(View.GONE);
					noNetWork.setVisibility(View.GONE);
					errorBg.setVisibility(View.GONE);
				}
			});
		}

		@JavascriptInterface
		public void loadingStart() {
			MainHandlerUtil.post(new Runnable() {

				@Override
				public void run() {
					if(isFinishing()) return;
					mProgress.setVisibility(View.VISIBLE);
					if(!HttpManger.isNetworkAvailable()){
						noNetWork.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		@JavascriptInterface
		public void display(final boolean showTab) {
			MainHandlerUtil.post(new Runnable() {

				@Override
				public void run() {
					if(isFinishing()) return;
					if (getActivity() instanceof MainActivity) {
						if(showTab){
							((MainActivity) getActivity()).setButtomLayShow(true);
						}else{
							((MainActivity) getActivity()).setButtomLayShow(false);
						}
					}
				}
			});

		}

		@JavascriptInterface
		public void goToTask(String type, final String code, String bannerType) {
			if (TextUtils.isEmpty(code))
				return;
			Intent intent = null;
			switch (Integer.valueOf(code)) {
			case 1:
			case 2:
			case 3:
				intent = new Intent(getActivity(), CWHomeActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("bannertype", bannerType);
				break;
			case 4:
				if (Constants.getUser() != null
						&& Constants.getUser().peRole == 2) {
					intent = new Intent(getActivity(), TeacherClassActivity.class);
				} else {
					intent = new Intent(getActivity(), StudentJoinedClassesActivity.class);
				}
				break;
			case 5:
				intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("to", 1);
				intent.putExtra("index", 0);
				break;
			case 6:
				intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("to", 0);
				intent.putExtra("index", 1);
				break;
			case 7:
				intent = new Intent(getActivity(), MyExercisingListActivity.class);
				break;
			case 8:
				intent = new Intent(getActivity(), PersonWorksActivity.class);
				break;
			case 9:
				intent = new Intent(getActivity(), GuideOneActivity.class);
				break;
			case 10: //排行榜
				intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("to", 0);
				intent.putExtra("index", 0);
				break;
			case 11://班级
				intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("to", 1);
				intent.putExtra("index", 1);
				break;
			case 12://作业
				intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("to", 1);
				intent.putExtra("index", 0);
				break;
			}
			if(intent != null){
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void goBack() {
			MainHandlerUtil.post(new Runnable() {

				@Override
				public void run() {
					if(isFinishing()) return;
					onBackPressed();
					((AbsActivity) getActivity()).setHasFinishAnimation(true);
					getActivity().finish();
				}
			});
		}

		@JavascriptInterface
		public void shareButn(final String title, final String content, final String shareImg,final String shareUrl) {
			MainHandlerUtil.post(new Runnable() {

				@Override
				public void run() {
					if(isFinishing()) return;
					if (mSharePopWindow == null) {
						mSharePopWindow = new SharePopupWindow(getActivity(), SharePopupWindow.ShareType.child_share);
					}
					UMImage image = null;
					if(!TextUtils.isEmpty(shareImg)){
						image = new UMImage(getActivity(), shareImg);
					}else{
						image = new UMImage(getActivity(), R.drawable.icon_share_default);
					}
					mSharePopWindow.showShareView(shareUrl,title+"-"+content, image, title, content);
					mSharePopWindow.show();
				}
			});

		}
	}

	@Override
	public void onReload() {
		if(HttpManger.isNetworkAvailable()){
			loadUrl();
		}else{
			ToastUtil.showErrorToast(Util.getString(R.string.check_network_not_use));
		}
	}
	
	@Override
	public void onHeaderRefresh(Refreshable refreshable) {
		if(onPageFinished)
			mWebView.loadUrl("javascript:toUpdate()");
		MainHandlerUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isFinishing()) return;
				refreshWebView.refreshComplete();
			}
		}, 300);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the WebView and the JavaScript timers that onPause paused; the timers are
		// process-wide, so this affects every WebView in the app.
		mWebView.onResume();
		mWebView.resumeTimers();
		// After 500 ms, and only if a page has loaded, the page is told to refresh its data on
		// each return to the fragment.
		MainHandlerUtil.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isFinishing()) return;
				if(onPageFinished){
					mWebView.loadUrl("javascript:toUpdate()");
				}
			}
		}, 500);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
		mWebView.pauseTimers();
	}

	@Override
	public boolean onBackPressed() {
		if(mWebView == null){
			return super.onBackPressed();
		}
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			if(getActivity() instanceof MainActivity){
				((MainActivity) getActivity()).setButtomLayShow(true);
			}
			return true;
		}
		try {
			if(mWebView != null){
				mWebView.removeJavascriptInterface(JS_NAME);
				// destroy the WebView shortly after leaving the page
				MainHandlerUtil.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							mWebView.destroy();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onBackPressed();
	}
}
