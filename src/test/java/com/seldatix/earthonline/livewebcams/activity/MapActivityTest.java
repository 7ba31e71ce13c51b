/*
 * Tests the map screen opened from the grid and from one cam, reading markers, the info window and
 * the camera from the GoogleMap the fragment hands back. Before each test the eight-cam list is
 * loaded and a local server is started. Every activity opened through launch is recorded so that
 * stop can tear it down before the server closes. Tapping a marker shows a preview streamed from
 * the server, and tapping the window opens CamActivity. An emptied repository sends the map to
 * InitActivity.
 */
package com.seldatix.earthonline.livewebcams.activity;

import static com.seldatix.earthonline.livewebcams.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.TestSupport;
import com.seldatix.earthonline.livewebcams.model.Webcam;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private TestSupport.Server server;
    /**
     * Controllers of the activities still open; a test removes one itself once it has torn it
     * down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void start() throws Exception {
        CamRepository.getInstance().parseJson(TestSupport.eightCams());
        server = new TestSupport.Server();
    }

    @After
    public void stop() {
        // Each controller is paused, stopped and destroyed before the server closes, so no screen
        // keeps streaming after the test.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        server.close();
    }

    /**
     * setup runs create, start and resume; the intent may be null when the screen needs no extras.
     */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Returns null when nothing has been started since the last call.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * getMapAsync hands over the map through a callback, so the method polls until the array holds
     * it.
     */
    private static GoogleMap map(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        fragment(activity).getMapAsync(m -> map[0] = m);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    private static SupportMapFragment fragment(Activity activity) {
        return (SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map_fragment);
    }

    /**
     * Marker titles, in the order the map keeps them.
     */
    private static List<String> titles(GoogleMap map) {
        return map.getMarkers().stream().map(marker -> marker.title).collect(Collectors.toList());
    }

    @Test
    public void gridMapShowsLocatedCamsAndOpensTappedOne() {
        Activity grid = launch(CamListActivity.class, null);
        // imageSizes is a static field set once the grid has been laid out; the preview height
        // below is derived from it.
        waitFor("the laid-out grid", () -> CamListActivity.imageSizes != null);
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the Map button in the action bar by its label.
        grid.findViewById(R.id.cam_list_action_bar_container).findViewsWithText(buttons, "Map", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        started.remove(0).pause().stop().destroy(); // covered by the map: its streams stop
        Activity mapActivity = launch(MapActivity.class, next(grid));
        GoogleMap map = map(mapActivity);
        // Six of the eight test cams get markers, in repository order.
        assertEquals(List.of("Cam a1", "Cam a2", "Cam a3", "Cam a4", "Cam a5", "Cam a7"), titles(map));

        View mapView = fragment(mapActivity).getView();
        ArrayList<View> markers = new ArrayList<>();
        // The marker is found as a view by its title text.
        mapView.findViewsWithText(markers, "Cam a3", View.FIND_VIEWS_WITH_TEXT);
        markers.get(0).performClick();
        // The last child of the info window holds the cam title.
        ViewGroup window = (ViewGroup) map.getInfoWindowContents();
        assertEquals("Cam a3", ((TextView) window.getChildAt(window.getChildCount() - 1)).getText().toString());
        // measured only when the window is shown again, which the frame asks for after adding it
        waitFor("the preview", () -> window.getChildCount() == 2 && window.getChildAt(0).getMeasuredHeight() > 0);
        ImageView preview = (ImageView) window.getChildAt(0);
        assertNotNull(preview.getDrawable());
        // The preview height is the grid's first image size divided by 1.25 and cut to an int; a
        // size of 250 gives 200.
        assertEquals((int) (CamListActivity.imageSizes[0] / 1.25f), preview.getLayoutParams().height);
        // The preview is streamed from the MJPEG URL of cam a3 on the test server.
        assertTrue(server.requests.contains("http://a3.cams.test/m.mjpg"));

        ((ViewGroup) mapView).getChildAt(0).performClick();
        Intent camIntent = next(mapActivity);
        assertEquals("a3", ((Webcam) camIntent.getSerializableExtra(CamRepository.CAM_INFO_EXTRA_PARAM)).getId());
        // The source extra names the map. When the cam screen is opened from the map, it hides its
        // own map button.
        assertEquals("MapActivity", camIntent.getStringExtra(CamRepository.SOURCE_ACTIVITY_EXTRA_PARAM));
        assertEquals(View.GONE, launch(CamActivity.class, camIntent).findViewById(R.id.cam_btn_map).getVisibility());
    }

    @Test
    public void camMapButtonShowsOnlyThatCamUpClose() {
        // Intent carrying a single cam, as CamActivity receives it.
        Intent intent = new Intent().putExtra(CamRepository.CAM_INFO_EXTRA_PARAM,
                CamRepository.getInstance().findCamById("a5"));
        Activity cam = launch(CamActivity.class, intent);
        cam.findViewById(R.id.cam_btn_map).performClick();
        GoogleMap map = map(launch(MapActivity.class, next(cam)));
        assertEquals(List.of("Cam a5"), titles(map));
        // The camera is centred on cam a5's position (40.5, 12.25) at zoom 12.5.
        assertEquals(40.5, map.getCameraTarget().latitude, 1e-4);
        assertEquals(12.25, map.getCameraTarget().longitude, 1e-4);
        assertEquals(12.5f, map.getCameraZoom(), 0f);
    }

    @Test
    public void expiredRepositoryLeadsToInit() {
        // The cam is looked up before the repository is cleared, because lookups need the loaded
        // list.
        Intent oneCam = new Intent().putExtra(CamRepository.CAM_INFO_EXTRA_PARAM,
                CamRepository.getInstance().findCamById("a5"));
        CamRepository.getInstance().clear();
        // Opened with no intent, the map shows all cams, so the empty list sends it straight to
        // InitActivity.
        Activity mapActivity = launch(MapActivity.class, null);
        assertEquals(InitActivity.class.getName(), next(mapActivity).getComponent().getClassName());
        // opened for one cam, the map turns ready after onStart has cleared the list
        mapActivity = launch(MapActivity.class, oneCam);
        assertEquals(InitActivity.class.getName(), next(mapActivity).getComponent().getClassName());
    }
}
