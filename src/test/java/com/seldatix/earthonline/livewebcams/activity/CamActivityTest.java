/*
 * Exercises CamActivity on one MJPEG cam, c1, against the loopback TestSupport.Server. Before each
 * test, the repository singleton is filled with that cam and the server becomes the client's
 * proxy. Each test then calls launch, which hands a Webcam to the activity as an intent extra. The
 * after step drives the activity to destroy and stops the server, so every test must launch. The
 * tests cover the loading dialog, zoom across frames, hiding controls by a tap, favorites, the
 * storage request around screen shots, and stopping before a frame or mid-load.
 */
package com.seldatix.earthonline.livewebcams.activity;

import static com.seldatix.earthonline.livewebcams.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.TestSupport;
import com.seldatix.earthonline.livewebcams.dialog.LoadingDialog;
import com.seldatix.earthonline.livewebcams.model.Webcam;
import com.seldatix.earthonline.livewebcams.storage.FavoritesStore;

import com.google.common.util.concurrent.Uninterruptibles;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import uk.co.senab.photoview.PhotoViewAttacher;

@RunWith(RobolectricTestRunner.class)
public class CamActivityTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private TestSupport.Server server;
    private ActivityController<CamActivity> controller;
    private CamActivity activity;

    @Before
    public void start() throws Exception {
        // Type 1 is not the snapshot type, so the cam's high-quality URL ends in h.mjpg, and the
        // server answers it with a stream of alternating frames.
        CamRepository.getInstance().parseJson(TestSupport.camList(
                new String[]{"c1", "1", "usa", "2", "Harbour in Boston"}));
        // The constructor points the shared client at this server, so it has to exist before
        // launch starts loading.
        server = new TestSupport.Server();
    }

    private void launch() {
        launch(CamRepository.getInstance().findCamById("c1"));
    }

    private void launch(Webcam cam) {
        // The cam travels under the repository's extra key; the last test passes a proxy in its
        // place.
        Intent intent = new Intent().putExtra(CamRepository.CAM_INFO_EXTRA_PARAM, cam);
        controller = Robolectric.buildActivity(CamActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        server.close();
    }

    /**
     * Each frame brings a fresh drawable, so an identity check tells a new frame from the old one.
     */
    private Object image() { // a new BitmapDrawable per frame
        return ((ImageView) activity.findViewById(R.id.cam_cam_image_view)).getDrawable();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void showsStreamAndKeepsZoomAcrossFrames() {
        launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        waitFor("the first frame", () -> image() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Harbour in Boston", ((TextView) activity.findViewById(R.id.cam_cam_title_view)).getText().toString());
        // Requests arrive through the proxy with absolute URIs, hence the full address.
        assertTrue(server.requests.contains("http://c1.cams.test/h.mjpg"));

        // Read by reflection from the private field photoView; renaming that field breaks this
        // test.
        PhotoViewAttacher photoView = ReflectionHelpers.getField(activity, "photoView");
        photoView.setScale(2f);
        Object zoomed = image();
        // The server sends a frame every 100 ms, so a different drawable arrives well within the
        // wait; the scale must survive that swap.
        waitFor("a later frame", () -> image() != zoomed);
        assertEquals(2f, photoView.getScale(), 0.01f);
    }

    @Test
    public void tapOnPhotoTogglesControlsAndRestartShowsThem() {
        launch();
        waitFor("the first frame", () -> image() != null);
        View image = activity.findViewById(R.id.cam_cam_image_view);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // The tap is handled through the photo view, so the controls hide on a later looper pass,
        // not within dispatch.
        waitFor("hidden controls", () -> shown(R.id.cam_btn_favorites) == View.INVISIBLE);
        assertEquals(View.INVISIBLE, shown(R.id.cam_btn_screen_shot));
        assertEquals(View.GONE, shown(R.id.cam_btn_map));

        // A full stop and restart must bring back every control, the map button included, since c1
        // has coordinates.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, shown(R.id.cam_btn_favorites));
        assertEquals(View.VISIBLE, shown(R.id.cam_btn_map));
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void favoritesButtonAddsThenRemoves() {
        launch();
        ImageButton button = activity.findViewById(R.id.cam_btn_favorites);
        click(R.id.cam_btn_favorites);
        assertTrue(FavoritesStore.getInstance().contains("c1"));
        // The shadow reports which drawable resource the button's image came from, which tells the
        // favorite selector from the non-favorite one.
        assertEquals(R.drawable.favorite_button_selector, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.msg_added_to_favorites), TestSupport.lastToast());

        click(R.id.cam_btn_favorites);
        assertFalse(FavoritesStore.getInstance().contains("c1"));
        assertEquals(R.drawable.not_favorite_button_selector, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.msg_removed_from_favorites), TestSupport.lastToast());
    }

    @Test
    public void screenShotAsksForStorageRetriesOnGrantAndSaves() {
        launch();
        waitFor("the first frame", () -> image() != null);
        click(R.id.cam_btn_screen_shot);
        // With WRITE not granted, the click asks for it under request code 1 instead of saving.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // Storage is set to removed before the grant is answered, so the fail toast proves that
        // the answer itself retried the save.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.onRequestPermissionsResult(1, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.msg_screen_shot_saved_fail), TestSupport.lastToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.cam_btn_screen_shot);
        // Exactly one file, since the failed try wrote none; it lands in Pictures/EarthOnline with
        // a .jpeg ending.
        String[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EarthOnline").list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].endsWith(".jpeg"));
        assertEquals(activity.getString(R.string.msg_screen_shot_saved_success), TestSupport.lastToast());
    }

    @Test
    public void beforeFirstFrameDenialIsToldSavingIsSilentAndBackCloses() throws Exception {
        // Nothing listens on the proxy port, so no frame ever arrives.
        TestSupport.useNoServer();
        launch();
        // With a rationale due, the click shows the denial toast and asks for nothing.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        click(R.id.cam_btn_screen_shot);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.msg_storage_permission_denied), TestSupport.lastToast());

        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        click(R.id.cam_btn_screen_shot);
        // Granted but with no frame yet, the click saves nothing and shows no toast, leaving the
        // count at the one denial toast.
        assertEquals(1, ShadowToast.shownToastCount());
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor("the screen to close", activity::isFinishing);
    }

    @Test
    public void stopBeforeTheFirstFrameClosesTheProgressAndStartShowsItAgain() throws Exception {
        TestSupport.useNoServer();
        launch();
        Dialog progress = ShadowDialog.getLatestDialog();
        // loadTask is read by reflection; a failed load still reaches FINISHED, after which
        // stopping must dismiss the progress dialog.
        waitFor("the load to finish", () -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(activity, "loadTask"))
                .getStatus() == AsyncTask.Status.FINISHED);
        controller.pause().stop();
        assertFalse(progress.isShowing());

        controller.restart().start().resume();
        // Coming back shows a new dialog, not the dismissed one.
        assertNotSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stopWhileTheLoadCreatesTheStreamLeavesNoStreamRunning() throws Exception {
        Webcam cam = CamRepository.getInstance().findCamById("c1");
        CountDownLatch inLoad = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        // a load thread that is slow between reading the cam and starting its stream
        launch((Webcam) Proxy.newProxyInstance(Webcam.class.getClassLoader(), new Class<?>[]{Webcam.class},
                (proxy, method, args) -> {
                    // The proxy forwards every call to the real cam. A getDuration call made off
                    // the main looper, that is from the load thread, signals inLoad and then holds
                    // that thread until the activity has stopped.
                    if (method.getName().equals("getDuration") && Looper.myLooper() != Looper.getMainLooper()) {
                        inLoad.countDown();
                        Uninterruptibles.awaitUninterruptibly(stopped);
                    }
                    return method.invoke(cam, args);
                }));
        // Passes only once the load thread is parked inside getDuration, so the stop below lands
        // mid-load.
        assertTrue(inLoad.await(20, TimeUnit.SECONDS));
        controller.pause().stop();
        stopped.countDown();
        CountDownLatch loadDone = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another in order, so this task runs only after
        // the load task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(loadDone::countDown);
        assertTrue(loadDone.await(20, TimeUnit.SECONDS));
        // imageRequest stays null only if the load saw the stop and started no stream.
        assertNull("a stream started after onStop", ReflectionHelpers.getField(activity, "imageRequest"));
    }
}
