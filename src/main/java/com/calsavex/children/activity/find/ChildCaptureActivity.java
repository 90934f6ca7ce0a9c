/*
 * Handles the text decoded by the inherited barcode scanner and routes it by the content type that
 * QRCodeContentUtil assigns. The two school types copy a device id and a random code from the URI
 * query into fields, then startQRTask sends them with a type number to RecordQRCodeTask. YCH_KTV
 * and CC_FUNMILY offer, through a dialog, to launch an installed package or to open the scanned
 * link. CC_TP posts the phone's Wi‑Fi IP, a code and the courseware URL given at launch to a host
 * built from the scanned ip and port. Rejections that keep scanning post a delayed message to the
 * inherited handler, while completed paths call finish.
 */
package com.calsavex.children.activity.find;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.zxing.Result;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.AbsCaptureActivity;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.activity.projection.ScreenSuccessActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.RecordQRCodeTask;
import com.calsavex.children.task.RecordQRCodeTask.RecordQRCodeRequest;
import com.calsavex.children.task.projection.SendQRCodeInfoProjectionTask;
import com.calsavex.children.task.projection.SendQRCodeInfoProjectionTask.SendQRCodeInfoProjectionRequest;
import com.calsavex.children.utils.QRCodeContentUtil;
import com.calsavex.children.utils.QRCodeContentUtil.ContentType;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.funmily.util.WifiUtil;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.ToastUtil;

public class ChildCaptureActivity extends AbsCaptureActivity {
    /**
     * Number sent with the record request and checked again when it completes. handleDecode sets 3
     * for CC_SCHOOL and 0 for CC_SCHOOL_WEB before calling startQRTask.
     */
    private int type;

    /**
     * Taken from the d or webid query parameter. Both school branches return before startQRTask
     * when it is empty, so the request always carries a non-empty value.
     */
    private String mDeviceId;

    /**
     * Taken from the r or ran query parameter with no check, so it is null when that parameter is
     * missing.
     */
    private String mRandomCode;

    /**
     * Intent extra key read in onCreate. The CC_TP branch refuses to project without it.
     */
    public static final String COURSE_WARE_URL = "course_ware_url";

