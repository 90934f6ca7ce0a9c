/*
 * Downloads a courseware video and shows its percentage in an inflated progress label while it
 * runs. startDownload records the model uid and passes the first URL to download: the first entry
 * of refVideoList if it has any, otherwise refVideo. download registers an observer with
 * FileDownLoadManager. The observer shows the view on start and updates the progress text. On
 * failure it moves to the next list URL while the network is up, and it hides the view once a
 * download succeeds or no URL is left to try.
 */
package com.calsavex.children.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.manager.FileDownLoadManager;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class DynamicDownloadView extends LinearLayout {
	
	/**
	 * URL of the download in progress; stopDownload cancels it, and the fail handler replaces it
	 * with the next list entry.
	 */
	private String mRefVideoPath;;
	private ArrayList<String> refVideoLists;
	private int		currentPathIndex;
	
	public DynamicDownloadView(Context context) {
		super(context);
		init();
	}

	public DynamicDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// The layout must contain a TextView with id tv_progress, because the progress callback
		// writes to it.
		inflate(getContext(), R.layout.lay_dynamic_download_view, this);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
	}
	
	private TextView tv_progress;
	public void startDownload(CourseWareModel model){
		if(model == null) return;
		// With no network nothing is attempted and no listener method is called.
		if(!HttpManger.isNetworkAvailable()) {
			ToastUtil.showErrorToast(Util.getString(R.string.not_can_connect_net));
			return;
		}
		
		// Kept in a field so the asynchronous callbacks can report which lesson they belong to.
		uid = model.uid;
		if(model != null && model.refVideoList !=null && model.refVideoList.size() > 0) {
			refVideoLists = model.refVideoList;
			currentPathIndex = 0;
			mRefVideoPath = refVideoLists.get(currentPathIndex);
		}else
			mRefVideoPath = model.refVideo;
		
		download(mRefVideoPath);
	}
	
	private String uid;
	public void download(String mRefVideoPath2){
		// Every callback below first checks that the context is an Activity that is not finishing,
		// so a closing screen gets no view changes, toasts or listener calls.
		FileDownLoadManager.download(mRefVideoPath2, FileUtils.getDownloadPath(mRefVideoPath2), new FileDownLoadManager.DownloadObserver() {
			@Override
			public void onDownloadStart(String url, int downid) {
				super.onDownloadStart(url, downid);
				if(DynamicDownloadView.this.getContext() != null && DynamicDownloadView.this.getContext() instanceof Activity && !((Activity) DynamicDownloadView.this.getContext()).isFinishing()){
					DynamicDownloadView.this.setVisibility(View.VISIBLE);
					if(listener != null)
						listener.onDownloadStart(uid);
				}
			}

			@Override
			public void onDownloadFail(String url, int downid, String exception) {
				super.onDownloadFail(url, downid, exception);
				if(DynamicDownloadView.this.getContext() != null && DynamicDownloadView.this.getContext() instanceof Activity && !((Activity) DynamicDownloadView.this.getContext()).isFinishing()){
					if(!HttpManger.isNetworkAvailable())
						ToastUtil.showErrorToast(Util.getString(R.string.not_download_courseware));
					else {
						// With three URLs, a failure at index 0 retries index 1, then index 2. A
						// failure there makes the index 3, equal to the size, so the failure toast
						// shows and the download is reported finished. When refVideoLists is null,
						// the first failure ends the download.
						currentPathIndex++;
						if(refVideoLists != null && currentPathIndex < refVideoLists.size()) {
							// The intermediate toast names the failing URL only when Constants.v
							// is positive.
							if(Constants.v > 0)
								ToastUtil.showErrorToast(Util.getString(R.string.download_fail) + ": " + url);
							mRefVideoPath = refVideoLists.get(currentPathIndex);
							download(mRefVideoPath);
							return;
						} else
							ToastUtil.showErrorToast(Util.getString(R.string.download_fail));
					}
					// Reached when the network is lost or the list is used up. The interface has
					// no failure method, so onDownloadFinish also signals failure.
					DynamicDownloadView.this.setVisibility(View.GONE);
					if(listener != null)
						listener.onDownloadFinish(uid);
				}
			}
	
			@Override
			public void onDownloadInProgress(String url, int nProgress) {
				super.onDownloadInProgress(url, nProgress);
				if(DynamicDownloadView.this.getContext() != null && DynamicDownloadView.this.getContext() instanceof Activity && !((Activity) DynamicDownloadView.this.getContext()).isFinishing()){
					((Activity) DynamicDownloadView.this.getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_progress.setText(nProgress + "%");
						}
					});
				}
			}
	
			@Override
			public void onDownloadFinish(String url, File file) {
				if(DynamicDownloadView.this.getContext() != null && DynamicDownloadView.this.getContext() instanceof Activity && !((Activity) DynamicDownloadView.this.getContext()).isFinishing()){
					ToastUtil.showErrorToast(Util.getString(R.string.download_success));
					DynamicDownloadView.this.setVisibility(View.GONE);
					if(listener != null)
						listener.onDownloadFinish(uid);
				}
			}
		});
	}
	
	public void stopDownload(CourseWareModel model){
		if(model == null || mRefVideoPath==null) return;
		FileDownLoadManager.stopDownload(mRefVideoPath);
	}
	
	private onDownloadFinishListener listener;

	public void setListener(onDownloadFinishListener listener) {
		this.listener = listener;
	}

	/**
	 * Both methods receive the uid stored by startDownload.
	 */
	public interface onDownloadFinishListener {

		void onDownloadFinish(String lessonId);
		
		void onDownloadStart(String lessonId);
	}

}
