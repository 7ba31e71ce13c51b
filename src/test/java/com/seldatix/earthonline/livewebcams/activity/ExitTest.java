/*
 * Starts the grid with the eight-cam list and no server, built without an intent and without
 * granted permissions, and checks how the app is left. Pressing back twice must clear the static
 * dialog choices and the frame cache before finishing. The ads-free bar button must open the store
 * listing.
 */
package com.seldatix.earthonline.livewebcams.activity;

import static com.seldatix.earthonline.livewebcams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.TestSupport;
import com.seldatix.earthonline.livewebcams.dialog.category.CategoryDialog;
import com.seldatix.earthonline.livewebcams.dialog.country.CountryDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    private ActivityController<CamListActivity> controller;
    private CamListActivity grid;

    @Before
    public void startGrid() throws Exception {
        // Nothing listens on the client's proxy port, so no cam loads during these tests.
        TestSupport.useNoServer();
        CamRepository.getInstance().parseJson(TestSupport.eightCams());
        controller = Robolectric.buildActivity(CamListActivity.class).setup();
        grid = controller.get();
    }

    @After
    public void stopGrid() {
        controller.pause().stop().destroy();
    }

    @Test
    public void secondBackResetsChoicesEmptiesTheCacheAndLeaves() throws Exception {
        // An empty file under cache/frames, which the exit must delete.
        File cached = new File(grid.getCacheDir(), "frames/frame.jpg");
        assertTrue(cached.getParentFile().mkdirs());
        new FileOutputStream(cached).close();
        // The dialogs keep their choices in static fields, which outlive the activity.
        CategoryDialog.selectedIndex = 2;
        CountryDialog.selectedIndex = 1;

        // The first back press only warns with a toast and keeps the choices.
        grid.onBackPressed();
        assertEquals(grid.getString(R.string.msg_exit), TestSupport.lastToast());
        assertFalse(grid.isFinishing());
        assertEquals(2, CategoryDialog.selectedIndex);

        grid.onBackPressed();
        assertTrue(grid.isFinishing());
        assertEquals(0, CategoryDialog.selectedIndex);
        assertEquals(0, CountryDialog.selectedIndex);
        // The cache is emptied off the main thread, so the test waits for it.
        waitFor("the cache emptied", () -> !cached.exists());
    }

    @Test
    public void adsFreeButtonOpensTheProAppInTheStore() {
        LinearLayout bar = grid.findViewById(R.id.cam_list_action_bar_container);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The button is found by its label among the bar's children, each of which is cast to
            // Button.
            if ("Ads free".contentEquals(((Button) bar.getChildAt(i)).getText())) {
                bar.getChildAt(i).performClick();
            }
        }
        Intent store = shadowOf(grid).getNextStartedActivity();
        // The store is opened through a view intent on a market details address for the pro app.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.seldatix.earthonline.livewebcams.pro", store.getDataString());
    }
}
