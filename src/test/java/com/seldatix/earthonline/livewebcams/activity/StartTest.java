/*
 * With no server reachable, InitActivity falls back to the bundled list, loads its nine cams
 * (including rome-forum) and then opens the GDPR consent screen.
 */
package com.seldatix.earthonline.livewebcams.activity;

import static com.seldatix.earthonline.livewebcams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.TestSupport;
import com.seldatix.earthonline.livewebcams.activity.gdpr.GDPRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutNetworkLoadsBundledListAndAsksConsent() throws Exception {
        TestSupport.useNoServer();
        ShadowActivity init = shadowOf(Robolectric.buildActivity(InitActivity.class).setup().get());
        Intent[] next = new Intent[1];
        // The intent is kept when it appears, because reading it a second time returns null.
        waitFor("the next screen", () -> (next[0] = init.getNextStartedActivity()) != null);

        assertEquals(GDPRActivity.class.getName(), next[0].getComponent().getClassName());
        // Nine cams, not the eight of the test list, show that the bundled list was loaded.
        assertEquals(9, CamRepository.getInstance().getCams().length);
        assertNotNull(CamRepository.getInstance().findCamById("rome-forum"));
    }
}