    private String mCoursewareUrl;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Read only when the extra is present; otherwise mCoursewareUrl stays null and CC_TP scans
        // are rejected.
        if (getIntent().hasExtra(COURSE_WARE_URL)) {
            mCoursewareUrl = getIntent().getStringExtra(COURSE_WARE_URL);
        }
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // The superclass handling runs first, and everything below only reacts to the decoded
        // text.
        super.handleDecode(rawResult, barcode);
        String contentStr = rawResult.getText();
        // Empty decoded text is reported and nothing else happens: no task starts and the activity
        // stays open.
        if (contentStr.equals("")) {
            ToastUtil.showErrorToast("Scan failed!");
        } else {
            ContentType contentType = QRCodeContentUtil.analyzeContentType(contentStr);
            switch (contentType) {
                case CC_SCHOOL:
                    Uri uri = Uri.parse(contentStr);
                    // The e check is optional. A missing or empty e skips it, while a present
                    // value must parse to an int equal to Constants.v or the scan is rejected.
                    String e = uri.getQueryParameter("e");
                    if (!TextUtils.isEmpty(e)) {
                        int version = Integer.valueOf(e);
                        if (version != Constants.v) {
                            ToastUtil.showErrorToast(Util.getString(R.string.er_code_fail));
                            return;
                        }
                    }
                    this.mDeviceId = uri.getQueryParameter("d");

                    if (TextUtils.isEmpty(mDeviceId)) {
                        ToastUtil.showErrorToast(Util.getString(R.string.er_code_fail));
                        return;
                    }
                    this.mRandomCode = uri.getQueryParameter("r");

                    this.type = 3;
                    startQRTask();
                    break;
                case CC_SCHOOL_WEB:
                    Uri uriWeb = Uri.parse(contentStr);
                    // The web variant reads webid and ran instead of d and r, but keeps the same
                    // empty-id rule.
                    this.mDeviceId = uriWeb.getQueryParameter("webid");
                    if (TextUtils.isEmpty(mDeviceId)) {
                        ToastUtil.showErrorToast(Util.getString(R.string.er_code_fail));
                        return;
                    }
                    this.mRandomCode = uriWeb.getQueryParameter("ran");

                    this.type = 0;
                    startQRTask();
                    break;
                case CC_SCHOOL_SHOP:
                    // No query values are read here; the scanned text only selects this branch.
                    goToDuiba();
                    break;
                case YCH_KTV: {
                    final ContentType contentType_ktv = contentType;
                    // If the content type's package is installed, ask before launching it.
                    // Otherwise ask before opening the scanned text as a URI in whatever app
                    // handles it.
                    if (QRCodeContentUtil.isPackageInstalled(contentType_ktv.getPackageName(),
                            getPackageManager())) {
                        final String packageName = contentType_ktv.getPackageName();
                        String apkName = QRCodeContentUtil.getAppNameByPackage(this,
                                contentType_ktv.getPackageName());
                        BaseDialog.getDialog(this,
                                null,
                                Util.getString(R.string.is_open) + apkName,
                                Util.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel resumes scanning by sending restart_preview to
                                        // the inherited handler after 500 ms. Nothing is sent when
                                        // the handler is null.
                                        if (getHandler() != null) {
                                            getHandler().sendEmptyMessageDelayed(R.id.restart_preview,
                                                    500);
                                        }
                                    }
                                },
                                Util.getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                                        // If the package has no launch intent, the dialog closes
                                        // and the activity stays open.
                                        if (intent != null) {
                                            setHasFinishAnimation(true);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }).show();
                    } else {
                        final Uri finaluri = Uri.parse(contentStr);
                        BaseDialog.getDialog(this,
                                null,
                                Util.getString(R.string.open_web_doanload),
                                Util.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (getHandler() != null) {
                                            getHandler().sendEmptyMessageDelayed(R.id.restart_preview,
                                                    500);
                                        }
                                    }
                                },
                                Util.getString(R.string.sure),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, finaluri);
                                        // 查看引用uri的http or https协议的页面，让手机上能查看该页面的软件去分析
                                        setHasFinishAnimation(true);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();

                    }
                    break;
                }
                // Same flow as YCH_KTV, with the package name taken from this content type.
                case CC_FUNMILY: {
                    final ContentType contentType_ftn = contentType;
                    if (QRCodeContentUtil.isPackageInstalled(contentType_ftn.getPackageName(),
                            getPackageManager())) {
                        final String packageName = contentType_ftn.getPackageName();
                        String apkName = QRCodeContentUtil.getAppNameByPackage(this,
                                contentType_ftn.getPackageName());
                        BaseDialog.getDialog(this,
                                null,
                                Util.getString(R.string.is_open) + apkName,
                                Util.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (getHandler() != null) {
                                            getHandler().sendEmptyMessageDelayed(R.id.restart_preview,
                                                    500);
                                        }
                                    }
                                },
                                Util.getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                                        if (intent != null) {
                                            setHasFinishAnimation(true);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }).show();
                    } else {
                        final Uri finaluri = Uri.parse(contentStr);
                        BaseDialog.getDialog(this,
                                null,
                                Util.getString(R.string.open_web_doanload),
                                Util.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (getHandler() != null) {
                                            getHandler().sendEmptyMessageDelayed(R.id.restart_preview,
                                                    500);
                                        }
                                    }
                                },
                                Util.getString(R.string.sure),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, finaluri);
                                        setHasFinishAnimation(true);
                                        // 查看引用uri的http or https协议的页面，让手机上能查看该页面的软件去分析
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();

                    }
                    break;
                }
                case UNKNOWN:
                    // URLUtil.isNetworkUrl accepts http and https text. Such a link opens in
                    // AbsWebActivity under the url extra; anything else only shows a toast.
                    if (URLUtil.isNetworkUrl(contentStr)) {
                        Intent intent = new Intent(this, AbsWebActivity.class);
                        intent.putExtra("url", contentStr);
                        startActivity(intent);
                    } else {
                        ToastUtil.showErrorToast(Util.getString(R.string.er_code_not_identify));
                    }
                    // Both outcomes close the scanner, unlike the rejections above, which leave it
                    // open.
                    setHasFinishAnimation(true);
                    finish();
                    break;

                case CC_TP:// 投屏
                    // Projection needs the courseware URL passed at launch. Without it the user is
                    // told to use the scan code, and decode_failed is posted after 500 ms so
                    // scanning continues.
                    if (TextUtils.isEmpty(this.mCoursewareUrl)) {
                        ToastUtil.showErrorToast(Util.getString(R.string.use_scan_code));
                        if (getHandler() != null) {
                            getHandler().sendEmptyMessageDelayed(R.id.decode_failed, 500);
                        }
                        return;
                    }
                    Uri uri_tp = Uri.parse(contentStr);
                    // ip and p build the host below, and r becomes the request's code. None of
                    // them is checked for null.
                    String ip = uri_tp.getQueryParameter("ip");
                    String port = uri_tp.getQueryParameter("p");
                    String code = uri_tp.getQueryParameter("r");
                    String phoneIP = WifiUtil.getCurrentWifiPhoneIp();
                    // The phone's own Wi‑Fi IP goes into the request alongside the scanned code
                    // and the courseware URL.
                    SendQRCodeInfoProjectionRequest request = new SendQRCodeInfoProjectionRequest(phoneIP, code, mCoursewareUrl);
                    SendQRCodeInfoProjectionTask task = new SendQRCodeInfoProjectionTask(ChildCaptureActivity.this, request, new OnTaskCompleteListener<Boolean>() {

                        @Override
                        public void onTaskCancel() {

                        }

                        @Override
                        public void onTaskComplete(Boolean result) {
                            Intent intent = new Intent(ChildCaptureActivity.this, ScreenSuccessActivity.class);
                            // All extras of the launching intent, including course_ware_url, are
                            // copied to the success screen.
                            intent.putExtras(ChildCaptureActivity.this.getIntent());
                            startActivity(intent);
                            setHasFinishAnimation(true);
                            finish();
                        }

                        @Override
                        public void onTaskFailed(String msg, int errorCode) {
                            // On failure the scanner stays open through decode_failed, and the
                            // same-LAN message is shown.
                            if (getHandler() != null) {
                                getHandler().sendEmptyMessageDelayed(R.id.decode_failed, 500);
                            }
                            ToastUtil.showErrorToast(Util.getString(R.string.keep_same_lan));
                        }

                        @Override
                        public void onTaskLoadMoreComplete(Boolean result) {

                        }

                    });
                    Constants.BOX_PROJECTION_HOST = "http://" + ip + ":" + port + "/";
                    task.url = Constants.BOX_PROJECTION_HOST;

                    task.start();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 跳转到兑吧页面
     */
    private void goToDuiba() {
        Intent intent = new Intent(this, AbsWebActivity.class);
        // Opens AbsWebActivity on the fixed Constants.DUIBA_HTML address and closes the scanner.
        // Unlike the other launches, no finish animation flag is set.
        intent.putExtra("url", Constants.DUIBA_HTML);
        startActivity(intent);
        finish();
    }

    private void startQRTask() {
        // Without a logged-in user the scan is dropped silently: no request, no toast and no
        // finish.
        if (Constants.getUser() == null) {
            return;
        }
        // Reads the fields that handleDecode has just set, so it must run after they are assigned.
        RecordQRCodeRequest request = new RecordQRCodeRequest(Constants.getUser().playerId, mDeviceId, mRandomCode, type);

        new RecordQRCodeTask(this, request, new OnTaskCompleteListener<Boolean>() {

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskComplete(Boolean result) {
                // Only a true result finishes the activity; a false result leaves it open with no
                // message. A type of 3 picks a different success string from the other types.
                if (result) {
                	if(type==3){
                		ToastUtil.showErrorToast(Util.getString(R.string.scan_scccess));
                	}else{
                		ToastUtil.showErrorToast(Util.getString(R.string.scan_success));
                	}
                    setHasFinishAnimation(true);
                    finish();
                }
            }

            @Override
            public void onTaskFailed(String msg, int errorCode) {

            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {
            }
        }).start();

    }

}
