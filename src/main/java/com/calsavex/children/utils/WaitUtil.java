/*
 * Polls a shared Flag until other code sets exist, shows a cancelable progress dialog meanwhile,
 * and then reports success or failure. The constructor shows the dialog. run sleeps between
 * checks, so it belongs on a worker thread; it checks the flag every 500 ms, up to maxRetry times.
 * Canceling the dialog sets mDrop, and run then ends with no callback at all.
 */
package com.calsavex.children.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.dialog.InProgressDialog;
import com.obtazo.library.util.MainHandlerUtil;

public class WaitUtil implements Runnable, DialogInterface.OnCancelListener {
	public static final String TAG = WaitUtil.class.getSimpleName();

	/**
	 * Set by the producer of the data; onSuccess receives this same object.
	 */
	private Flag mDataGet;
	private OnWaitFinishListener mListener;
	private Activity mActivity;
	private int mMaxRetry = 10;
	private InProgressDialog mDialog;
	/**
	 * Set by onCancel; once it is true, run returns early and skips dismissal and callbacks.
	 */
	private boolean mDrop = false;

	public static class Flag {
		public boolean exist;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Thread.interrupted();
		mDrop = true;
	}

	public interface OnWaitFinishListener {
		void onSuccess(Object data);
		void onFail();
	}
	
	public WaitUtil(Activity activity, Flag flag, int maxRetry, OnWaitFinishListener listener) {
		// Defaults rotation to 0.
		this(activity, flag, maxRetry, listener, 0);
	}

	public WaitUtil(Activity activity, Flag flag, int maxRetry, OnWaitFinishListener listener, int rotation) {
		// Defaults the dialog text to the get_data_ing string resource.
		this(activity, flag, maxRetry, listener, rotation, Util.getString(R.string.get_data_ing));
	}

	public WaitUtil(Activity activity, Flag flag, int maxRetry, OnWaitFinishListener listener, int rotate, String content) {
		Log.e(TAG, "WaitUtil: create runnable!!!");
		mDataGet = flag;
		mMaxRetry = maxRetry;
		mListener = listener;
		mActivity = activity;

		//等待控件
		mDialog = new InProgressDialog(mActivity);
		mDialog.setRotation(rotate);
		mDialog.setContent(content);
		mDialog.setCancelable(true);
		mDialog.setPercentageVisibility(View.GONE);
		mDialog.setOnCancelListener(this);
		mDialog.show();
	}

	@Override
	public void run() {
		int retry = 0;
		// retry++ < mMaxRetry allows exactly mMaxRetry sleeps, so 10 gives up to 5 seconds; 0
		// reports at once, and a null flag goes straight to onFail.
		while(mDataGet != null && !mDataGet.exist && retry++ < mMaxRetry) {
			try {
				if (mDrop) {
					return;
				}
				Log.e(TAG, "run: retry " + retry + " mDataGet:" + mDataGet.toString());
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Dismissal is posted to the main thread, but the listener runs on the thread executing
		// run, so any UI work inside it has to be posted as well.
		if (mActivity != null && !mActivity.isFinishing() && !mDrop) {
			MainHandlerUtil.post(new Runnable() {
				@Override
				public void run() {
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			});
			if (mDataGet != null && mDataGet.exist) {
				if (mListener != null) {
					mListener.onSuccess(mDataGet);
				}
			} else {
				if (mListener != null) {
					mListener.onFail();
				}
			}
		}
	}

}
