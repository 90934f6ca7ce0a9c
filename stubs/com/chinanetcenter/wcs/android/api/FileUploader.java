// Stand-in for the ChinaNetCenter (WangSu) WCS Android uploader (com.chinanetcenter.wcs.android.api.FileUploader),
// which no registry serves: uploads a file with its upload token as a multipart/form-data POST
// (fields "token" and "file") to the URL given by setUploadUrl.
package com.chinanetcenter.wcs.android.api;

import com.chinanetcenter.wcs.android.listener.FileUploaderListener;

import java.io.File;

public class FileUploader extends BaseApi {
    private static volatile String sUploadUrl;

    public static void setUploadUrl(String url) {
        sUploadUrl = url;
    }

    public static void upload(String token, File file, FileUploaderListener listener) {
        getAsyncHttpClient().postFile(sUploadUrl, token, file, listener);
    }
}
