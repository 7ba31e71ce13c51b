package com.seldatix.earthonline.livewebcams.stream;

import android.graphics.Bitmap;

/**
 * This interface represents a webcam image stream.
 */
public interface Stream
{
    enum State {NOT_RUN, RUNNING, STOPPED}

    interface Listener
    {
        void onFrame(Stream stream, Bitmap frame);
    }

    /**
     * Begins delivering frames to the listener from a background thread until stop is called.
     */
    void start();
    void stop();

    State getState();
}
