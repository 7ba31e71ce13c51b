/*
 * Stand-in for the Appodeal ad SDK, which no registry serves. It shows no ads: it keeps what the
 * app told it, so that a test can read it, and asks the platform for the permissions that are not
 * granted yet, handing each answer to the app's callback.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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
    public static final Map<Integer, Boolean> autoCache = new HashMap<>();
    public static boolean videosMutedIfCallsMuted;
    public static boolean childDirectedTreatment;
    public static String appKey;
    public static int initializedAdTypes;
    public static Boolean consent;
    public static int showCount;
    public static int lastShownAdTypes;

    public static void disableNetwork(Context context, String network) {
        disabledNetworks.add(network);
    }

    public static void muteVideosIfCallsMuted(boolean mute) {
        videosMutedIfCallsMuted = mute;
    }

    public static void setChildDirectedTreatment(boolean childDirected) {
        childDirectedTreatment = childDirected;
    }

    public static void setAutoCache(int adTypes, boolean enabled) {
        autoCache.put(adTypes, enabled);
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
        appKey = key;
        initializedAdTypes = adTypes;
        consent = hasConsent;
    }

    /** Shows nothing real: it only counts the request. */
    public static boolean show(Activity activity, int adTypes) {
        showCount++;
        lastShownAdTypes = adTypes;
        return false;
    }
}
