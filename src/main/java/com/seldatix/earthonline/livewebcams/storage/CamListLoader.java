/*
 * Streams one page of webcams into a fixed collection of view holders, one Stream per holder, kept
 * in loaders. A FixedPager or ShuffledPager decides which cam indices make up the current page.
 * refresh runs a RefreshTask that optionally shows a "page / count" dialog and clears the holders,
 * then calls loadImages on a background thread. stop stops and forgets every stream. Callers must
 * stop the previous page before refreshing, because loadImages refuses to run while loaders is
 * non-empty.
 */
package com.seldatix.earthonline.livewebcams.storage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.seldatix.earthonline.livewebcams.CamViewHolder;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.activity.CamListActivity;
import com.seldatix.earthonline.livewebcams.pager.FixedPager;
import com.seldatix.earthonline.livewebcams.pager.Pageable;
import com.seldatix.earthonline.livewebcams.pager.ShuffledPager;
import com.seldatix.earthonline.livewebcams.stream.BaseStream;
import com.seldatix.earthonline.livewebcams.stream.Stream;
import com.seldatix.earthonline.livewebcams.dialog.LoadingDialog;
import com.seldatix.earthonline.livewebcams.model.Webcam;
import com.seldatix.earthonline.livewebcams.util.DelayThread;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CamListLoader {
    private Webcam[] cams;
    private Collection<CamViewHolder> views;
    /**
     * The map is sized so that, with the default load factor of 0.75, a full page does not rehash.
     * For example, a limit of 6 gives a capacity of 8, whose threshold is 6.
     */
    private Map<CamViewHolder, Stream> loaders;
    private Pageable pager;

    /**
     * Shared by advance and retreat, so any page move blocks the next one in either direction for
     * one second.
     */
    private long lastAdvanceTime = 0L;

    private Activity activity;

    public CamListLoader(CamListActivity activity, Webcam[] cams, Collection<CamViewHolder> views,
                         short limit, boolean shuffle) {
        this.activity = activity;
        this.cams = cams;
        this.views = views;
        this.loaders = new HashMap<>((int) (limit / 0.75f));
        pager = shuffle ? new ShuffledPager((short) cams.length, limit) :
                new FixedPager((short) cams.length, limit);
    }

    public boolean canAdvance() {
        if (pager.nextPage()) {
            // Moves are throttled to one per second. For example, a second call 400 ms after an
            // accepted move returns false and moves the pager back to where it was.
            if (System.currentTimeMillis() - lastAdvanceTime > 1000L) {
                lastAdvanceTime = System.currentTimeMillis();
                return true;
            } else {
                // undoes the move
                pager.previousPage();
            }
        }

        return false;
    }

    public boolean canRetreat() {
        if (pager.previousPage()) {
            // Uses the same one-second window as canAdvance, with the pager move undone the same
            // way.
            if (System.currentTimeMillis() - lastAdvanceTime > 1000L) {
                lastAdvanceTime = System.currentTimeMillis();
                return true;
            } else {
                // undoes the move
                pager.nextPage();
            }
        }

        return false;
    }

    public boolean tryLoad(short page) {
        // Only moves the pager. The images change after a following refresh.
        return pager.goToPage(page);
    }

    public void refresh(boolean showDialog, boolean reset) {
        new RefreshTask(showDialog, reset).execute();
    }

    public void stop() {
        releaseAll();
    }

    public int getCurrentPosition() {
        if (pager != null) {
            // The pager counts from 0, so this returns a 1-based position for display.
            return pager.getCurrentPage() + 1;
        }

        return 0;
    }

    public int getTotalCount() {
        if (pager != null) {
            return pager.getPageCount();
        }

        return 0;
    }

    private void loadImages() {
        synchronized (this) {
            // Guards against starting a second set of streams over a running one. The exception is
            // swallowed by RefreshTask, so in that case the page simply does not load.
            if (!loaders.isEmpty()) {
                throw new IllegalStateException("Count of readers is too big.");
            } else {
                Iterator<CamViewHolder> iterator = views.iterator();
                // Pairs the page's cam indices with holders in iteration order, so the views
                // collection needs at least as many holders as a page has items.
                for (Short index : pager.getPageItems()) {
                    final Webcam cam = cams[index];
                    final CamViewHolder holder = iterator.next();

                    final Drawable flag = loadFlag(cam.getCountryCode());

                    holder.setCam(cam);
                    final Stream stream = BaseStream.create(cam.getType(), cam.getMediumUrl(),
                            (short) 1536, new Stream.Listener() {
                        @Override
                        public void onFrame(final Stream owner, final Bitmap frame) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Frames posted after a stream was stopped reach the UI thread
                                    // late and are ignored, so a released holder is not repainted.
                                    if (owner.getState() == Stream.State.RUNNING) {
                                        // Only the first frame after a reset sets the name, the
                                        // flag and the visibility; later frames only replace the
                                        // image.
                                        if (holder.getState() == CamViewHolder.ViewState.CLEAR) {
                                            holder.setText(cam.getName());
                                            holder.setOverlay(flag);
                                            holder.setVisible(true);
                                        }

                                        holder.setImage(frame);
                                    }
                                }
                            });
                        }
                    }, cam.getDuration());

                    stream.start();
                    // Registered under the lock, so releaseAll, which takes the same lock, stops
                    // every stream this loop has started.
                    loaders.put(holder, stream);
                }
            }
        }
    }

    private void releaseAll() {
        synchronized (this) {
            for (Stream stream : loaders.values()) {
                stream.stop();
            }

            loaders.clear();
        }
    }

    private Drawable loadFlag(String countryCode) {
        Field flagField;
        try {
            // Looks up the drawable field named after the country code by reflection. Any failure,
            // including a missing field, falls back to the fl_usa drawable.
            flagField = R.drawable.class.getField("fl_" + countryCode);
            return activity.getResources().getDrawable(flagField.getInt(null));
        } catch (Exception e) {
            // unknown flag so use default
            return activity.getResources().getDrawable(R.drawable.fl_usa);
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        private Dialog dialog;
        private boolean showDialog;
        private boolean refreshImages;

        RefreshTask(boolean showDialog, boolean refreshImages) {
            this.showDialog = showDialog;
            this.refreshImages = refreshImages;
        }

        @Override
        protected void onPreExecute() {
            if (showDialog) {
                // The dialog text uses the same 1-based position as getCurrentPosition, for
                // example "1 / 5" on the first of five pages.
                String message = (CamListLoader.this.pager.getCurrentPage() + 1) + " / " +
                        CamListLoader.this.pager.getPageCount();
                dialog = new LoadingDialog(activity, message, false);
                dialog.show();
            }

            if (refreshImages) {
                for (CamViewHolder holder : views) {
                    holder.reset();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (showDialog) {
                    // With the dialog shown, loading is delayed 350 ms after the dialog opens.
                    Thread.sleep(350);
                }

                DelayThread delayThread = new DelayThread(350);
                loadImages();
                // Waits for the DelayThread after the streams have started, so the task does not
                // finish before that thread does. Any exception here only ends the task.
                delayThread.join();
            } catch (Exception ignore) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissDialog(aVoid);
        }

        protected void dismissDialog(Void aVoid) {
            try {
                if (showDialog && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (RuntimeException ignore) {
            }

            // Cleared whether or not it was showing, so a later call never dismisses it twice.
            dialog = null;
        }
    }
}
