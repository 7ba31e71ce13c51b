/*
 * Receives an advertising ID lookup result, or null when the lookup failed.
 */
package com.seldatix.earthonline.livewebcams.activity.gdpr;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public interface AdvertisingInfoListener {
    void onAdvertisingInfo(AdvertisingIdClient.Info info);
}
