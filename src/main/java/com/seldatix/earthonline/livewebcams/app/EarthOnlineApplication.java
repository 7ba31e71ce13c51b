/*
 * Holds app-wide state: a static instance, one shared Apache HttpClient, ad SDK setup and the
 * timing rule that spaces out ads. The constructor sets the instance and builds the client before
 * onCreate runs; onLowMemory closes idle connections and onTerminate shuts the client down.
 * initAds configures Appodeal with the given consent and may request runtime permissions first.
 * shouldShowAd decides from lastCheckTime and checkCount whether enough time has passed since the
 * last ad.
 */
package com.seldatix.earthonline.livewebcams.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.appodeal.ads.Appodeal;
import com.seldatix.earthonline.livewebcams.dialog.category.CategoryDialog;
import com.seldatix.earthonline.livewebcams.dialog.country.CountryDialog;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class EarthOnlineApplication extends Application {

    private final HttpClient httpClient;
    /**
     * Set in the constructor, so getInstance returns null only before the Application object
     * exists.
     */
    private static EarthOnlineApplication instance;

    /**
     * Time in milliseconds of the last approved ad; it starts at 0, so the first check always
     * passes.
     */
    public long lastCheckTime;
    /**
     * Number of ads approved so far; it picks how long the next wait must be.
     */
    public short checkCount;

    public static EarthOnlineApplication getInstance() {
        return instance;
    }

    /**
     * Synchronized so two callers configure the SDK one after the other; network exclusions and
     * settings all come before initialize so they apply to that initialization.
     */
    public synchronized void initAds(Activity activity, boolean consent) {
        Context applicationContext = instance.getApplicationContext();
        Appodeal.disableNetwork(applicationContext, "chartboost");
        Appodeal.disableNetwork(applicationContext, "facebook");
        Appodeal.disableNetwork(applicationContext, "flurry");
        Appodeal.disableNetwork(applicationContext, "my_target");
        Appodeal.disableNetwork(applicationContext, "mintegral");
        Appodeal.disableNetwork(applicationContext, "ogury");
        Appodeal.disableNetwork(applicationContext, "startapp");
        Appodeal.disableNetwork(applicationContext, "vungle");
        Appodeal.disableNetwork(applicationContext, "mopub");
        Appodeal.muteVideosIfCallsMuted(true);
        Appodeal.setChildDirectedTreatment(true);
        Appodeal.setAutoCache(3, true);
        // On Android M and above, ask for the permissions not granted yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (applicationContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || applicationContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // Runs only when either permission is still missing, and comes before initialize.
            Appodeal.requestAndroidMPermissions(activity, new PermissionsCallback(activity));
        }
        Appodeal.initialize(activity, "YOUR_APPODEAL_APP_KEY", 3, consent);
    }

    public EarthOnlineApplication() {
        // Set before createHttpClient and before onCreate, so code running from either can already
        // use getInstance.
        instance = this;
        httpClient = createHttpClient();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every process start begins with the first entry of both dialogs selected.
        CategoryDialog.selectedIndex = 0;
        CountryDialog.selectedIndex = 0;
    }

    @Override
    public void onTerminate() {
        shutdownHttpClient();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        // Closes the idle pooled connections to free memory. The manager stays open, so later
        // requests through the same client open new connections.
        httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        super.onLowMemory();
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public boolean shouldShowAd() {
        final long now = System.currentTimeMillis();
        // Because lastCheckTime starts at 0, timeDiff on the first call is the full epoch time, so
        // the first branch passes.
        final long timeDiff = now - lastCheckTime;

        boolean shouldShow = false;

        // Waits grow from 1 to 2 to 3 minutes: the first call approves and sets the count to 1; a
        // call 90 s later fails both the 2-minute and 3-minute tests; one at 130 s approves and
        // sets the count to 2; after that each approval needs 3 minutes. A failed check changes
        // nothing.
        if (checkCount == 0 && timeDiff >= 60 * 1000L) {
            lastCheckTime = System.currentTimeMillis();
            checkCount++;
            shouldShow = true;
        } else if (checkCount == 1 && timeDiff >= 2 * 60 * 1000L) {
            lastCheckTime = System.currentTimeMillis();
            checkCount++;
            shouldShow = true;
        } else if (timeDiff >= 3 * 60 * 1000L) {
            lastCheckTime = System.currentTimeMillis();
            checkCount++;
            shouldShow = true;
        }

        return shouldShow;
    }

    private HttpClient createHttpClient() {
        final HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUserAgent(params, System.getProperty("http.agent"));

        // A 6 s connect and 12 s read limit make a slow server fail the request rather than block
        // the caller longer.
        HttpConnectionParams.setConnectionTimeout(params, 6000);
        HttpConnectionParams.setSoTimeout(params, 12000);

        HttpConnectionParams.setTcpNoDelay(params, true);
        // Turning off the stale-connection check saves work per request, but a pooled connection
        // the server has closed only fails when used.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = createSslSocketFactory();
        // When building the TLS factory failed it is null and only http is registered, so requests
        // to https URLs find no scheme.
        if (sslSocketFactory != null) {
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        }

        // A thread-safe pool lets the one shared client serve requests from several threads at
        // once.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Default trust managers validate the server certificate chain
            ctx.init(null, null, null);

            sslSocketFactory = new ContextSslSocketFactory(ctx);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        } catch (Exception ignore) {
        }

        return sslSocketFactory;
    }

    private void shutdownHttpClient() {
        // Errors during shutdown are swallowed so that onTerminate still reaches super.
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Hands socket creation to the given SSLContext's socket factory, so the sockets carry that
     * context's protocol and trust settings.
     */
    private static class ContextSslSocketFactory extends SSLSocketFactory {

        private final SSLContext sslContext;

        ContextSslSocketFactory(SSLContext sslContext) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
            // The superclass gets no key store; the overridden createSocket methods take their
            // sockets from sslContext instead.
            super((KeyStore) null);

            this.sslContext = sslContext;
        }

        @Override
        public Socket createSocket(Socket sock, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected socket for the given host and port.
            return sslContext.getSocketFactory().createSocket(sock, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
