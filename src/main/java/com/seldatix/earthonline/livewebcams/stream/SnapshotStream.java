/*
 * Plays a snapshot webcam by polling. start launches a worker thread that fetches the URL, reads
 * the whole response into one buffer, decodes it as a single Bitmap for the listener and then
 * sleeps interval milliseconds. The URL is rebuilt with the current time before each request, and
 * errors are retried after one second until the stream is stopped.
 */
package com.seldatix.earthonline.livewebcams.stream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

class SnapshotStream extends BaseStream
{
    /**
     * Pause in milliseconds between a delivered snapshot and the next request.
     */
    private final int interval;

    SnapshotStream(String url, int bufferSize, Listener listener, int interval)
    {
        super(url, bufferSize, listener);
        this.interval = interval;
    }

    @Override
    public void start()
    {
        super.start();

        thread = new PollThread();
        thread.start();
    }

    private class PollThread extends Thread
    {
        private final HttpGet request = new HttpGet();

        public void interrupt()
        {
            // Also aborts the request on a separate thread, so a blocked read ends and the caller
            // of interrupt does not wait.
            super.interrupt();

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try { request.abort(); } catch (Throwable ignore) {};
                }
            }).start();
        }

        public void run()
        {
            HttpClient client = EarthOnlineApplication.getInstance().getHttpClient();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            byte[] tempBuffer = new byte[bufferSize];

            while (!isInterrupted())
            {
                InputStream stream = null;

                try
                {
                    // One HttpGet is reused across polls, so its URI is replaced on every pass.
                    request.setURI(URI.create(buildUrl()));

                    HttpResponse response = client.execute(request);
                    HttpEntity entity = response.getEntity();

                    if (entity != null)
                    {
                        stream = entity.getContent();

                        int bytesRead;

                        while (!this.isInterrupted() && (bytesRead = stream.read(tempBuffer)) != -1)
                        {
                            buffer.write(tempBuffer, 0, bytesRead);
                            // Responses above 1,500,000 bytes are dropped through the catch below,
                            // which retries after one second.
                            if(buffer.size() > (1500 * 1000))
                                throw new IllegalStateException("ImageStreamByteBuffer's size is too big: " + buffer.size() + " bytes.");
                        }

                        // A response cut short by an interrupt is not decoded.
                        if (!isInterrupted())
                        {
                            Bitmap bmp = BitmapFactory.decodeByteArray(buffer.toByteArray(), 0, buffer.size());

                            if (bmp != null)
                            {
                                listener.onFrame(SnapshotStream.this, bmp);
                            }

                            // An interrupt during this sleep throws into the catch, and since stop
                            // has already set STOPPED, the loop exits.
                            Thread.sleep(interval);
                        }
                    }
                }
                catch (Exception e)
                {
                    if (Stream.State.STOPPED == state)
                    {
                        break;
                    }

                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException r)
                    {
                        break;
                    }
                }
                finally
                {
                    StreamUtils.closeQuietly(stream);
                    // Emptied on every pass so each response is decoded alone, even after a
                    // failure midway.
                    buffer.reset();
                }
            }
        }

        private String buildUrl()
        {
            // Replaces every occurrence of the placeholder with whole seconds since the epoch, so
            // successive polls use different URLs; a URL without the placeholder is used
            // unchanged.
            return url.replaceAll("C_O_U_N_T_E_R", String.valueOf(System.currentTimeMillis() / 1000L));
        }
    }
}
