/*
 * Guards CoursewareDynamicActivity.downloadFileIfNotExist behind five runtime permissions. It runs
 * the download at once when all are held, and otherwise requests them under code 0. The activity
 * must forward its permission results here. That method runs the download only if every permission
 * was granted, and otherwise calls onPermissionDenied.
 */
package com.calsavex.children.activity.dynamic;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CoursewareDynamicActivityPermissionsDispatcher {
    private static final int REQUEST_DOWNLOADFILEIFNOTEXIST = 0;
    private static final String[] PERMISSION_DOWNLOADFILEIFNOTEXIST = new String[]{Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA};

    private CoursewareDynamicActivityPermissionsDispatcher() {
    }

    static void downloadFileIfNotExistWithPermissionCheck(CoursewareDynamicActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOADFILEIFNOTEXIST)) {
            target.downloadFileIfNotExist();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADFILEIFNOTEXIST, REQUEST_DOWNLOADFILEIFNOTEXIST);
        }

    }

    static void onRequestPermissionsResult(CoursewareDynamicActivity target, int requestCode, int [] grantResults) {
        // Results for other request codes are ignored.
        if(requestCode == REQUEST_DOWNLOADFILEIFNOTEXIST) {
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.downloadFileIfNotExist();
            } else {
                target.onPermissionDenied();
            }
        }

    }
}
