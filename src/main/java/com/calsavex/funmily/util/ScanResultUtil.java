/*
 * Parses scanned QR code strings as URIs, first turning each "@#@" delimiter into a comma so the
 * "ych" parameter can be split into items.
 */
package com.calsavex.funmily.util;

import android.net.Uri;

import com.obtazo.library.abs.AbsActivity;

public final class ScanResultUtil {


    public static final String DELIMITER = "@#@";
    private static final String KTV_BOX_FLAG = "ych=100" + DELIMITER;
    private static final String TV_BOX_FLAG = "ych=101" + DELIMITER;
    private static final String SENDMONEY = "ych=105" + DELIMITER;

    public static void handleScanResult(AbsActivity activity, String code) {
    }

    public static String[] getQRCodeDetail(String code) {
        Uri uri = Uri.parse(code.replace(ScanResultUtil.DELIMITER, ","));
        String queryParameter = uri.getQueryParameter("ych");
        if (queryParameter == null) {
            return new String[]{};
        }
        return queryParameter.split(",");
    }

    /**
     * True when a versioncode parameter is present, even with an empty value.
     */
    public static boolean hasVersionCode(String code){
        Uri uri = Uri.parse(code.replace(ScanResultUtil.DELIMITER, ","));
        String queryParameter = uri.getQueryParameter("versioncode");
        return queryParameter!=null;
    }
}
