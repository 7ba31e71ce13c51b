/*
 * Walks the app's start-up chain the way a user would. It builds InitActivity and takes the intent
 * that activity starts; when GDPRActivity comes next, it presses the yes view there. It then
 * builds CamListActivity from the resulting intent and lists the cams CamRepository holds. The
 * single intent slot carries each screen's hand-off to the next, and every step waits on the main
 * looper through TestSupport.waitFor before it reads views.
 */
package com.seldatix.earthonline.livewebcams;

import static com.seldatix.earthonline.livewebcams.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.seldatix.earthonline.livewebcams.activity.CamListActivity;
import com.seldatix.earthonline.livewebcams.activity.InitActivity;
import com.seldatix.earthonline.livewebcams.activity.gdpr.GDPRActivity;
import com.seldatix.earthonline.livewebcams.model.Webcam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher screen under Robolectric and prints what each screen shows.
 * Run by name (mvn -q test -Dtest=AppLauncher); it is not part of the test suite. With no
 * network here, the shared client is pointed at a closed loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestSupport.useNoServer();
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // A one-element array because the lambda below may only capture effectively final locals,
        // yet it has to hand back the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow's queue, so the first non-null
        // result is stored rather than asked for again.
        waitFor("the screen after InitActivity", () -> (next[0] = shadowOf(init).getNextStartedActivity()) != null);
        System.out.println("InitActivity: " + text(init, R.id.loading_progress_text_view));

        if (GDPRActivity.class.getName().equals(next[0].getComponent().getClassName())) {
            Activity gdpr = Robolectric.buildActivity(GDPRActivity.class, next[0]).setup().get();
            waitFor("the consent form", () -> gdpr.findViewById(R.id.tv_yes) != null);
            System.out.println("GDPRActivity: " + text(gdpr, R.id.tv_text)
                    + "\n  [" + text(gdpr, R.id.tv_yes) + "]  [" + text(gdpr, R.id.tv_no) + "]"
                    + "\n  (answering: " + text(gdpr, R.id.tv_yes) + ")");
            // The consent screen must start the grid within this click, since its next intent is
            // read straight after without waiting.
            gdpr.findViewById(R.id.tv_yes).performClick();
            next[0] = shadowOf(gdpr).getNextStartedActivity();
        }

        // Building from the handed-on intent keeps whatever extras InitActivity or the consent
        // screen put on it.
        Activity grid = Robolectric.buildActivity(CamListActivity.class, next[0]).setup().get();
        waitFor("the grid's page text", () -> text(grid, R.id.cam_list_pages_info_text_view).length() > 0);
        System.out.println("CamListActivity: page " + text(grid, R.id.cam_list_pages_info_text_view)
                + ", cams of the bundled list:");
        for (Webcam cam : CamRepository.getInstance().getCams()) {
            System.out.println("  " + cam.getName() + " (" + cam.getCountryCode() + ", "
                    + (cam.getType() == Webcam.TYPE_SNAPSHOT ? "snapshot" : "MJPEG") + "): " + cam.getDescription());
        }
    }

    /**
     * String.valueOf turns a null text into the word null rather than failing.
     */
    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
