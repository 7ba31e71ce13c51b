/*
 * Rating prompt that appears only sometimes. show() lets roughly 44% of calls through, from the
 * third counted launch on, and only while the stored choice is "later". Each button stores its
 * choice in the private file "rt" before closing, and the rate button then opens the store
 * listing. A stored "rate" or "never" therefore suppresses every later prompt.
 */
package com.seldatix.earthonline.livewebcams.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.storage.LaunchCounter;
import com.seldatix.earthonline.livewebcams.util.StreamUtils;
import com.seldatix.earthonline.livewebcams.util.Units;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

public class RateDialog extends AlertDialog {

    private Activity activity;

    public RateDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_dialog_layout);

        findViewById(R.id.rate_dialog_rate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored before cancel() and the store intent, so it persists even
                // if opening the listing fails.
                writeRateChoice("rate");
                cancel();
                Intent rate = new Intent(Intent.ACTION_VIEW);
                rate.setData(Uri.parse("market://details?id=com.seldatix.earthonline.livewebcams"));
                getContext().startActivity(rate);
            }
        });

        findViewById(R.id.rate_dialog_remind_me_later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeRateChoice("later");
                cancel();
            }
        });

        findViewById(R.id.rate_dialog_never_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeRateChoice("never");
                cancel();
            }
        });

        final Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            final WindowManager.LayoutParams dialogWinLp = dialogWindow.getAttributes();

            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                dialogWinLp.x = 0;
                // In portrait, the window moves up by 64 sp converted to pixels; landscape keeps
                // the default position.
                dialogWinLp.y = Units.toPixels(-64, TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDisplayMetrics());
            }
        }
    }

    @Override
    public void show() {
        // nextInt(100) yields 0 to 99, and only 56 to 99 pass, which is 44 of 100 values. On a
        // second launch the dialog stays hidden whatever the draw.
        if (new Random(System.currentTimeMillis()).nextInt(100) > 55
                && LaunchCounter.getLaunchCount() >= 3
                && "later".equals(readRateChoice())) {
            super.show();
        }
    }

    /**
     * A missing or unreadable file leaves the default "later", so a fresh install is eligible. It
     * reads available() bytes in one call and takes them as the stored word.
     */
    private synchronized String readRateChoice() {
        FileInputStream fis = null;
        String choice = "later";
        try {
            fis = EarthOnlineApplication.getInstance().openFileInput("rt");
            byte[] buff = new byte[fis.available()];
            int read = fis.read(buff);
            choice = new String(buff, 0, read, "UTF-8");
        } catch (Exception ignored) {
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        return choice;
    }

    private synchronized void writeRateChoice(final String choice) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces the previous content, so the file holds only the latest
            // choice.
            fos = EarthOnlineApplication.getInstance().openFileOutput("rt", Context.MODE_PRIVATE);
            fos.write(choice.getBytes("UTF-8"));
        } catch (Exception ignored) {
        } finally {
            StreamUtils.closeQuietly(fos);
        }
    }
}
