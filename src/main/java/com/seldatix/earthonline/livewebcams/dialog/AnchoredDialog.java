/*
 * Shifts the dialog's window each time it starts so it centers over the webcam list content
 * instead of the full screen. The offsets come from measured sizes of views that the given
 * activity must contain. Subclasses that adjust the position further do so after calling
 * super.onStart().
 */
package com.seldatix.earthonline.livewebcams.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.seldatix.earthonline.livewebcams.R;

public abstract class AnchoredDialog extends AlertDialog {

    protected Activity activity;

    protected AnchoredDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onStart() {
        super.onStart();

        final Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            final WindowManager.LayoutParams dialogWinLp = dialogWindow.getAttributes();
            final LinearLayout actionBar = (LinearLayout) activity.findViewById(R.id.cam_list_action_bar_container);

            // offset the dialog to compensate for the action bar
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                dialogWinLp.x = 0;
                // Half the combined height moves the window up; for example, a 100 px bar plus a
                // 40 px info text gives y = -70.
                dialogWinLp.y = -(actionBar.getHeight() + activity.findViewById(R.id.cam_list_pages_info_text_view).getHeight()) / 2;
            } else {
                // For example, a 120 px wide bar gives x = -60, which moves the window left.
                dialogWinLp.x = -actionBar.getWidth() / 2;
                dialogWinLp.y = 0;
            }
        }
    }
}
