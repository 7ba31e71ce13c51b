/*
 * Shows webcams as markers on a terrain map, either the one cam passed in the intent or every
 * repository cam with coordinates, and opens CamActivity for the cam whose info window is tapped.
 * markerIds links each map marker back to a repository cam id for both the info window adapter and
 * the click listener. The adapter builds a marker's info window once, loads a single preview frame
 * through a Stream, and asks the map to draw the window again when that frame arrives. Both
 * onStart and addMarkers send the user back to InitActivity when the repository has expired.
 */
package com.seldatix.earthonline.livewebcams.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.model.Webcam;
import com.seldatix.earthonline.livewebcams.stream.BaseStream;
import com.seldatix.earthonline.livewebcams.stream.Stream;

import java.util.HashMap;
import java.util.Map;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Filled by addMarker; lets the info window adapter and the click listener turn a tapped
     * marker back into a cam id for CamRepository.findCamById.
     */
    private Map<Marker, String> markerIds = new HashMap<>();
    /**
     * Kept in a field so onDestroy can stop the preview stream of the last opened info window.
     */
    private MarkerInfoWindowAdapter infoWindowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_activity_layout);

        final RelativeLayout actionBarContainer = (RelativeLayout) findViewById(R.id.map_action_bar_container);
        getLayoutInflater().inflate(R.layout.action_bar_map_layout, actionBarContainer, true);

        final RelativeLayout contentContainer = (RelativeLayout) findViewById(R.id.map_body_container);
        getLayoutInflater().inflate(R.layout.map_layout, contentContainer, true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        // onMapReady runs later, once the map exists, so markers and camera are set up there
        // rather than here.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An expired repository is cleared and the app restarts at InitActivity; finishing this
        // screen keeps it from showing stale cams.
        if(CamRepository.getInstance().isExpired()) {
            CamRepository.getInstance().clear();
            startActivity(new Intent(this, InitActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // shouldShowAd spaces these out in time, so most back presses show nothing.
        if(EarthOnlineApplication.getInstance().shouldShowAd()) {
            Appodeal.show(this, 3);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The last info window's preview stream ends with the screen, even without a first frame.
        if (infoWindowAdapter != null && infoWindowAdapter.imageLoader != null) {
            infoWindowAdapter.imageLoader.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        googleMap.getUiSettings().a(true);
        googleMap.getUiSettings().b(false);
        // Assigned to the field in the same step so that onDestroy can reach the adapter's stream.
        googleMap.setInfoWindowAdapter(infoWindowAdapter = new MarkerInfoWindowAdapter());

        // With a cam in the intent only that cam gets a marker; without one every cam with
        // coordinates does.
        Webcam mainCam = (Webcam) getIntent().getSerializableExtra(CamRepository.CAM_INFO_EXTRA_PARAM);
        if (mainCam != null) {
            // onStart may have cleared an expired repository and finished this screen; then there
            // is no cam to look up.
            if (isFinishing()) return;
            // The marker uses the repository's copy of the cam, looked up by id, while the camera
            // move below uses the coordinates of the intent's copy.
            addMarker(CamRepository.getInstance().findCamById(mainCam.getId()), googleMap);
            // Zoom 12.5 frames the area around that one cam; the else branch uses zoom 0 centred
            // on (0, 0) to show the whole world.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mainCam.getLatitude(), mainCam.getLongitude()), 12.5f));
        } else {
            addMarkers(googleMap);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 0));
        }

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent camIntent = new Intent(MapActivity.this, CamActivity.class);
                // The marker's id is looked up in the repository again, so CamActivity receives
                // the repository's Webcam object for that marker.
                camIntent.putExtra(CamRepository.CAM_INFO_EXTRA_PARAM, CamRepository.getInstance().findCamById(markerIds.get(marker)));
                camIntent.putExtra(CamRepository.SOURCE_ACTIVITY_EXTRA_PARAM, MapActivity.class.getSimpleName());
                startActivity(camIntent);
            }
        });
    }

    /**
     * Adds one titled marker at the cam's coordinates and records its id; two cams with the same
     * title still get separate markers and keys.
     */
    private void addMarker(Webcam cam, GoogleMap googleMap) {
        Marker marker = googleMap.addMarker(new MarkerOptions().title(cam.getName()).position(new LatLng(cam.getLatitude(), cam.getLongitude())));
        markerIds.put(marker, cam.getId());
    }

    private void addMarkers(GoogleMap googleMap) {
        if(CamRepository.getInstance().isExpired()) {
            CamRepository.getInstance().clear();
            startActivity(new Intent(this, InitActivity.class));
            finish();
        } else {
            // Cams with a latitude or longitude of -1 get no marker; a cam at (-1, 30) is skipped,
            // while one at (0, 0) is kept.
            for (Webcam cam : CamRepository.getInstance().getCams())
                if (cam.getLatitude() != -1 && cam.getLongitude() != -1)
                    addMarker(cam, googleMap);
        }
    }

    /**
     * The map calls getInfoContents each time a window is shown; caching the view for the last
     * marker lets a repeat call return the same container instead of rebuilding it and restarting
     * the stream.
     */
    class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Replaced for each new marker; the stream listener adds the preview image to whichever
         * container is current.
         */
        private volatile LinearLayout container;
        private Stream imageLoader;
        private Marker lastMarker;

        @Override
        public View getInfoContents(final Marker marker) {
            // A different marker stops the previous marker's stream before a fresh window is
            // built, so one preview loads at a time.
            if (!marker.equals(lastMarker)) {
                if (imageLoader != null) imageLoader.stop();
                lastMarker = marker;

                container = new LinearLayout(MapActivity.this);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setGravity(Gravity.CENTER_HORIZONTAL);
                container.setBackgroundColor(getResources().getColor(R.color.white));
                // Padding is one sixtieth of imageSizes[0] on every side; an imageSizes[0] of 600
                // gives 10 px.
                container.setPadding(CamListActivity.imageSizes[0] / 60, CamListActivity.imageSizes[0] / 60,
                            CamListActivity.imageSizes[0] / 60, CamListActivity.imageSizes[0] / 60);

                final Webcam webcam = CamRepository.getInstance().findCamById(markerIds.get(marker));

                final TextView titleText = new TextView(MapActivity.this);
                titleText.setText(webcam.getName());
                titleText.setTextColor(getResources().getColor(R.color.black));
                titleText.setTypeface(Typeface.DEFAULT_BOLD);
                titleText.setGravity(Gravity.CENTER_HORIZONTAL);

                container.addView(titleText);
                final ViewGroup.LayoutParams layoutParams = titleText.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The title is as wide as the preview image below it, imageSizes[1] divided by
                // 1.25; 400 gives 320 px.
                layoutParams.width = (int) (CamListActivity.imageSizes[1] / 1.25f);

                imageLoader = BaseStream.create(webcam.getType(), webcam.getMediumUrl(), (short) 1536, new Stream.Listener() {
                    @Override
                    public void onFrame(Stream stream, final Bitmap bitmap) {
                        // Only the first frame is used, so the stream stops at once and the window
                        // shows a still preview.
                        stream.stop();
                        final ImageView imageView = new ImageView(MapActivity.this);
                        imageView.setImageBitmap(bitmap);
                        // Index 0 puts the image above the title.
                        container.addView(imageView, 0);
                        final ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
                        imageLayoutParams.height = (int) (CamListActivity.imageSizes[0] / 1.25f);
                        imageLayoutParams.width = (int) (CamListActivity.imageSizes[1] / 1.25f);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The map draws info window contents as a snapshot, so it must be
                                // shown again to pick up the new image; this reaches
                                // getInfoContents with the same marker, which returns the cached
                                // container. Map calls belong on the UI thread, hence
                                // runOnUiThread.
                                marker.showInfoWindow();
                            }
                        });
                    }
                }, webcam.getDuration());
                imageLoader.start();
            }
            return container;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame and makes the map use
            // getInfoContents for the inside.
            return null;
        }
    }
}
