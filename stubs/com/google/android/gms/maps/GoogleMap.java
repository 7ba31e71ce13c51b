/*
 * Stand-in for the map SDK (a map renderer, not rebuilt here). It draws no map: each marker is a
 * plain tappable view showing its title; a tap on one shows the adapter's view, rendered to an
 * image as the real info window is, and a tap on that window calls the click listener. The
 * camera keeps its target and zoom.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_TERRAIN = 3;

    public interface InfoWindowAdapter {
        /** The window's contents, used when getInfoWindow(marker) gives null. */
        View getInfoContents(Marker marker);

        /** The whole window, or null for the default frame around getInfoContents(marker). */
        View getInfoWindow(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final LinearLayout view;
    private final LinearLayout markerViews;
    private final ImageView infoWindowView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private Marker infoWindowMarker;
    private View infoWindowContents;
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        infoWindowView = new ImageView(context);
        infoWindowView.setVisibility(View.GONE);
        infoWindowView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (infoWindowClickListener != null && infoWindowMarker != null) {
                    infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
                }
            }
        });
        markerViews = new LinearLayout(context);
        markerViews.setOrientation(LinearLayout.VERTICAL);
        view.addView(infoWindowView);
        view.addView(markerViews);
    }

    /** Draws no map, so the type changes nothing. */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        markers.add(marker);
        TextView markerView = new TextView(view.getContext());
        markerView.setText(marker.title);
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showInfoWindow(marker);
            }
        });
        markerViews.addView(markerView);
        return marker;
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    /** The adapter's view that the shown info window was rendered from. */
    public View getInfoWindowContents() {
        return infoWindowContents;
    }

    public void showInfoWindow(Marker marker) {
        View contents = null;
        if (infoWindowAdapter != null) {
            contents = infoWindowAdapter.getInfoWindow(marker);
            if (contents == null) {
                contents = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (contents == null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.title);
            contents = title;
        }
        infoWindowMarker = marker;
        infoWindowContents = contents;
        // Rendered to an image, so the adapter's view is never attached to this window.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contents.measure(unspecified, unspecified);
        contents.layout(0, 0, contents.getMeasuredWidth(), contents.getMeasuredHeight());
        Bitmap image = Bitmap.createBitmap(Math.max(1, contents.getMeasuredWidth()),
                Math.max(1, contents.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        contents.draw(new Canvas(image));
        infoWindowView.setImageBitmap(image);
        infoWindowView.setVisibility(View.VISIBLE);
    }
}
