package com.calsavex.children.activity.dynamic;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CoursewareDynamicActivityPermissionsDispatcher {
    private static final int REQUEST_DOWNLOADFILEIFNOTEXIST = 0;
    private static final String[] PERMISSION_DOWNLOADFILEIFNOTEXIST = new String[]{"android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO","android.permission.CAMERA"};

    private CoursewareDynamicActivityPermissionsDispatcher() {
    }

    static void downloadFileIfNotExistWithPermissionCheck(CoursewareDynamicActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOADFILEIFNOTEXIST)) {
            target.downloadFileIfNotExist();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADFILEIFNOTEXIST, 0);
        }

    }

    static void onRequestPermissionsResult(CoursewareDynamicActivity target, int requestCode, int [] grantResults) {
        if(requestCode == 0) {
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.downloadFileIfNotExist();
            } else {
                target.onPermissionDenied();
            }
        }

    }
}
