/*
 * Checks where the startup screen gets the webcam list: from the local test server, from the cache
 * left by a previous start, from a second request when the first answer has no countries, and from
 * a bundled list chosen by locale. Each start runs InitActivity until it launches its next screen,
 * then reads the result from the shared CamRepository singleton. The last test rewinds the
 * repository's update time to find its expiry limit, and checks that an emptied repository makes
 * the grid hand control back to InitActivity.
 */
package com.seldatix.earthonline.livewebcams.activity;

import static com.seldatix.earthonline.livewebcams.TestSupport.encode;
import static com.seldatix.earthonline.livewebcams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.TestSupport;
import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    /**
     * Path the test server answers for the list request; the first test also asserts the full URL
     * built from it.
     */
    private static final String LIST = "/GooglePlay/EarthOnline/cams_1.5.0.txt";

    /**
     * One instance shared by the activities and the tests, so what one start loads is visible to
     * the next start.
     */
    private final CamRepository repository = CamRepository.getInstance();

    /**
     * Builds InitActivity and runs it through setup, then polls until it has launched a screen.
     * The one-element array lets the lambda pass the intent out. The intent is returned without
     * checking which screen it names.
     */
    private static Intent start() {
        ShadowActivity init = shadowOf(Robolectric.buildActivity(InitActivity.class).setup().get());
        Intent[] next = new Intent[1];
        // getNextStartedActivity hands the intent out only once, so it is stored at the same
        // moment it is tested for null.
        waitFor("the screen after loading", () -> (next[0] = init.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void networkListIsLoadedAndCachedForTheNextStart() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.put(LIST, encode(TestSupport.eightCams().toString()));
            EarthOnlineApplication.getInstance().onLowMemory(); // the shared client still works after
            start();
            // The first request is the list path with the query ver=1.5.5 appended.
            assertEquals("http://webcams.example" + LIST + "?ver=1.5.5", server.requests.get(0));
        }
        // Checked after the server is closed, so the eight cams come from the first answer.
        assertEquals(8, repository.getCams().length);

        // With the repository cleared and no server, the second start can only use what the first
        // start stored; the bundled list has nine cams, so a count of eight and cam x8 show the
        // cached list was used.
        repository.clear();
        TestSupport.useNoServer();
        start();
        assertEquals(8, repository.getCams().length);
        assertNotNull(repository.findCamById("x8"));
    }

    @Test
    public void listWithoutCountriesIsLoadedAgain() throws Exception {
        JSONObject noCountries = TestSupport.eightCams();
        noCountries.remove("countries");
        JSONObject oneCam = TestSupport.camList(new String[]{"a1", "1", "usa", "2", "Harbour"});
        try (TestSupport.Server server = new TestSupport.Server()) {
            // Both answers are queued for the same path and are served in order: first the list
            // without countries, then a list with one cam.
            server.put(LIST, encode(noCountries.toString()), encode(oneCam.toString()));
            start();
            // A second request shows the list without countries was rejected, and the single cam
            // left in the repository shows the second answer replaced it.
            assertEquals(2, server.requests.size());
        }
        assertEquals(1, repository.getCams().length);
    }

    @Test
    public void russianDeviceWithoutNetworkGetsTheRussianBundledList() throws Exception {
        Locale saved = Locale.getDefault();
        // Restored in the finally block, so later tests run under the default locale again.
        Locale.setDefault(new Locale("ru"));
        try {
            TestSupport.useNoServer();
            start();
        } finally {
            Locale.setDefault(saved);
        }
        // A Cyrillic letter in the cam name shows the Russian bundled list was picked.
        assertTrue(repository.findCamById("rome-forum").getName().matches(".*[\u0400-\u04FF].*"));
    }

    @Test
    public void expiredDataSendsTheGridBackToStart() throws Exception {
        repository.parseJson(TestSupport.eightCams());
        // Set through reflection to give the data any age without waiting.
        Field lastUpdate = CamRepository.class.getDeclaredField("lastUpdateTime");
        lastUpdate.setAccessible(true);
        // An age of 14,300,000 ms is not expired and 14,401,000 ms is, so the limit lies between
        // them, close to four hours (14,400,000 ms).
        lastUpdate.setLong(repository, System.currentTimeMillis() - 14_300_000L);
        assertFalse(repository.isExpired());
        lastUpdate.setLong(repository, System.currentTimeMillis() - 14_401_000L);
        assertTrue(repository.isExpired());
        // A time one minute in the future also counts as expired.
        lastUpdate.setLong(repository, System.currentTimeMillis() + 60_000L);
        assertTrue(repository.isExpired());

        // Reloaded and then cleared, so the grid is created against an empty repository.
        repository.parseJson(TestSupport.eightCams());
        repository.clear();
        CamListActivity grid = Robolectric.buildActivity(CamListActivity.class).create().get();
        // Running only onCreate is enough for the grid to launch InitActivity and finish itself.
        assertEquals(InitActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }
}
