/*
 * Tests the grid's Search, Categories and Countries dialogs against the eight-cam list. Before
 * each test the list is loaded, a server is started and the grid is awaited until it shows six
 * cams. open clicks an action bar button by its label, runs the main looper and returns the newest
 * dialog. showsOnly waits until the grid shows exactly the given titles on a single page.
 */
package com.seldatix.earthonline.livewebcams.dialog;

import static com.seldatix.earthonline.livewebcams.TestSupport.shownTitles;
import static com.seldatix.earthonline.livewebcams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.TestSupport;
import com.seldatix.earthonline.livewebcams.activity.CamListActivity;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GridDialogsTest {

    private TestSupport.Server server;
    private ActivityController<CamListActivity> grid;
    private CamListActivity activity;

    @Before
    public void startGrid() throws Exception {
        CamRepository.getInstance().parseJson(TestSupport.eightCams());
        server = new TestSupport.Server();
        grid = TestSupport.startGrid();
        activity = grid.get();
        // The first page holds six of the eight cams.
        waitFor("six cams", () -> shownTitles(activity).size() == 6);
    }

    @After
    public void stopGrid() {
        grid.pause().stop().destroy();
        server.close();
    }

    /** Clicks the action bar button with this text and returns the dialog it opens. */
    private Dialog open(String button) {
        ViewGroup bar = activity.findViewById(R.id.cam_list_action_bar_container);
        // Every child of the bar is cast to Button, and each child with a matching label is
        // clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (button.equals(((Button) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
        // Running pending main-thread work makes sure the dialog is shown before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void showsOnly(String... titles) {
        // The page text "1 / 1" is required too, so the matches must fit on one page.
        waitFor("the grid showing " + String.join(", ", titles), () -> shownTitles(activity).equals(Set.of(titles))
                && "1 / 1".equals(((TextView) activity.findViewById(R.id.cam_list_pages_info_text_view)).getText()
                .toString()));
    }

    @Test
    public void searchShowsMatchesAndKeepsTheGridOnNoMatch() {
        Set<String> before = shownTitles(activity);
        Dialog search = open("Search");
        EditText input = search.findViewById(R.id.search_dialog_keywords_input);
        View go = search.findViewById(R.id.search_dialog_search_button);

        // Blank input is ignored: no toast and no search.
        input.setText("   ");
        go.performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        input.setText("volcano");
        go.performClick();
        // A keyword with no match shows a toast, keeps the dialog open and leaves the grid as it
        // was.
        assertEquals(activity.getString(R.string.msg_not_found), TestSupport.lastToast());
        assertTrue(search.isShowing());
        assertEquals(before, shownTitles(activity));

        // "Beach" matches cams a2 and a4, and a successful search closes the dialog.
        input.setText("Beach");
        go.performClick();
        showsOnly("Cam a2", "Cam a4");
        assertFalse(search.isShowing());
    }

    @Test
    public void categoryShowsItsCamsAndEmptyFavoritesToast() {
        ListView list = open("Categories").findViewById(R.id.cam_list_category_list_view);
        // Third row of the category list.
        list.performItemClick(null, 2, 2);
        showsOnly("Cam a1", "Cam a3", "Cam a5", "Cam x6", "Cam x8");

        list = open("Categories").findViewById(R.id.cam_list_category_list_view);
        // The second row has no cams here, so it shows the msg_empty toast instead of changing the
        // grid.
        list.performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.msg_empty), TestSupport.lastToast());
    }

    @Test
    public void countryShowsItsCamsAndRowsShowFlags() {
        ListView list = open("Countries").findViewById(R.id.cam_list_country_list_view);
        // Row 0 is the entry that has no flag; row 1 shows the USA flag.
        ImageView allFlag = list.getAdapter().getView(0, null, list).findViewById(R.id.countryItem_imageView);
        ImageView usaFlag = list.getAdapter().getView(1, null, list).findViewById(R.id.countryItem_imageView);
        assertEquals(View.GONE, allFlag.getVisibility());
        assertNull(allFlag.getDrawable());
        assertEquals(View.VISIBLE, usaFlag.getVisibility());
        assertNotNull(usaFlag.getDrawable());

        // Choosing the third row narrows the grid to that country's four cams.
        list.performItemClick(null, 2, 2);
        showsOnly("Cam a3", "Cam a4", "Cam x6", "Cam x8");
    }
}
