package com.seldatix.earthonline.livewebcams.app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.appodeal.ads.Appodeal;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.util.Toaster;

/**
 * Takes the answers to the permission request that initAds hands to Appodeal. A refused storage
 * permission is told to the user; every other answer needs nothing.
 */
public class PermissionsCallback implements Appodeal.PermissionCallbacks {

    private final Activity activity;

    public PermissionsCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionResult(String permission, int result) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                && result != PackageManager.PERMISSION_GRANTED) {
            Toaster.show(activity, activity.getString(R.string.msg_storage_permission_denied));
        }
    }
}
