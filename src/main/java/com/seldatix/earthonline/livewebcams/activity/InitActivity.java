/*
 * Loading screen that prepares the cam data on a background thread and then routes to the next
 * screen. The thread waits for an active network and fetches the cam JSON with one retry and a
 * local fallback. It hands the data to CamRepository, then requests consent info and opens either
 * GDPRActivity or CamListActivity. Stopping the activity interrupts the thread and finishes the
 * screen, and an interrupt found at any stage ends the thread quietly.
 */
package com.seldatix.earthonline.livewebcams.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldatix.earthonline.livewebcams.CamDataLoader;
import com.seldatix.earthonline.livewebcams.CamRepository;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.activity.gdpr.GDPRActivity;
import com.seldatix.earthonline.livewebcams.util.DelayThread;

import org.json.JSONObject;

public class InitActivity extends Activity {

    private TextView progressText;
    private DataLoadThread loaderThread;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_activity_layout);
        progressText = (TextView) findViewById(R.id.loading_progress_text_view);
        loaderThread = new DataLoadThread();
        loaderThread.start();

        FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen abandons the load, and the activity finishes as well rather than
        // staying in the back stack.
        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }
        finish();
    }

    private void showProgress(final String text) {
        // Posted to the text view so the worker thread's text is set on the UI thread.
        progressText.post(new Runnable() {
            @Override public void run() {
                progressText.setText(text);
            }
        });
    }

    private class DataLoadThread extends Thread {
        @Override public void run() {
            try {
               // Started before the network wait and joined after loading, so the next screen does
               // not open before this thread ends.
               DelayThread delay = new DelayThread(500);

                showProgress(getString(R.string.waiting_for_network_msg));
                waitForNetwork();
                checkInterrupted();

                showProgress(getString(R.string.loading_cams_data_msg));
                loadCamsData();

                showProgress(getString(R.string.cams_loaded_msg));
                delay.join();
                checkInterrupted();
            } catch (InterruptedException exc) {
                return;
            }

            ConsentInformation consentInformation = ConsentInformation.getInstance(InitActivity.this);
            String[] publisherIds = {"pub-0000000000000000"};
            // A location in the EEA, or an unknown one, leads to the consent screen; a known
            // non-EEA location or a failed request goes straight to the cam list with consent set
            // to true.
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    ConsentInformation consentInformation = ConsentInformation.getInstance(InitActivity.this);
                    if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                        startActivity(new Intent(InitActivity.this, GDPRActivity.class));
                    } else {
                        startActivity(CamListActivity.createIntent(InitActivity.this, true));
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    startActivity(CamListActivity.createIntent(InitActivity.this, true));
                }
            });
        }

        private void checkInterrupted() throws InterruptedException {
            if (isInterrupted()) throw new InterruptedException();
        }

        private void waitForNetwork() throws InterruptedException {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Polls every 500 ms, and a null ConnectivityManager counts as no network; sleeping
            // while interrupted throws and ends the thread.
            while (!isInterrupted() && (cm == null || cm.getActiveNetworkInfo() == null)) {
                Thread.sleep(500);
            }
        }

        private void loadCamsData() throws InterruptedException {
            JSONObject json = null;
            // The first fetch runs with 1; a failure raises it to 2 and retries after 500 ms, and
            // a second failure raises it to 3 and stops, so at most two network fetches run.
            byte attempts = 1;

            while (!isInterrupted()) {
                json = CamDataLoader.getInstance().fetchFromNetwork();
                if (json != null) {
                    break;
                }
                if (++attempts > 2) {
                    break;
                }
                Thread.sleep(500);
            }
            // An interrupt during the retries stops the load before the local fallback.
            checkInterrupted();

            if (json == null) {
                json = CamDataLoader.getInstance().loadLocal();
            }
            // isNull is true for both a missing key and a JSON null, and either case restarts the
            // whole fetch-and-fallback sequence.
            if (json.isNull("countries")) {  // no countries in the data: load again
                loadCamsData();
            } else {
                CamRepository.getInstance().parseJson(json);
            }
        }
    }
}
