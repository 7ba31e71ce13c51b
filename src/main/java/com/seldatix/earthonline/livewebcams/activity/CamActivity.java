/*
 * Shows one webcam full-screen from the Webcam passed in the starting intent, and offers
 * screenshot, favorite and map buttons over it. Each onStart creates a LoadImageTask that builds a
 * high-resolution Stream on a background thread and stores it in imageRequest; onStop stops that
 * stream and cancels the task, so each visible period has exactly one stream. Frames come back
 * through runOnUiThread, where the first one sets the title and closes the loading dialog, and
 * every frame replaces the bitmap while keeping the user's zoom. Taps on the image show or hide
 * the controls.
 */
package com.seldatix.earthonline.livewebcams.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.CamViewHolder;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.stream.BaseStream;
import com.seldatix.earthonline.livewebcams.stream.Stream;
import com.seldatix.earthonline.livewebcams.dialog.LoadingDialog;
import com.seldatix.earthonline.livewebcams.model.Resolution;
import com.seldatix.earthonline.livewebcams.model.Webcam;
import com.seldatix.earthonline.livewebcams.storage.FavoritesStore;
import com.seldatix.earthonline.livewebcams.storage.ScreenShotSaver;
import com.seldatix.earthonline.livewebcams.util.Toaster;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CamActivity extends Activity {
    /**
     * Every load in this activity asks for the high-resolution URL; LoadImageTask picks the medium
     * URL for any other value.
     */
    private static final Resolution QUALITY = Resolution.HIGH;

    private CamViewHolder camView;
    private ImageButton screenShotButton;
    private ImageButton favoriteButton;
    private ImageButton mapButton;
    private LoadImageTask loadTask;
    /**
     * Stream of the running load, written under the activity lock by the background task and
     * cleared by onStop.
     */
    private Stream imageRequest;
    private String sourceActivity;

    private PhotoViewAttacher photoView;
    /** The fit of the current bitmap, without the user's zoom and pan. */
    private final Matrix fitMatrix = new Matrix();

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 is the one onScreenShotClick uses. On a grant the screenshot is taken
        // again, and the view argument is unused there, so null is passed.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onScreenShotClick(null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_activity_layout);

        Intent i = this.getIntent();
        // The rest of onCreate dereferences this cam, so the extra is required.
        Webcam cam = (Webcam) i.getSerializableExtra(CamRepository.CAM_INFO_EXTRA_PARAM);

        ImageView imageView = (ImageView) this.findViewById(R.id.cam_cam_image_view);
        photoView = new PhotoViewAttacher(imageView);
        photoView.setMaximumScale(4.0f);
        // A tap on the photo and a tap beside it both toggle the controls.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                updateControls();
            }
        });
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                updateControls();
            }
        });
        this.camView = new CamViewHolder(imageView, (TextView) this.findViewById(R.id.cam_cam_title_view), null);
        this.camView.setCam(cam);
        this.camView.setText(cam.getDescription());

        this.mapButton = (ImageButton) this.findViewById(R.id.cam_btn_map);
        screenShotButton = (ImageButton) this.findViewById(R.id.cam_btn_screen_shot);
        favoriteButton = (ImageButton) this.findViewById(R.id.cam_btn_favorites);

        sourceActivity = (String) i.getSerializableExtra(CamRepository.SOURCE_ACTIVITY_EXTRA_PARAM);

        // A latitude or longitude of -1 is treated as "no location". The button is also hidden
        // when the activity was opened from the map, because it would only lead back there.
        if (cam.getLatitude() == -1 || cam.getLongitude() == -1 ||
                MapActivity.class.getSimpleName().equals(sourceActivity)) {
            mapButton.setVisibility(View.GONE);
        }

        // The icon reflects the stored state, and onFavoriteClick switches both the store and the
        // icon.
        if (FavoritesStore.getInstance().contains(cam.getId())) {
            favoriteButton.setImageResource(R.drawable.favorite_button_selector);
        } else {
            favoriteButton.setImageResource(R.drawable.not_favorite_button_selector);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the layout rules whenever the orientation changes during the activity's life.
        updateLayout(newConfig.orientation);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Controls hidden by a tap before the stop are shown again, since updateControls toggles
        // from the current visibility.
        if (favoriteButton.getVisibility() == View.INVISIBLE) {
            updateControls();
        }

        // In the CLEAR state the first frame of the new stream sets the title and closes the
        // dialog.
        camView.setState(CamViewHolder.ViewState.CLEAR);

        loadTask = new LoadImageTask(true, QUALITY);
        loadTask.execute();

        updateLayout(getResources().getConfiguration().orientation);
    }

    @Override
    public void onBackPressed() {
        // The application decides whether to show an ad; the back navigation goes ahead either
        // way.
        if (EarthOnlineApplication.getInstance().shouldShowAd()) {
            Appodeal.show(CamActivity.this, 3);
        }
        super.onBackPressed();
    }

    @Override
    protected synchronized void onStop() {
        // Stops the stream and drops a pending load. onStart creates both again, so each
        // start/stop pair gets its own stream. Synchronized with the load's start of its stream,
        // so a load cancelled here never starts one.
        if (imageRequest != null) {
            imageRequest.stop();
            imageRequest = null;
        }

        if (loadTask != null) {
            loadTask.cancelTask();
            loadTask = null;
        }

        super.onStop();
    }

    public void updateControls() {
        // The favorite button's visibility is the only record of whether the controls are shown,
        // so each call flips them. For example, VISIBLE leads to hiding everything, and INVISIBLE
        // leads to showing everything.
        boolean showControls = favoriteButton.getVisibility() != View.VISIBLE;

        // The map button follows the same location and source rules as in onCreate. It uses GONE
        // while the other buttons use INVISIBLE.
        if (showControls && camView.getCam().getLatitude() != -1 &&
                camView.getCam().getLongitude() != -1 &&
                !MapActivity.class.getSimpleName().equals(sourceActivity)) {
            mapButton.setVisibility(View.VISIBLE);
        } else {
            mapButton.setVisibility(View.GONE);
        }

        screenShotButton.setVisibility(showControls ? View.VISIBLE : View.INVISIBLE);
        favoriteButton.setVisibility(showControls ? View.VISIBLE : View.INVISIBLE);

        camView.setVisible(showControls);
    }

    public void onFavoriteClick(View view) {
        // The store is read again on every click, so the toggle follows the saved file rather than
        // the icon.
        if (FavoritesStore.getInstance().contains(camView.getCam().getId())) {
            FavoritesStore.getInstance().remove(camView.getCam().getId());
            favoriteButton.setImageResource(R.drawable.not_favorite_button_selector);
            Toaster.show(CamActivity.this, getString(R.string.msg_removed_from_favorites));
        } else {
            FavoritesStore.getInstance().add(camView.getCam().getId());
            favoriteButton.setImageResource(R.drawable.favorite_button_selector);
            Toaster.show(CamActivity.this, getString(R.string.msg_added_to_favorites));
        }
    }

    public void onScreenShotClick(View view) {
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Nothing happens when no frame has arrived yet, so there is no image to save.
        if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            Bitmap image = camView.getImage();
            if (image != null) {
                boolean result = ScreenShotSaver.saveScreenshot(camView.getCam(), image);
                int message = result ? R.string.msg_screen_shot_saved_success :
                        R.string.msg_screen_shot_saved_fail;

                Toaster.show(CamActivity.this, getString(message));
            }
        } else {
            // When the rationale flag is false, the permission is requested, and a grant comes
            // back through onRequestPermissionsResult. When the flag is true, only a denial
            // message is shown and no request is made.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1
                );
            } else {
                Toaster.show(this, getString(R.string.msg_storage_permission_denied));
            }
        }
    }

    public void onMapClick(View view) {
        Intent i = new Intent(CamActivity.this, MapActivity.class);
        // Passes the cam itself, so the map can locate it.
        i.putExtra(CamRepository.CAM_INFO_EXTRA_PARAM, camView.getCam());
        startActivity(i);
    }

    private void updateLayout(int orientation) {
        RelativeLayout.LayoutParams camTitleParams = (RelativeLayout.LayoutParams)
                camView.getLabel().getLayoutParams();
        LinearLayout actionBar = (LinearLayout) findViewById(R.id.cam_action_bar_container);
        RelativeLayout.LayoutParams actionBarParams =
                (RelativeLayout.LayoutParams) actionBar.getLayoutParams();

        // Portrait puts a horizontal action bar at the bottom and the title at the top, while
        // landscape puts a vertical bar on the right and the title at the bottom. Each branch
        // first clears the opposite rule with 0, because otherwise the rules from the previous
        // orientation would stay attached.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setOrientation(LinearLayout.HORIZONTAL);
            actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            camTitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            camTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            actionBar.setOrientation(LinearLayout.VERTICAL);
            actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            camTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            camTitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }

    /**
     * One load for one start/stop period. It shows an optional dialog, then creates and starts the
     * stream off the UI thread.
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Void> {
        private Resolution quality;
        private boolean showProgress;
        private Dialog progressDialog;

        LoadImageTask(boolean showProgress, Resolution quality) {
            this.showProgress = showProgress;
            this.quality = quality;
        }

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                progressDialog = new LoadingDialog(CamActivity.this, "", true);
                progressDialog.setCancelable(true);
                // Cancelling the loading dialog, for example with back, closes the whole activity
                // rather than leaving an empty screen.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CamActivity.this.finish();
                    }
                });
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final Webcam cam = camView.getCam();
            // Only Resolution.HIGH selects the high URL, and every other value falls back to the
            // medium URL.
            final String imgUrl = quality == Resolution.HIGH ? cam.getHighUrl() : cam.getMediumUrl();
            // Reused for every frame of this stream, and written only inside the UI-thread
            // runnable.
            final Matrix matrix = new Matrix();

            // Created on the background thread. imageRequest is set and the stream started under
            // the lock that onStop holds on the UI thread, and only if onStop has not cancelled.
            final Stream stream = BaseStream.create(cam.getType(), imgUrl, (short) 4096, new Stream.Listener() {
                @Override
                public void onFrame(Stream owner, final Bitmap frame) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (camView.getState() == CamViewHolder.ViewState.CLEAR) {
                                camView.setText(cam.getDescription());
                                camView.setVisible(true);
                                dismissDialog();
                            }

                            // Keeps the user's zoom and pan: the display matrix with the
                            // fit taken out. update() fits the new bitmap and drops the zoom,
                            // which setDisplayMatrix puts back.
                            Matrix inverseFit = new Matrix();
                            fitMatrix.invert(inverseFit);
                            matrix.set(photoView.getDisplayMatrix());
                            // With scale-only matrices, a fit of 0.5 and a user zoom of 2 give a
                            // display of 1.0. Multiplying by the inverse fit of 2 leaves 2, which
                            // is the zoom alone. The new fit is then stored and the zoom of 2 is
                            // reapplied.
                            matrix.preConcat(inverseFit);
                            camView.setImage(frame);
                            photoView.update();
                            fitMatrix.set(photoView.getDisplayMatrix());
                            photoView.setDisplayMatrix(matrix);
                        }
                    });
                }
            }, cam.getDuration());

            synchronized (CamActivity.this) {
                // A task cancelled by onStop before this point drops its stream without starting
                // it, so no stream runs after the activity has stopped.
                if (!isCancelled()) {
                    imageRequest = stream;
                    imageRequest.start();
                }
            }

            return null;
        }

        void cancelTask() {
            // Only an unfinished task is cancelled. The dialog is closed either way, since the
            // stopped stream sends no first frame to close it.
            if (AsyncTask.Status.FINISHED != getStatus()) {
                // cancel(true) also interrupts the background thread if it is still running.
                cancel(true);
            }
            dismissDialog();
        }

        private void dismissDialog() {
            // Sets the field to null after dismissing, so repeated calls from the first frame and
            // from cancelTask do nothing. Any exception from the dialog is swallowed.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception ignored) {
            }
        }
    }
}
