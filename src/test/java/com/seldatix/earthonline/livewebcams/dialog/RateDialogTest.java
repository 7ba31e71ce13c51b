/*
 * Tests RateDialog on a running grid. It stays hidden before the third launch, then shows on some
 * calls until the user picks rate or never. Each choice is written as text to the private file
 * "rt". showWithin repeats show() until the dialog appears: 60 failed tries are taken as "not
 * shown", and 200 tries as enough to see it.
 */
package com.seldatix.earthonline.livewebcams.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.TestSupport;
import com.seldatix.earthonline.livewebcams.activity.CamListActivity;
import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.storage.LaunchCounter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private ActivityController<CamListActivity> grid;
    private RateDialog dialog;

    @Before
    public void startGrid() throws Exception {
        TestSupport.useNoServer();
        CamRepository.getInstance().parseJson(TestSupport.eightCams());
        // setup runs create, start and resume, so the dialog has a live activity to attach to.
        grid = Robolectric.buildActivity(CamListActivity.class).setup();
        dialog = new RateDialog(grid.get());
    }

    @After
    public void stopGrid() {
        grid.pause().stop().destroy();
    }

    /** The roll is random (seeded by the clock): asks again, a bounded number of times. */
    private boolean showWithin(int tries) throws InterruptedException {
        // Stops as soon as the dialog is showing; the short sleep lets the clock move between
        // tries.
        for (int i = 0; i < tries && !dialog.isShowing(); i++) {
            dialog.show();
            Thread.sleep(2);
        }
        return dialog.isShowing();
    }

    private static String choice() throws Exception {
        // The stored choice is read back as UTF-8 text.
        try (InputStream in = EarthOnlineApplication.getInstance().openFileInput("rt")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void showsFromTheThirdLaunchUntilNever() throws Exception {
        // The launch count is 1 at this point, below the threshold.
        assertEquals(1, LaunchCounter.getLaunchCount());
        assertFalse(showWithin(60));

        // Two increments bring the count to three launches.
        LaunchCounter.incrementLaunchCount();
        LaunchCounter.incrementLaunchCount();
        assertTrue(showWithin(200));
        dialog.findViewById(R.id.rate_dialog_remind_me_later_button).performClick();
        // "later" closes the dialog but leaves it free to show again.
        assertEquals("later", choice());
        assertFalse(dialog.isShowing());

        assertTrue(showWithin(200));
        dialog.findViewById(R.id.rate_dialog_never_again_button).performClick();
        assertEquals("never", choice());
        // After "never", no further try shows the dialog.
        assertFalse(showWithin(60));
    }

    @Test
    public void rateOpensTheAppInTheStoreAndIsNotAskedAgain() throws Exception {
        LaunchCounter.incrementLaunchCount();
        LaunchCounter.incrementLaunchCount();
        assertTrue(showWithin(200));
        dialog.findViewById(R.id.rate_dialog_rate_button).performClick();

        Intent store = shadowOf((Activity) grid.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent opens the market page for the app's package.
        assertEquals("market://details?id=com.seldatix.earthonline.livewebcams", store.getDataString());
        assertEquals("rate", choice());
        assertFalse(showWithin(60));
    }
}
