/*
 * Plays an MJPEG webcam. start launches a worker thread that opens one HTTP GET and feeds each
 * chunk it reads to a FrameParser. Each complete frame is decoded to a Bitmap and handed to the
 * listener on that worker thread. Any error, including the size cap, drops the parser and retries
 * the same request after one second until the stream is stopped, while a response that simply ends
 * is requested again at once.
 */
package com.seldatix.earthonline.livewebcams.stream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seldatix.earthonline.livewebcams.app.EarthOnlineApplication;
import com.seldatix.earthonline.livewebcams.util.StreamUtils;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

class MjpegStream extends BaseStream
{
    MjpegStream(String url, int bufferSize, Listener listener)
    {
        super(url, bufferSize, listener);
    }

    @Override
    public void start()
    {
        super.start();

        thread = new MjpegThread();
        thread.start();
    }

    private class MjpegThread extends Thread
    {
        private final HttpGet request = new HttpGet(url.trim());

        @Override
        public void interrupt()
        {
            // Interrupting alone does not unblock a socket read, so the request is also aborted,
            // on a separate thread so the caller of interrupt does not wait for it.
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

        @Override
        public void run()
        {
            HttpClient client = EarthOnlineApplication.getInstance().getHttpClient();

            while (!isInterrupted())
            {
                InputStream stream = null;

                try
                {
                    HttpResponse response = client.execute(request);
                    HttpEntity entity = response.getEntity();

                    if (entity != null)
                    {
                        stream = entity.getContent();

                        // A fresh parser and read buffer for each connection, so leftover bytes
                        // from a failed connection never mix into the next one.
                        FrameParser parser = new FrameParser();
                        byte[] tempBuffer = new byte[bufferSize];

                        int bytesRead;

                        while (!this.isInterrupted() && (bytesRead = stream.read(tempBuffer)) != -1)
                        {
                            parser.append(tempBuffer, bytesRead);

                            // Caps buffered bytes at 1,500,000 when no frame boundary arrives; the
                            // exception reaches the catch below and the connection restarts.
                            if (parser.size() > (1500 * 1000))
                                throw new IllegalStateException("ImageStreamByteBuffer's size is too big: " + parser.size() + " bytes.");

                            byte[] bytes = parser.extractFrame();

                            if (bytes != null && !isInterrupted())
                            {
                                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                                if (bmp != null)
                                {
                                    listener.onFrame(MjpegStream.this, bmp);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // stop sets STOPPED before interrupting, so an abort or interrupt caused by
                    // stop exits here instead of retrying.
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
                }
            }
        }
    }
}
