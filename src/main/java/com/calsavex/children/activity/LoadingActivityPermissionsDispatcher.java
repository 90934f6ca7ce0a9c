/*
 * Requests all five permissions as one group under a single request code. If they are already
 * held, it calls LoadingActivity.go() directly. Otherwise it asks the system, and the activity
 * forwards the result here, where it is routed to go() or onPermissionDenied().
 */
package com.calsavex.children.activity;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LoadingActivityPermissionsDispatcher {
    private static final int REQUEST_GO = 1;

    /**
     * Treated as one group: go() runs only when every entry is granted.
     */
    private static final String[] PERMISSION_GO = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};

    private LoadingActivityPermissionsDispatcher() {
    }

    static void goWithPermissionCheck(LoadingActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GO)) {
            target.go();
        } else {
            // The answer arrives through LoadingActivity.onRequestPermissionsResult, which calls
            // the method below.
            ActivityCompat.requestPermissions(target, PERMISSION_GO, REQUEST_GO);
        }
    }

    static void onRequestPermissionsResult(LoadingActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.go();
                } else {
                    target.onPermissionDenied();
                }
                break;
            // Results for any other request code are ignored.
            default:
                break;
        }
    }
}
