/*
 * Shows one image in a WebView whose address comes from GetHomePageTask, and lets the user share
 * that image once it has been downloaded to a file. onStart refetches the address when more than
 * 15 seconds have passed since the last successful fetch. When a new address arrives, the page is
 * rebuilt around it and the image is downloaded. The download callback stores the file and reveals
 * the share button, whose click hands the file to the share popup. The fields time, url and
 * share_file carry state between these callbacks.
 */
package com.calsavex.children.Fragment;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.calsavex.children.R;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.task.GetHomePageTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.FileDownLoadManager;
import com.obtazo.library.util.MainHandlerUtil;
import com.umeng.socialize.media.UMImage;

import java.io.File;

@Deprecated
public class WisdomTreeFragment extends AbsFragment {

	private WebView webView;
	/**
	 * Time of the last successful fetch in milliseconds; it starts at 0, so the first onStart
	 * always passes the 15-second check.
	 */
	private long time;
	/**
	 * Last address loaded, compared with each new result to skip redundant reloads and downloads.
	 */
	private String url;
	/**
	 * Page prefix; the fetched address is placed between this and webfooter so it becomes the img
	 * src, and the img width rule stretches the picture to the screen width.
	 */
	public static String webheader="<!DOCTYPE HTML><html><head><meta name=\"viewport\" id=\"viewport\" content=\"width=device-width, initial-scale=1.0,user-scalable=no,maximum-scale=1.0\" /><style> img{width:100%;}</style></head><body style=\"padding:0px 0px 0px 0px;margin:0px 0px 0px 0px;\"><img src=\"";
	public static String webfooter="\"/></body></html>";
	private Activity activity;
	private View iv_share;
	SharePopupWindow mSharePopWindow;
	/**
	 * Set by the download callback; the share click uses it only when the file exists on disk.
	 */
	private File share_file;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	protected void init() {
		webView = (WebView) findViewById(R.id.webView);
		iv_share = findViewById(R.id.iv_share);
	}

	@Override
	protected void initListeners() {
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		iv_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clicks do nothing until a download has produced an existing file.
				if(share_file!=null&&share_file.exists()){
					share(activity, share_file);				
				}
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// 1000*15 = 15000 ms, so returning to the fragment after 10 seconds skips the fetch, while
		// returning after 20 seconds starts one.
		if(System.currentTimeMillis()-time>1000*15){
			MainHandlerUtil.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The 200 ms delay can outlive the activity, so the task starts only if the
					// activity is still alive.
					if(activity == null || activity.isFinishing()) return;
					startTask();
				}
			}, 200);
		}
	}
	
	@Override
	public void onSelect() {
		super.onSelect();
	}

	/**
	 * 获取墙地址
	 */
	private void startTask() {
		new GetHomePageTask(getActivity(), null, new OnTaskCompleteListener<String>() {

			@Override
			public void onTaskComplete(String result) {
				if(activity == null || activity.isFinishing()) return;
				// Recorded only on success; a failed task leaves time unchanged, so the next
				// onStart retries.
				time = System.currentTimeMillis();
				// If the same address comes back twice, the second result reloads and downloads
				// nothing.
				if(url == null || !url.equals(result)){
					webView.loadData(webheader+result+webfooter, "text/html;charset=UTF-8",  "utf-8");
					downLoad(result);
				}
				url=result;
			}

			@Override
			public void onTaskCancel() {

			}

			@Override
			public void onTaskLoadMoreComplete(String result) {

			}

			@Override
			public void onTaskFailed(String result, int responseCode) {

			}
		}).start();
	}
	
	private void downLoad(String str){
		FileDownLoadManager.download(str, new FileDownLoadManager.DownloadObserver() {
			
			@Override
			public void onDownloadFinish(String url, File file){
				// The button visibility change is posted to the main handler, and the null check
				// covers a view that is not yet initialised.
				share_file = file;
				MainHandlerUtil.post(new Runnable() {
					public void run() {
						if (iv_share != null) {
							iv_share.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});

	}
	/**
	 * The popup is created once and reused; when the file is missing, a default drawable is shared
	 * instead.
	 */
	public void share(Activity activity, File file) {
		if (activity == null) {
			return;
		}
		if (mSharePopWindow == null) {
			mSharePopWindow = new SharePopupWindow(activity,SharePopupWindow.ShareType.child_share);
		}
		UMImage image = null;
		if (file != null && file.exists()) {
			image = new UMImage(activity, file);
		} else {
			image = new UMImage(activity, R.drawable.icon_share_default);
		}
		mSharePopWindow.showShareView(image);
	}
	
	@Override
	protected int getViewId() {
		return R.layout.children_wisdom_tree;
	}

}
