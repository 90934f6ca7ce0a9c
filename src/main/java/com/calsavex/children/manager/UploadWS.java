/*
 * Uploads a list of token-and-file pairs one at a time through FileUploader, with this object
 * passed as the callback for every file. Each success records the status code and starts the next
 * index, so the uploads run in sequence. When the index passes the end of the list, the collected
 * statuses go to the UploadFileWSManager listener in one call. A failure reports failed() and
 * starts no further upload. Progress for each file is added into one running total, which gives an
 * overall percentage across all files.
 */
package com.calsavex.children.manager;

import android.util.Log;

import com.chinanetcenter.wcs.android.api.FileUploader;
import com.chinanetcenter.wcs.android.entity.OperationMessage;
import com.chinanetcenter.wcs.android.http.AsyncHttpClient;
import com.chinanetcenter.wcs.android.listener.FileUploaderListener;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.funmily.model.Token;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

public class UploadWS extends FileUploaderListener{
	public static final String TAG = UploadWS.class.getSimpleName();

	/**
	 * Each Token supplies the upload token and the File to send; filecount and mTotalFileSize are
	 * taken from this list once, in the constructor.
	 */
	public List<Token> list;
	public String requestId,fileNames;
	/**
	 * Holds codes in the form "#200#200"; the completion step removes the leading '#' to give
	 * "200#200".
	 */
	public String statuses = "";
	public int filecount = 0 ;
	public int index = 0;
	/**
	 * Running total of bytes sent across all files, not just the current one.
	 */
	private long mUploadedFileSize = 0;
	/**
	 * Bytes already counted for the current file, so that each progress callback adds only the new
	 * part.
	 */
	private int mLastBitWritten = 0;
	private long mTotalFileSize = 0;
	private boolean mStop = false;

	public UploadFileWSManager uploadListener;

	public UploadWS(List<Token> list,String requestId,String fileNames,UploadFileWSManager uploadListener ) {
		this.list = list;
		this.requestId = requestId;
		this.fileNames = fileNames;
		this.uploadListener = uploadListener;
		statuses = "";
		index = 0;
		filecount = list.size();
		for (final Token item : list) {
			// File.length() returns 0 for a file that does not exist, so such a file adds nothing
			// to the total.
			mTotalFileSize += item.file.length();
		}
	}

	public void startUpload() {
		startUpload(0);
	}
	/**
	 * Also called from onSuccess with the next index; an empty list goes straight to the
	 * completion branch and reports an empty status string.
	 */
	public void startUpload(int index) {
		Log.e(TAG, "upLoad: " +index);
		this.index = index;
		if ( list != null &&  list.size() > index ) {
			Token token = list.get(index);
			upload(token.token , token.file );
		} else {
			Log.e(TAG, "upLoad: in else");
			// The length > 1 check removes the leading '#' only when at least one code was
			// recorded.
			if(statuses != null && statuses.length() > 1){
				statuses = statuses.substring(1);
			}
			if(uploadListener != null){
				Log.e(TAG, "upLoad: on upload file complete");
				uploadListener.onUploadFileComplete(requestId, fileNames, statuses);
			}
		}
	}
	private void upload(String token, File file ) {
		Log.e(TAG, "upload: -->" + file.getAbsolutePath());
		// Reset here because the bytesWritten value in onProgress restarts for each new file.
		mLastBitWritten = 0;
		FileUploader.upload(token  , file , this);
	}

	/**
	 * 获取异步请求httpClient
	 */
	public AsyncHttpClient getAsyncHttpClient() {
		try {

			// Reads a private static field declared on FileUploader's superclass; the method
			// returns null if the field is missing or cannot be read.
			Field field = FileUploader.class.getSuperclass().getDeclaredField("sAsyncHttpClient");
			field.setAccessible(true);
			AsyncHttpClient client = (AsyncHttpClient) field.get(null);
			return client;

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onSuccess(final int statusCode, JSONObject response) {
		LogUtil.e(TAG, statusCode+" "+response.toString());
		statuses = statuses+"#"+statusCode;
		// Advancing the index here and calling startUpload chains the next file once the previous
		// one has finished.
		index ++;
		startUpload(index);
	}

	@Override
	public void onFailure(OperationMessage error) {
		LogUtil.e(TAG, error.toString());
		// Nothing here calls startUpload again, so the remaining files in the list are not
		// uploaded.
		if (uploadListener != null) {
			uploadListener.failed();
		}
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		if (uploadListener != null) {
			// Adds only the increase since the last callback: if 300 bytes were seen before and
			// 500 are reported now, 200 is added.
			mUploadedFileSize += (bytesWritten - mLastBitWritten);
			mLastBitWritten = bytesWritten;
			// For example, 500 bytes sent out of 2000 in total gives (500/2000)*100 = 25; a total
			// of zero gives 0 and avoids dividing by zero.
			int percent = (int) ((mTotalFileSize > 0) ? (float) mUploadedFileSize / (float) mTotalFileSize*100 : 0);
			// index+1 turns the zero-based position into a count that starts at 1, such as file 2
			// of 3.
			uploadListener.transferred(totalSize, bytesWritten, percent ,index+1,filecount);
		}
	}

	public interface UploadFileWSManager{
		void onUploadFileComplete(String requestId, String filename, String status);
		void transferred(long totalSize, long writtenSize, int percent,int curIndex,int allCount);
		void failed();
	}

	public void setUploadFileWSManager(UploadFileWSManager uploadListener) {
		this.uploadListener = uploadListener;
	}
}
