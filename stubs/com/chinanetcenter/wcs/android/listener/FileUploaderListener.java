// Stand-in for the ChinaNetCenter (WangSu) WCS Android uploader (com.chinanetcenter.wcs.android.listener.FileUploaderListener),
// which no registry serves: the callbacks of one file upload, called on the main thread.
package com.chinanetcenter.wcs.android.listener;

import com.chinanetcenter.wcs.android.entity.OperationMessage;

import org.json.JSONObject;

public abstract class FileUploaderListener {

    public abstract void onSuccess(int statusCode, JSONObject response);

    public abstract void onFailure(OperationMessage message);

    public void onProgress(int bytesWritten, int totalSize) {
    }
}
