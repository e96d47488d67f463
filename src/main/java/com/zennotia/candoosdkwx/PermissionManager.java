/*
 * Requests camera, microphone and external storage read/write permissions in one batch and reports
 * a single outcome to a listener. requestPermissions collects only the permissions not yet
 * granted. If none remain, or the activity is null, it calls the listener at once with success.
 * Otherwise it stores the listener and asks the system, and the answer arrives later through
 * onRequestPermissionsResult, which the hosting module must forward. The stored listener is
 * singleton state, so a newer pending request replaces the listener of an older one.
 */
package com.zennotia.candoosdkwx;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static PermissionManager instance;
    /**
     * Request code that ties system results to this manager's own request; results with any other
     * code are ignored.
     */
    private static final int PERMISSION_REQ_ID = 0x20;

    private PermissionManager() {}

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    private OnPermissionListener mPermissionListener;

    public void requestPermissions(Activity activity, OnPermissionListener listener) {
        if (activity != null) {
            List<String> lsPermission = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                lsPermission.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                lsPermission.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lsPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lsPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Only this branch defers the answer; the stored listener is used when the result
            // comes back.
            if (lsPermission.size() > 0) {
                mPermissionListener = listener;
                ActivityCompat.requestPermissions(activity, lsPermission.toArray(new String[0]), PERMISSION_REQ_ID);
                return;
            }
        }
        if (listener != null) {
            listener.onCompleted(true, "");
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            // A null or empty grantResults array leaves this false and calls no listener at all.
            boolean bAllGranted = false;
            if (grantResults != null && grantResults.length > 0) {
                bAllGranted = true;
                // The loop stops at the first denial and reports that permission's message. For
                // example, with results [GRANTED, DENIED] for [CAMERA, RECORD_AUDIO], the listener
                // gets onCompleted(false, microphone message).
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    bAllGranted = false;
                    if (mPermissionListener != null) {
                        mPermissionListener.onCompleted(bAllGranted, getPermissionMsg(permissions[i]));
                    }
                    break;
                }
                // Reached with true only when every entry was granted, so the listener is called
                // exactly once per result.
                if (bAllGranted && mPermissionListener != null) {
                    mPermissionListener.onCompleted(true, "");
                }
            }
        }
    }

    /**
     * Maps a denied permission to its user-facing message; any other permission name gives an
     * empty string.
     */
    private String getPermissionMsg(String permission) {
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "存储卡写权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.CAMERA)) {
            return "相机权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return "麦克风权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return "存储卡读权限被禁止啦！";
        }
        return "";
    }

    public interface OnPermissionListener {
        void onCompleted(boolean success, String msg);
    }

}
