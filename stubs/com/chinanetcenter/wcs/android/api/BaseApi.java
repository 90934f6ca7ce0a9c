// Stand-in for the ChinaNetCenter (WangSu) WCS Android uploader: the base of FileUploader.
// The app (manager/UploadWS) reads the private static field sAsyncHttpClient of FileUploader's superclass by
// reflection to cancel a running upload, so that field lives here under that name.
package com.chinanetcenter.wcs.android.api;

import com.chinanetcenter.wcs.android.http.AsyncHttpClient;

public class BaseApi {
    private static AsyncHttpClient sAsyncHttpClient = new AsyncHttpClient();

    static AsyncHttpClient getAsyncHttpClient() {
        return sAsyncHttpClient;
    }
}
