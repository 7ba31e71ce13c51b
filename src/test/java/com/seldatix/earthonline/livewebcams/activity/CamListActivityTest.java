/*
 * Checks the cam grid with the eight-cam list; at six cells a page, that makes two pages. Before
 * each test, the server becomes the proxy and TestSupport.startGrid opens the grid with
 * permissions granted. The wait for six visible titles then means every cell of page 1 has shown a
 * frame. The after step tears the grid down and stops the server. Tests cover the first page,
 * swiping and tapping, the one-second gap between page changes, and the page picker dialog with
 * its polling thread.
 */
package com.seldatix.earthonline.livewebcams.activity;

import static com.seldatix.earthonline.livewebcams.TestSupport.shownTitles;
import static com.seldatix.earthonline.livewebcams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.TestSupport;
import com.seldatix.earthonline.livewebcams.dialog.PagePickerDialog;
import com.seldatix.earthonline.livewebcams.model.Webcam;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CamListActivityTest {

    /**
     * Titles are "Cam " plus the id, as TestSupport.camList names them.
     */
    private static final Set<String> ALL = Set.of("Cam a1", "Cam a2", "Cam a3", "Cam a4", "Cam a5", "Cam x6",
            "Cam a7", "Cam x8");
    /**
     * Cell ids skip 3 and 4, matching the title ids TestSupport reads, six in all.
     */
    private static final int[] IMAGES = {R.id.cam_list_cam_image_view_0, R.id.cam_list_cam_image_view_1,
            R.id.cam_list_cam_image_view_2, R.id.cam_list_cam_image_view_5, R.id.cam_list_cam_image_view_6,
            R.id.cam_list_cam_image_view_7};

    private TestSupport.Server server;
    private ActivityController<CamListActivity> grid;
    private CamListActivity activity;

    @Before
    public void startGrid() throws Exception {
        CamRepository.getInstance().parseJson(TestSupport.eightCams());
        server = new TestSupport.Server();
        grid = TestSupport.startGrid();
        activity = grid.get();
        waitFor("six cams", () -> shownTitles(activity).size() == 6);
    }

    @After
    public void stopGrid() {
        grid.pause().stop().destroy();
        server.close();
    }

    private String pagesText() {
        return ((TextView) activity.findViewById(R.id.cam_list_pages_info_text_view)).getText().toString();
    }

    /**
     * A down and an up 50 ms apart at height 10; different x values make a horizontal swipe, equal
     * ones a tap.
     */
    private static void touch(View view, int downX, int upX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, 10, 0));
    }

    @Test
    public void firstPageShowsSixCamsFromMjpegAndSnapshotStreams() {
        // Any six of the eight cams include MJPEG and snapshot ones; a title shows on a first frame.
        assertTrue(shownTitles(activity).toString(), ALL.containsAll(shownTitles(activity)));
        for (int id : IMAGES) {
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
        }
        assertEquals("1 / 2", pagesText());
    }

    @Test
    public void swipesPageOnceASecondAndTapOpensTheCam() {
        Set<String> first = shownTitles(activity);
        Set<String> rest = new TreeSet<>(ALL);
        rest.removeAll(first);
        View cell = activity.findViewById(R.id.cam_list_cam_image_view_0);
        // The grid's stored sizes give the move length: the swipes below travel 10 pixels more
        // than imageSizes[1].
        int width = CamListActivity.imageSizes[1];

        // Moving right to left turns to page 2, which must show exactly the two cams page 1 left
        // out.
        touch(cell, width + 10, 10);
        waitFor("page 2", () -> "2 / 2".equals(pagesText()) && shownTitles(activity).equals(rest));
        // A touch with no movement is a tap, which opens the cam in cell 0.
        touch(cell, 20, 20);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CamActivity.class.getName(), intent.getComponent().getClassName());
        Webcam cam = (Webcam) intent.getSerializableExtra(CamRepository.CAM_INFO_EXTRA_PARAM);
        assertEquals(((TextView) activity.findViewById(R.id.cam_list_cam_title_view_0)).getText().toString(),
                cam.getName());

        // Swiping back is refused until a second has passed since the last page change.
        waitFor("page 1", () -> {
            // Each pass swipes left to right. The grid refuses the swipe until a second has passed
            // since the last page change, so the loop repeats until page 1 returns.
            touch(cell, 10, width + 10);
            return "1 / 2".equals(pagesText());
        });
        touch(cell, width + 10, 10); // at once: refused, or it would go to page 2
        // The refused swipe must leave page 1's cams in place once they have loaded.
        waitFor("page 1 cams", () -> shownTitles(activity).equals(first));
        assertEquals("1 / 2", pagesText());
    }

    /**
     * The dialog's own thread classes have names starting with PagePickerDialog's class name,
     * which is how they are picked out of all live threads.
     */
    private static Set<Thread> pickerThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !thread.getClass().getName().startsWith(PagePickerDialog.class.getName()));
        return threads;
    }

    @Test
    public void pagePickerClosedUntouchedStopsPolling() {
        Set<Thread> before = pickerThreads();
        activity.findViewById(R.id.cam_list_pages_info_text_view).performClick();
        Set<Thread> polling = pickerThreads();
        polling.removeAll(before);
        // Opening the picker starts exactly one new such thread.
        assertEquals(1, polling.size());

        ShadowDialog.getLatestDialog().onBackPressed();
        // Closing the picker untouched must end that thread and leave the page as it was.
        waitFor("the polling thread to end", () -> !polling.iterator().next().isAlive());
        assertEquals("1 / 2", pagesText());
    }

    @Test
    public void pagePickerLoadsThePickedPageOnceStill() {
        activity.findViewById(R.id.cam_list_pages_info_text_view).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        // The picker's top value is the page count, 2 here.
        assertEquals(2, picker.getMaxValue());

        picker.setValue(2);
        // setValue does not call the change listener, so the test calls it through the shadow, as
        // a user's turn would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 2);

        // The picked page loads and the dialog closes; page 2 holds the remaining two cams.
        waitFor("page 2", () -> !dialog.isShowing() && "2 / 2".equals(pagesText())
                && shownTitles(activity).size() == 2);
    }
}
