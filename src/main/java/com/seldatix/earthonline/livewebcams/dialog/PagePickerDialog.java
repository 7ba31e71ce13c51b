/*
 * Lets the user spin a number picker to a page and loads that page once the picker has stayed
 * still for about a second. The picker's listener runs on the UI thread and records the page and
 * the time. A background thread started in onCreate polls those fields, dismisses the dialog and
 * posts the load back to the UI thread. onStop interrupts that thread. In portrait, the window
 * sits below the anchored position.
 */
package com.seldatix.earthonline.livewebcams.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.activity.CamListActivity;
import com.seldatix.earthonline.livewebcams.storage.CamListLoader;
import com.seldatix.earthonline.livewebcams.util.Units;

public class PagePickerDialog extends AnchoredDialog {

    private CamListLoader pageSource;
    /**
     * Written by the UI thread and read by the polling thread, hence volatile.
     */
    private volatile long lastChangeMillis;
    private short selectedPage;
    private Thread pollingThread;

    public PagePickerDialog(Activity activity, CamListLoader pageSource) {
        super(activity);
        this.pageSource = pageSource;

        // -1 means no change has happened yet, so a picker opened and closed without spinning
        // never loads a page.
        lastChangeMillis = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_dialog_layout);

        NumberPicker numberPicker = (NumberPicker) findViewById(R.id.number_picker);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(pageSource.getTotalCount());
        numberPicker.setValue(pageSource.getCurrentPosition());
        // Wrapping lets the wheel step from the last page straight to page 1; a held arrow steps
        // every 100 ms.
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setOnLongPressUpdateInterval(100);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                lastChangeMillis = System.currentTimeMillis();
                selectedPage = (short) newVal;
            }
        });

        // loads the picked page once the picker has been idle for a while
        pollingThread = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        Thread.sleep(850);

                        // For example, if the last change is at t = 0, the poll at about 850 ms
                        // waits (850 < 900) and the one at about 1700 ms loads. The load therefore
                        // happens between 900 and roughly 1750 ms after the last change.
                        if (lastChangeMillis != -1
                                && (System.currentTimeMillis() - lastChangeMillis) >= 900) {

                            dismiss();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only when tryLoad accepts the page is the running load
                                    // stopped, the list refreshed and the page label updated; a
                                    // rejected page leaves the list as it is.
                                    if (pageSource.tryLoad(selectedPage)) {
                                        pageSource.stop();
                                        pageSource.refresh(true, true);

                                        ((CamListActivity) activity).updatePagesText();
                                    }
                                }
                            });
                            // At most one load per dialog: the thread ends after scheduling it.
                            return;
                        }
                    } catch (InterruptedException e) {
                        // onStop interrupts when the picker is closed, so polling ends.
                        return;
                    }
                }
            }
        };
        pollingThread.start();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = CamListActivity.imageSizes[1];
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        final Window dialogWindow = getWindow();
        if (dialogWindow != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // This runs after super.onStart() has set y, so the 95 sp converted to pixels adds to
            // the anchored offset and moves the window down.
            dialogWindow.getAttributes().y += Units.toPixels(95, TypedValue.COMPLEX_UNIT_SP,
                    activity.getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A closed picker loads no page, so its polling thread ends with it.
        pollingThread.interrupt();
    }
}
