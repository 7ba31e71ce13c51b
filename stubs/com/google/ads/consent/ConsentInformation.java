/*
 * Stand-in for the ad-consent service, which is not rebuilt here. With no consent server the
 * user's region is unknown, so the status stays UNKNOWN and consent must be asked
 * (isRequestLocationInEeaOrUnknown() is true). The update answers on the main thread, as the
 * service does.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final ConsentInformation instance = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
            }
        });
    }

    /** Whether consent must be asked: true while the user's region is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
