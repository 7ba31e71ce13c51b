/*
 * Stand-in for the Appodeal ad SDK, which no registry serves. It shows no ads: it keeps the
 * disabled networks and the consent, and counts show requests, so that a test can read them; it
 * asks the platform for the permissions that are not granted yet, handing each answer to the app's
 * callback. The other settings change nothing here.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Appodeal {

    /** Takes the answer for each permission that requestAndroidMPermissions asked for. */
    public interface PermissionCallbacks {
        void onPermissionResult(String permission, int result);
    }

    static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION"};
    static final int PERMISSIONS_REQUEST_CODE = 0xADD;

    public static final Set<String> disabledNetworks = new LinkedHashSet<>();
    public static Boolean consent;
    public static int showCount;

    public static void disableNetwork(Context context, String network) {
        disabledNetworks.add(network);
    }

    public static void muteVideosIfCallsMuted(boolean mute) {
    }

    public static void setChildDirectedTreatment(boolean childDirected) {
    }

    public static void setAutoCache(int adTypes, boolean enabled) {
    }

    /**
     * The platform sends the answer to the activity itself, after its permission screen has paused
     * the activity; so the answers are read when the activity resumes after that pause.
     */
    public static void requestAndroidMPermissions(final Activity activity, final PermissionCallbacks callbacks) {
        final List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean paused;

            @Override public void onActivityPaused(Activity a) {
                paused |= a == activity;
            }

            @Override public void onActivityResumed(Activity a) {
                if (a == activity && paused) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    for (String permission : missing) {
                        callbacks.onPermissionResult(permission, activity.checkSelfPermission(permission));
                    }
                }
            }

            @Override public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override public void onActivityCreated(Activity a, Bundle state) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
        });
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
    }

    public static void initialize(Activity activity, String key, int adTypes, boolean hasConsent) {
        consent = hasConsent;
    }

    /** Shows nothing real: it only counts the request. */
    public static boolean show(Activity activity, int adTypes) {
        showCount++;
        return false;
    }
}
