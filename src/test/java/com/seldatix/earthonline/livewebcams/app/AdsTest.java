/*
 * Tests the ad rules of the grid and EarthOnlineApplication: the consent flag given to Appodeal
 * when the grid starts, the interstitial shown when leaving a cam, the growing wait between ads,
 * and the runtime permission request. Appodeal's static consent, disabledNetworks and showCount
 * are read and reset directly. The application's lastCheckTime and checkCount are rewound to stand
 * for elapsed time. Before each test the server is turned off and the eight-cam list is loaded.
 */
package com.seldatix.earthonline.livewebcams.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.appodeal.ads.Appodeal;
import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.TestSupport;
import com.seldatix.earthonline.livewebcams.activity.CamActivity;
import com.seldatix.earthonline.livewebcams.activity.CamListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private EarthOnlineApplication app;

    @Before
    public void loadList() throws Exception {
        TestSupport.useNoServer();
        CamRepository.getInstance().parseJson(TestSupport.eightCams());
        app = EarthOnlineApplication.getInstance();
    }

    private ActivityController<CamListActivity> startGrid(boolean consent) {
        // createIntent carries the consent flag the grid passes on to the ad setup.
        return Robolectric.buildActivity(CamListActivity.class, CamListActivity.createIntent(app, consent)).setup();
    }

    @Test
    public void gridStartInitialisesAdsWithTheConsentFlag() {
        // Static state is reset so that only this grid start can set it.
        Appodeal.consent = null;
        Appodeal.disabledNetworks.clear();
        startGrid(false).pause().stop().destroy();
        assertEquals(Boolean.FALSE, Appodeal.consent);
        // Without consent, the mopub network ends up disabled.
        assertTrue(Appodeal.disabledNetworks.contains("mopub"));
    }

    @Test
    public void backFromACamShowsAnInterstitialAtMostOnceAMinute() {
        startGrid(true).pause().stop().destroy();
        // Moving the last check back 61 seconds makes an ad due.
        app.lastCheckTime -= 61_000;
        Intent intent = new Intent(app, CamActivity.class)
                .putExtra(CamRepository.CAM_INFO_EXTRA_PARAM, CamRepository.getInstance().findCamById("a1"));
        // Baseline, since showCount is static and builds up across tests.
        int shown = Appodeal.showCount;

        ActivityController<CamActivity> first = Robolectric.buildActivity(CamActivity.class, intent).setup();
        first.get().onBackPressed();
        assertEquals(shown + 1, Appodeal.showCount);
        ActivityController<CamActivity> second = Robolectric.buildActivity(CamActivity.class, intent).setup();
        second.get().onBackPressed();
        // The second back press comes within the same minute, so no second ad is shown.
        assertEquals(shown + 1, Appodeal.showCount);
        first.pause().stop().destroy();
        second.pause().stop().destroy();
    }

    @Test
    public void adsWaitOneThenTwoThenThreeMinutes() {
        // Waits grow by a minute after each ad: with checkCount at 0 an ad needs more than 60 s,
        // then more than 120 s, then more than 180 s. At 59 s, 119 s and 179 s the answer is
        // false, and checkCount ends at 3, one for each ad allowed.
        long now = System.currentTimeMillis();
        app.checkCount = 0;
        app.lastCheckTime = now - 59_000;
        assertFalse(app.shouldShowAd());
        app.lastCheckTime = now - 61_000;
        assertTrue(app.shouldShowAd());
        app.lastCheckTime = now - 119_000;
        assertFalse(app.shouldShowAd());
        app.lastCheckTime = now - 121_000;
        assertTrue(app.shouldShowAd());
        app.lastCheckTime = now - 179_000;
        assertFalse(app.shouldShowAd());
        app.lastCheckTime = now - 181_000;
        assertTrue(app.shouldShowAd());
        assertEquals(3, app.checkCount);
    }

    @Test
    public void permissionRequestReachesThePlatformAndARefusedStorageIsTold() {
        ActivityController<CamListActivity> grid = startGrid(true);
        // The first grid start asks for storage and coarse location together.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(grid.get()).getLastRequestedPermission().requestedPermissions);
        // Only location is granted, so storage stays refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Resuming after the request makes the grid show the storage-denied toast.
        grid.pause().resume();
        assertEquals(app.getString(R.string.msg_storage_permission_denied), TestSupport.lastToast());
        grid.pause().stop().destroy();

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With storage granted and location refused, the next start asks only for location.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int toasts = ShadowToast.shownToastCount();
        grid = startGrid(true);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(grid.get()).getLastRequestedPermission().requestedPermissions);
        grid.pause().resume();
        // No new toast is shown when storage is granted.
        assertEquals(toasts, ShadowToast.shownToastCount());
        grid.pause().stop().destroy();
    }
}
