/*
 * Wraps one activity for runtime permission work. The check methods ask ContextCompat whether each
 * permission is granted, and requestPermission passes the request code to ActivityCompat. The
 * activity must forward its own onRequestPermissionsResult here, so that a fully granted answer
 * becomes a broadcast a receiver can act on.
 */
package com.example.umarkhalil.indianindependenceday.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for the runtime permissions of the index screen. Once every permission asked under
 * 33 (camera) or 22 (gallery) is granted, it sends the "permission_granted" broadcast with that action.
 */
public class PermissionModule {

    private final Activity activity;

    public PermissionModule(Activity activity) {
        this.activity = activity;
    }

    public boolean checkCameraPermission() {
        // Camera use also needs storage, so both must be granted; when the camera is denied, the
        // storage check is not made.
        return isGranted(Manifest.permission.CAMERA) && checkReadWritePermission();
    }

    public boolean checkReadWritePermission() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this return, an empty array would pass the loop below untouched and the
        // broadcast would be sent.
        if (grantResults.length == 0) {
            return;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Any other request code, for example 11, gives null, so nothing is sent even when every
        // permission is granted.
        String action = requestCode == 33 ? "camera" : requestCode == 22 ? "gallery" : null;
        if (action != null) {
            activity.sendBroadcast(new Intent("permission_granted").putExtra("action", action));
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
