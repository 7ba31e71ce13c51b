/*
 * Stand-in for the ad-id service of a device's Play services, which is not rebuilt here: it
 * answers as a device whose ad tracking is not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info(false);
    }

    public static final class Info {
        private final boolean limitAdTracking;

        public Info(boolean limitAdTracking) {
            this.limitAdTracking = limitAdTracking;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
