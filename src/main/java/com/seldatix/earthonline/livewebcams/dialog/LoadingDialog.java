/*
 * Non-cancelable progress popup that shows a fixed message and, when asked, a progress bar from
 * its own layout. When shown over CamListActivity, it moves its window so it sits over the list
 * area rather than the whole screen.
 */
package com.seldatix.earthonline.livewebcams.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.activity.CamListActivity;

public class LoadingDialog extends ProgressDialog {

    private Activity activity;
    private String message;
    /**
     * This flag only turns the progress bar visible; when it is false, the bar keeps whatever
     * visibility its layout declares.
     */
    private boolean showProgress;

    public LoadingDialog(final Activity activity, final String message, final boolean showProgress) {
        super(activity);

        this.activity = activity;
        this.message = message;
        this.showProgress = showProgress;

        // Back presses and outside touches cannot close it, so whoever shows it must dismiss it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.progress_dialog_layout);

        final TextView msgTV = (TextView) findViewById(R.id.progress_msg_text_view);
        msgTV.setText(message);

        if (showProgress) {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        // Offsets are computed only over CamListActivity, whose views are looked up below; any
        // other host keeps the default position.
        if (activity instanceof CamListActivity) {
            final Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                final WindowManager.LayoutParams dialogWinLp = dialogWindow.getAttributes();

                // offset the dialog according to the screen orientation
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    dialogWinLp.x = 0;
                    // Half the body container's bottom margin moves the window up; for example, a
                    // 120 px margin gives y = -60.
                    dialogWinLp.y = -((RelativeLayout.LayoutParams)
                            activity.findViewById(R.id.cam_list_body_container).getLayoutParams()).bottomMargin / 2;
                } else {
                    // Landscape shifts the window left by half the action bar's width instead; for
                    // example, a 200 px bar gives x = -100.
                    dialogWinLp.x = -activity.findViewById(R.id.cam_list_action_bar_container).getWidth() / 2;
                    dialogWinLp.y = 0;
                }
            }
        }
    }
}
