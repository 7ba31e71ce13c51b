/*
 * Tests the consent screen. It checks the text and buttons of the form, and that Yes and No both
 * open the grid with a matching gdpr_consent extra and store the answer in the "appodeal" shared
 * preferences. A stored yes skips the form, and a null advertising-info result opens the grid
 * without consent even when yes was stored. The helpers poll for the next started screen and for
 * the form, since both can appear after setup returns.
 */
package com.seldatix.earthonline.livewebcams.activity.gdpr;

import static com.seldatix.earthonline.livewebcams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.TestSupport;
import com.seldatix.earthonline.livewebcams.activity.CamListActivity;
import com.seldatix.earthonline.livewebcams.activity.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GDPRActivityTest {

    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        // Polls until a screen has been started, storing the intent at the moment it appears.
        waitFor("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static GDPRActivity showForm(Intent intent) {
        GDPRActivity gdpr = Robolectric.buildActivity(GDPRActivity.class, intent).setup().get();
        // Waits until the Yes button exists, which means the form has been shown.
        waitFor("the consent form", () -> gdpr.findViewById(R.id.tv_yes) != null);
        return gdpr;
    }

    private static void assertGrid(Intent intent, boolean consent) {
        assertEquals(CamListActivity.class.getName(), intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(consent, intent.getBooleanExtra("gdpr_consent", !consent));
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("appodeal", 0);
    }

    @Test
    public void yesOnTheFormAfterStartOpensTheGridWithConsentAndIsRemembered() throws Exception {
        TestSupport.useNoServer();
        // GDPRActivity receives the intent InitActivity started it with, as on a real start.
        GDPRActivity gdpr = showForm(next(Robolectric.buildActivity(InitActivity.class).setup().get()));
        TextView text = gdpr.findViewById(R.id.tv_text);
        // The link span in the text covers exactly "Learn more."
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("Learn more.", text.getText().subSequence(
                ((Spanned) text.getText()).getSpanStart(links[0]), ((Spanned) text.getText()).getSpanEnd(links[0])).toString());
        // The No button shows the gdpr_disagree string in upper case.
        assertEquals(gdpr.getString(R.string.gdpr_disagree).toUpperCase(),
                ((TextView) gdpr.findViewById(R.id.tv_no)).getText().toString());

        gdpr.findViewById(R.id.tv_yes).performClick();
        assertGrid(shadowOf(gdpr).getNextStartedActivity(), true);
        assertTrue(gdpr.isFinishing());
        assertTrue(prefs().getBoolean("result_gdpr", false));

        // Started again with no intent: the stored yes opens the grid with consent, and the form
        // is never built.
        GDPRActivity again = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        assertGrid(next(again), true);
        assertNull(again.findViewById(R.id.tv_yes));
    }

    @Test
    public void noAndAFailedLookupOpenTheGridWithoutConsent() {
        GDPRActivity gdpr = showForm(null);
        gdpr.findViewById(R.id.tv_no).performClick();
        assertGrid(shadowOf(gdpr).getNextStartedActivity(), false);
        // A No is stored too, as false.
        assertTrue(prefs().contains("result_gdpr"));
        assertFalse(prefs().getBoolean("result_gdpr", true));

        // A stored yes is written first, to show that a failed lookup overrides it.
        prefs().edit().putBoolean("result_gdpr", true).commit();
        GDPRActivity failed = Robolectric.buildActivity(GDPRActivity.class).create().get();
        // A null advertising-info result sends the user to the grid without consent and without
        // showing the form.
        failed.onAdvertisingInfo(null);
        assertGrid(shadowOf(failed).getNextStartedActivity(), false);
        assertNull(failed.findViewById(R.id.tv_yes));
    }
}
