/*
 * Stand-in for the consent SDK's status type (ad-consent service, not rebuilt here).
 */
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
