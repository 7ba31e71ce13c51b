/*
 * Decides at start-up whether to ask for ad consent, then hands over to CamListActivity with the
 * consent flag. onCreate starts a background lookup of the advertising ID info, whose result comes
 * back on the UI thread through onAdvertisingInfo. When the lookup fails or the user limits ad
 * tracking, consent is false and no form appears; otherwise a stored answer is reused, or the
 * consent form is shown and its answer saved in shared preferences before moving on.
 */
package com.seldatix.earthonline.livewebcams.activity.gdpr;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.seldatix.earthonline.livewebcams.R;
import com.seldatix.earthonline.livewebcams.activity.CamListActivity;

public class GDPRActivity extends Activity implements AdvertisingInfoListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is both the context for the lookup and the listener for its result; no
        // layout is set until the form is needed.
        new AdvertisingIdTask(this).execute(this);
    }

    @Override
    public void onAdvertisingInfo(AdvertisingIdClient.Info info) {
        // A null info means the lookup threw, and it is handled like limited tracking: consent
        // false without asking.
        if (info != null && !info.isLimitAdTrackingEnabled()) {
            // contains is checked rather than the stored value, so a saved "no" still counts as
            // answered and the form is not shown again.
            if (!hasGdprResult(this)) {
                showConsentForm();
            } else {
                startActivity(CamListActivity.createIntent(this, readGdprResult(this)));
                finish();
            }
        } else {
            startActivity(CamListActivity.createIntent(this, false));
            finish();
        }
    }

    private void showConsentForm() {
        setContentView(R.layout.gdpr);
        final TextView text = (TextView) findViewById(R.id.tv_text);
        final TextView btnYes = (TextView) findViewById(R.id.tv_yes);
        final TextView btnNo = (TextView) findViewById(R.id.tv_no);
        final String source = getString(R.string.gdpr_main_text, "EarthOnline");
        // The formatted text must contain "Learn more."; only that phrase becomes the link, from
        // its first character through its eleventh.
        final int linkStart = source.indexOf("Learn more.");

        Spannable spannable = new SpannableString(source);
        URLSpan urlSpan = new URLSpan("https://www.appodeal.com/privacy-policy");
        spannable.setSpan(urlSpan, linkStart, linkStart + "Learn more.".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the URL span would be drawn but would not react to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(spannable);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGdprResult(GDPRActivity.this, true);
                startActivity(CamListActivity.createIntent(GDPRActivity.this, true));
                finish();
            }
        });

        // The disagree label is upper-cased and underlined across its whole length.
        final String label = getString(R.string.gdpr_disagree).toUpperCase();
        Spannable noSpannable = new SpannableString(label);
        noSpannable.setSpan(new UnderlineSpan(), 0, noSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnNo.setText(noSpannable, TextView.BufferType.SPANNABLE);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGdprResult(GDPRActivity.this, false);
                startActivity(CamListActivity.createIntent(GDPRActivity.this, false));
                finish();
            }
        });
    }

    private boolean readGdprResult(Context context) {
        // The false default applies only when no answer is stored, a case onAdvertisingInfo rules
        // out through hasGdprResult.
        return context.getSharedPreferences("appodeal", Context.MODE_PRIVATE).getBoolean("result_gdpr", false);
    }

    private void saveGdprResult(Context context, boolean result) {
        // apply writes to disk in the background, so the next activity starts without waiting for
        // the write.
        context.getSharedPreferences("appodeal", Context.MODE_PRIVATE).edit().putBoolean("result_gdpr", result).apply();
    }

    private boolean hasGdprResult(Context context) {
        return context.getSharedPreferences("appodeal", Context.MODE_PRIVATE).contains("result_gdpr");
    }

    /**
     * Static, so the task keeps no implicit reference to an outer activity; the listener field
     * holds the one it reports to.
     */
    private static class AdvertisingIdTask extends AsyncTask<Context, Void, AdvertisingIdClient.Info> {
        private AdvertisingInfoListener listener;

        AdvertisingIdTask(AdvertisingInfoListener listener) {
            this.listener = listener;
        }

        @Override
        protected AdvertisingIdClient.Info doInBackground(Context... context) {
            try {
                // A blocking call, which is why it runs in doInBackground off the UI thread; any
                // exception turns into a null result.
                return AdvertisingIdClient.getAdvertisingIdInfo(context[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AdvertisingIdClient.Info result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the listener may set views and start
            // activities directly.
            listener.onAdvertisingInfo(result);
        }
    }
}
