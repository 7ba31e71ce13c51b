/*
 * Shows webcams as a paged grid of six image tiles, each bound to a CamViewHolder keyed by its
 * image view, with a CamListLoader filling the tiles from the chosen set of cams. One shared touch
 * listener turns horizontal or vertical swipes into page changes and short movements into clicks
 * that open the cam screen. Its thresholds come from the static imageSizes. The search, country
 * and category dialogs each replace the loader with one built over the same holders, and the swipe
 * and dialog paths all end in updatePagesText. On each start and rotation the views are rearranged
 * for the orientation, then fitImageSize sizes the tiles to a 3:4 height-to-width box and spreads
 * the leftover height as margins.
 */
package com.seldatix.earthonline.livewebcams.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.seldatix.earthonline.livewebcams.CamViewHolder;
import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.cache.CacheCleaner;
import com.seldatix.earthonline.livewebcams.dialog.PagePickerDialog;
import com.seldatix.earthonline.livewebcams.dialog.RateDialog;
import com.seldatix.earthonline.livewebcams.dialog.SearchDialog;
import com.seldatix.earthonline.livewebcams.dialog.category.CategoryDialog;
import com.seldatix.earthonline.livewebcams.dialog.country.CountryDialog;
import com.seldatix.earthonline.livewebcams.model.Webcam;
import com.seldatix.earthonline.livewebcams.storage.CamListLoader;
import com.seldatix.earthonline.livewebcams.storage.LaunchCounter;
import com.seldatix.earthonline.livewebcams.util.Toaster;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CamListActivity extends Activity {

    public static Intent createIntent(Context context, boolean gdprPurchasedOrConsentAvailable) {
        Intent intent = new Intent(context, CamListActivity.class);
        intent.putExtra("gdpr_consent", gdprPurchasedOrConsentAvailable);
        return intent;
    }

    /**
     * Tile height at index 0 and width at index 1 in pixels, written by fitImageSize and read by
     * the swipe and tap thresholds; null from onCreate until the first fit completes.
     */
    public static volatile short[] imageSizes = null;
    /**
     * Replaced whenever a dialog picks a new cam set; stays null if onCreate redirected to
     * InitActivity.
     */
    private CamListLoader camGridManager;
    /**
     * Holder per tile, keyed by the image view that receives touches and clicks; insertion order
     * fixes the order of the holders handed to each loader.
     */
    private Map<View, CamViewHolder> camViews;
    private TextView pagesInfoView;
    /**
     * Set by the first back press and cleared by a timer 3500 ms later; a second press while it is
     * set exits.
     */
    private boolean exitPending;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cam_list_activity_layout);

        camViews = new LinkedHashMap<>(8);
        // Cleared so sizes from an earlier instance do not carry over; fitImageSize fills it again
        // once the layout has real dimensions.
        imageSizes = null;
        EarthOnlineApplication.getInstance().lastCheckTime =  System.currentTimeMillis();
        EarthOnlineApplication.getInstance().checkCount = 0;

        // The tile views looked up below exist only after this inflation into the body container.
        getLayoutInflater().inflate(R.layout.cam_list_layout, (ViewGroup) findViewById(R.id.cam_list_body_container), true);

        ImageView cam0Image = (ImageView) findViewById(R.id.cam_list_cam_image_view_0);
        TextView cam0Title = (TextView) findViewById(R.id.cam_list_cam_title_view_0);
        ImageView cam0Flag =  (ImageView) findViewById(R.id.cam_list_cam_flag_view_0);
        camViews.put(cam0Image, new CamViewHolder(cam0Image, cam0Title, cam0Flag));

        ImageView cam1Image = (ImageView) findViewById(R.id.cam_list_cam_image_view_1);
        TextView cam1Title = (TextView) findViewById(R.id.cam_list_cam_title_view_1);
        ImageView cam1Flag =  (ImageView) findViewById(R.id.cam_list_cam_flag_view_1);
        camViews.put(cam1Image, new CamViewHolder(cam1Image, cam1Title, cam1Flag));

        ImageView cam2Image = (ImageView) findViewById(R.id.cam_list_cam_image_view_2);
        TextView cam2Title = (TextView) findViewById(R.id.cam_list_cam_title_view_2);
        ImageView cam2Flag =  (ImageView) findViewById(R.id.cam_list_cam_flag_view_2);
        camViews.put(cam2Image, new CamViewHolder(cam2Image, cam2Title, cam2Flag));

        // Tile ids jump from 2 to 5; the six ids used here are the only views given a holder.
        ImageView cam5Image = (ImageView) findViewById(R.id.cam_list_cam_image_view_5);
        TextView cam5Title = (TextView) findViewById(R.id.cam_list_cam_title_view_5);
        ImageView cam5Flag =  (ImageView) findViewById(R.id.cam_list_cam_flag_view_5);
        camViews.put(cam5Image, new CamViewHolder(cam5Image, cam5Title, cam5Flag));

        ImageView cam6Image = (ImageView) findViewById(R.id.cam_list_cam_image_view_6);
        TextView cam6Title = (TextView) findViewById(R.id.cam_list_cam_title_view_6);
        ImageView cam6Flag =  (ImageView) findViewById(R.id.cam_list_cam_flag_view_6);
        camViews.put(cam6Image, new CamViewHolder(cam6Image, cam6Title, cam6Flag));

        ImageView cam7Image = (ImageView) findViewById(R.id.cam_list_cam_image_view_7);
        TextView cam7Title = (TextView) findViewById(R.id.cam_list_cam_title_view_7);
        ImageView cam7Flag =  (ImageView) findViewById(R.id.cam_list_cam_flag_view_7);
        camViews.put(cam7Image, new CamViewHolder(cam7Image, cam7Title, cam7Flag));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a holder in the DIRTY state opens the cam screen; a holder in any other
                // state does nothing.
                CamViewHolder cam = camViews.get(v);
                if (cam != null && CamViewHolder.ViewState.DIRTY ==  cam.getState()) {
                    Intent intent = new Intent(CamListActivity.this, CamActivity.class);
                    intent.putExtra(CamRepository.CAM_INFO_EXTRA_PARAM, cam.getCam());
                    CamListActivity.this.startActivity(intent);
                }
            }
        };

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            // Reference point of the last ACTION_DOWN, shared by every view this listener is
            // attached to.
            private short downX, downY;
            @Override public boolean onTouch(View v, MotionEvent event) {
                short x = (short) event.getRawX();
                short y = (short) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        // Stores the down point less the touched view's left and top margins, as
                        // the reference for the ACTION_UP tests.
                        downX = (short) (x - params.leftMargin);
                        downY = (short) (y - params.topMargin);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Swipes are tested before taps; a page change needs both the gesture and
                        // the loader allowing that direction, and then stops the current load,
                        // refreshes the grid and updates the page label.
                        if (isSwipeToAdvance(x, y) && camGridManager.canAdvance()
                                ||
                                isSwipeToRetreat(x, y) && camGridManager.canRetreat()) {
                            camGridManager.stop();
                            camGridManager.refresh(true, true);
                            updatePagesText();
                        } else if (isTap(x, y)){
                            v.performClick();
                        }
                        break;
                    default: break;
                }
                // Every event is consumed, so the views get no normal click and taps reach the
                // click listener only through performClick above.
                return true;
            }

            // A tap moves less than a quarter of the swipe threshold on both axes; with 405x540
            // tiles that is under 67 px sideways and under 50 px vertically.
            private boolean isTap(short x, short y) {
                return Math.abs(x - downX) < horizontalThreshold() / 4
                        &&
                        Math.abs(y - downY) < verticalThreshold() / 4;
            }

            // The axis with the larger movement decides, and leftward or upward travel beyond half
            // a tile advances. Example: 540 px wide tiles give a 270 px threshold, so a 300 px
            // leftward drag with 40 px vertical drift advances.
            private boolean isSwipeToAdvance(short x, short y) {
                return Math.abs(x - downX) >= Math.abs(y - downY)
                        ? x - downX < -horizontalThreshold()
                        : y - downY < -verticalThreshold();
            }

            // Mirror of the advance test: rightward or downward travel beyond half a tile
            // retreats.
            private boolean isSwipeToRetreat(short x, short y) {
                return Math.abs(x - downX) >= Math.abs(y - downY)
                        ? x - downX > horizontalThreshold()
                        : y - downY > verticalThreshold();
            }

            // Half the tile width, read from imageSizes as set by the last fitImageSize.
            private short horizontalThreshold() {
                return (short) (imageSizes[1] * 0.5f);
            }

            private short verticalThreshold() {
                return (short) (imageSizes[0] * 0.5f);
            }
        };

        // The tiles and the body container share one listener, so a swipe can start on a tile or
        // on the space between tiles.
        for (View cam : camViews.keySet()) {
            cam.setOnTouchListener(touchListener);
            cam.setOnClickListener(clickListener);
        }
        findViewById(R.id.cam_list_body_container).setOnTouchListener(touchListener);

        pagesInfoView = (TextView) findViewById(R.id.cam_list_pages_info_text_view);
        pagesInfoView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new PagePickerDialog(CamListActivity.this, camGridManager).show();
            }
        });

        CamRepository repository = CamRepository.getInstance();
        // An expired repository is cleared and InitActivity reloads the data; finishing inside
        // onCreate means onStart does not run for this instance.
        if (repository.isExpired()) {
            repository.clear();
            startActivity(new Intent(this, InitActivity.class));
            finish();
        } else {
            Webcam[] cams;
            boolean canScrollGrid;
            // The country selection applies only while category 0 is selected; otherwise cams come
            // from the selected category.
            if (CategoryDialog.selectedIndex == 0 && CountryDialog.selectedIndex != 0) {
                //show by country selection
                cams = repository.getCamsByCountry(CountryDialog.selectedIndex);
                canScrollGrid = true;
            } else {
                cams = repository.getCamsByCategory(CategoryDialog.selectedIndex);
                // Scrolling is off for category 1 and for the last category; with five categories,
                // for example, indices 1 and 4 cannot scroll.
                canScrollGrid = CategoryDialog.selectedIndex != 1 && CategoryDialog.selectedIndex != repository.getCategories().length - 1;
            }

            camGridManager = new CamListLoader(this, cams, camViews.values(), (short) 6, canScrollGrid);

            LaunchCounter.incrementLaunchCount();
            new RateDialog(this).show();

            // A missing gdpr_consent extra is read as true.
            EarthOnlineApplication.getInstance()
                    .initAds(this, getIntent().getBooleanExtra("gdpr_consent", true));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rearranges the existing views for the new orientation instead of inflating them again.
        applyOrientation(newConfig.orientation);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Expiry is checked on every start, not only at creation; otherwise the loader is
        // refreshed with both flags false, unlike the true, true used after swipes and dialog
        // picks.
        if (CamRepository.getInstance().isExpired()) {
            CamRepository.getInstance().clear();
            startActivity(new Intent(this, InitActivity.class));
            finish();
        } else {
            camGridManager.refresh(false, false);
            updatePagesText();
            applyOrientation(getResources().getConfiguration().orientation);
        }
    }

    @Override
    protected void onStop() {
        // Null when onCreate redirected to InitActivity before building the loader.
        if (camGridManager != null) {
            camGridManager.stop();
        }
        super.onStop();
    }

    @Override public void onBackPressed() {
        // Exit needs two presses within 3500 ms; it resets both static filter selections to 0 and
        // starts CacheCleaner before finishing.
        if (exitPending) {
            moveTaskToBack(true);
            CategoryDialog.selectedIndex = 0;
            CountryDialog.selectedIndex = 0;
            new CacheCleaner().execute();
            super.onBackPressed();
        } else {
            exitPending = true;
            Toaster.show(this, getString(R.string.msg_exit));
            // Each first press schedules a new Timer that clears the flag after 3500 ms.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3500);
        }
    }

    public void onAdsFreeClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.seldatix.earthonline.livewebcams.pro"));
        startActivity(intent);
    }

    public void onMapClick(View view) {
        startActivity(new Intent(this, MapActivity.class));
    }

    public void onSearchClick(View view) {
        // Each selection stops the running loader before replacing it, builds a new one over the
        // same holders and refreshes it with both flags true.
        SearchDialog searchDialog = new SearchDialog(this, new  SearchDialog.SearchListener() {
            @Override
            public void onResults(Webcam[] cams) {
                camGridManager.stop();
                camGridManager = new CamListLoader(CamListActivity.this, cams, camViews.values(), (short) 6, true);
                camGridManager.refresh(true, true);
                updatePagesText();
            }
        });
        searchDialog.show();
    }

    public void onCountriesClick(View view) {
        CountryDialog countryDialog = new CountryDialog(this,
                new CountryDialog.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(Webcam[] cams) {
                camGridManager.stop();
                camGridManager = new CamListLoader(CamListActivity.this, cams, camViews.values(), (short) 6, true);
                camGridManager.refresh(true, true);
                updatePagesText();
            }
        });
        countryDialog.show();
    }

    public void onCategoryClick(View view) {
        CategoryDialog categoryDialog = new CategoryDialog(this,
                new CategoryDialog.CategorySelectionListener() {
            @Override
            public void onCategoryPicked(Webcam[] cams, boolean showPages) {
                camGridManager.stop();
                // Category picks pass the dialog's showPages choice through as the scroll flag,
                // while the search and country paths always allow scrolling.
                camGridManager = new CamListLoader(CamListActivity.this, cams, camViews.values(), (short) 6, showPages);
                camGridManager.refresh(true, true);
                updatePagesText();
            }
        });
        categoryDialog.show();
    }

    public void updatePagesText() {
        // Posted to the UI thread so any thread may call this; the null checks cover calls made
        // before both fields are set.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (pagesInfoView != null && camGridManager != null) {
                    pagesInfoView.setText(getString(R.string.label_pages, camGridManager.getCurrentPosition(), camGridManager.getTotalCount()));
                }
            }
        });
    }

    private void applyOrientation(final int orientation) {
        final LinearLayout actionBar = (LinearLayout) findViewById(R.id.cam_list_action_bar_container);
        LayoutParams actionBarParams = (LayoutParams) actionBar.getLayoutParams();
        final RelativeLayout body = (RelativeLayout) findViewById(R.id.cam_list_body_container);
        final LayoutParams bodyParams = (LayoutParams) body.getLayoutParams();
        final LayoutParams pagesInfoParams  = (LayoutParams) pagesInfoView.getLayoutParams();
        GridLayout grid = (GridLayout) findViewById(R.id.cam_list_grid_layout);
        // New params on every grid child drop the margins set by an earlier fitImageSize, so they
        // are recomputed for the new layout.
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setLayoutParams(new GridLayout.LayoutParams());
        }

        // Portrait uses two columns, a visible page label and a horizontal action bar along the
        // bottom.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            grid.setColumnCount(2);

            pagesInfoView.setVisibility(View.VISIBLE);

            actionBar.setOrientation(LinearLayout.HORIZONTAL);
            // A rule value of 0 removes that rule, clearing the landscape alignment.
            actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            actionBar.setLayoutParams(actionBarParams);
            // The body margin needs the action bar and label heights, which are known only after
            // layout, so the rest runs in a posted callback.
            actionBar.post(new Runnable() {
                @Override public void run() {
                    pagesInfoParams.setMargins(0, 0,0, actionBar.getHeight());
                    pagesInfoView.setLayoutParams(pagesInfoParams);

                    bodyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    bodyParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    bodyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bodyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Keeps the body above both the action bar and the page label.
                    bodyParams.setMargins(0, 0, 0, actionBar.getHeight() + pagesInfoView.getHeight());
                    body.setLayoutParams(bodyParams);

                    fitImageSize(orientation);
                }
            });

        } else {
            // Landscape uses three columns, no page label, a vertical action bar on the right, and
            // a body aligned left and centred vertically with no margins; fitting runs at once
            // because fitImageSize re-posts itself until the sizes fit.
            grid.setColumnCount(3);

            pagesInfoView.setVisibility(View.GONE);

            actionBar.setOrientation(LinearLayout.VERTICAL);
            actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            actionBar.setLayoutParams(actionBarParams);

            bodyParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            bodyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            bodyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bodyParams.addRule(RelativeLayout.CENTER_VERTICAL);
            bodyParams.setMargins(0,0,0,0);
            body.setLayoutParams(bodyParams);

            fitImageSize(orientation);
        }
    }

    /**
     * Derives the tile size from the root layout's current size and spreads the leftover height as
     * bottom margins between grid rows.
     */
    private void fitImageSize(final int orientation) {
        final View rootLayout = findViewById(R.id.cam_list_root_layout);
        final short rootLayoutHeight = (short) rootLayout.getHeight();
        final short rootLayoutWidth = (short) rootLayout.getWidth();
        // Until the root has a non-zero size whose aspect matches the requested orientation, the
        // call re-posts itself; this waits out a layout still sized for the previous orientation.
        if (rootLayoutHeight == 0 || rootLayoutWidth == 0 ||
                (orientation == Configuration.ORIENTATION_PORTRAIT && rootLayoutHeight < rootLayoutWidth) ||
                (orientation == Configuration.ORIENTATION_LANDSCAPE && rootLayoutWidth < rootLayoutHeight)) {
            rootLayout.post(new Runnable() {
                @Override public void run() {
                    fitImageSize(orientation);
                }
            });
        } else {
            LinearLayout actionBar = (LinearLayout) findViewById(R.id.cam_list_action_bar_container);
            final short imageScale = 3;
            final short imageHeightFactor = 3;
            final short imageWidthFactor = 4;

            // These defaults apply only when the orientation is neither portrait nor landscape.
            short width = 64;
            short height = 48;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait, three rows share the height left after the bar and label, and two
                // columns share the width. Example: a 1080x1920 root with a 150 px bar and a 60 px
                // label gives height 570 and width 540.
                height = (short) ((rootLayoutHeight - actionBar.getHeight() - pagesInfoView.getHeight()) / imageScale);
                width = (short) (rootLayoutWidth / 2);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                height = (short) (rootLayoutHeight / 2);
                // In landscape, two rows share the height and three columns share the width left
                // of the bar; a 1920x1080 root with a 150 px wide bar gives height 540 and width
                // 590.
                width = (short) ((rootLayoutWidth - actionBar.getWidth()) / imageScale);
            }

            // find the first step whose height no longer fits, then step back until the width fits as well
            short[] size = null;
            // Tiles keep a 3:4 height-to-width ratio in one-unit steps. Portrait example: height
            // 570 first fails at unit 191 (573), then units from 190 down are tried until four per
            // unit fits 540, at 135, giving 405x540. The landscape example stops at unit 147 and
            // gives 441x588.
            for (short dim = 10; dim < 440; dim++) {
                short h = (short) (dim * imageHeightFactor);
                if (h > height) {
                    for (short factor = (short) (dim - 1); factor >= 10; factor--) {
                        short w = (short) (factor * imageWidthFactor);
                        if (w <= width) {
                            size = new short[]{(short) (factor * imageScale), w};
                            break;
                        }
                    }
                    break;
                }
            }
            // No size results when the height is under 30 or at least 1317, or when the width is
            // under 40, because the unit only runs from 10 to 439.
            if (size == null) {
                throw new RuntimeException("Can't resolve optimal imageView size. rootLayoutHeight="
                        + rootLayoutHeight + ", rootLayoutWidth=" + rootLayout.getWidth() +
                        ", imageMaxWidth=" + width);
            }
            // From here the swipe and tap thresholds use the new tile size.
            imageSizes = size;

            for (View camView : camViews.keySet()) {
                ViewGroup.LayoutParams params = camView.getLayoutParams();
                params.height = size[0];
                params.width = size[1];
                camView.setLayoutParams(params);
            }
            final GridLayout grid = (GridLayout) findViewById(R.id.cam_list_grid_layout);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout body = (RelativeLayout) findViewById(R.id.cam_list_body_container);
                LayoutParams bodyParams = (LayoutParams) body.getLayoutParams();
                // Portrait spreads the leftover height over four gaps: children before the last
                // two get it as a bottom margin, and the body's bottom margin grows by the same
                // amount. Example: 1920 - 3*405 - 210 = 495, so each gap is 123 px.
                int freeSpace = rootLayoutHeight - imageSizes[0] * 3 - bodyParams.bottomMargin;
                for (int i = 0; i < grid.getChildCount() - 2; i++) {
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.setMargins(0, 0, 0, freeSpace/ 4);
                    grid.getChildAt(i).setLayoutParams(params);
                }
                bodyParams.setMargins(0, 0, 0, bodyParams.bottomMargin + freeSpace/ 4);
                body.setLayoutParams(bodyParams);
            } else {
                // Landscape splits the leftover height into thirds for the children before the
                // last three; 1080 - 2*441 = 198 gives 66 px.
                int freeSpace = rootLayoutHeight - imageSizes[0] * 2;
                for (int i = 0; i < grid.getChildCount() - 3; i++) {
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.setMargins(0, 0, 0, freeSpace/ 3);
                    grid.getChildAt(i).setLayoutParams(params);
                }
            }
        }
    }
}
