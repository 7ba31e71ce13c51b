/*
 * Holds the state shared by both stream kinds, and create picks one by webcam type. start here
 * only marks RUNNING, and subclasses then launch the worker thread. stop marks STOPPED before
 * interrupting that thread, so the worker's error handling sees STOPPED and leaves its loop.
 */
package com.seldatix.earthonline.livewebcams.stream;

import com.seldatix.earthonline.livewebcams.model.Webcam;

public abstract class BaseStream implements Stream
{
    volatile State state = State.NOT_RUN;
    volatile Thread thread;
    final int	bufferSize;

    Listener listener;
    String url;

    BaseStream(String url, int bufferSize, Listener listener)
    {
        this.url = url;
        this.bufferSize = bufferSize;
        this.listener = listener;
    }

    public static Stream create(short type, String url, short bufferSize, Listener listener, int interval)
    {
        return (type == Webcam.TYPE_SNAPSHOT ? new SnapshotStream(url, bufferSize, listener, interval) : new MjpegStream(url, bufferSize, listener));
    }

    public void start()
    {
        state = State.RUNNING;
    }

    public void stop()
    {
        state = State.STOPPED;

        if (thread != null)
        {
            thread.interrupt();
            thread = null;
        }
    }

    public State getState() {return state;}
}
