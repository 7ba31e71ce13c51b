/*
 * A thread that starts itself in its constructor and only sleeps for delayMs; callers can join it
 * to wait out the delay.
 */
package com.seldatix.earthonline.livewebcams.util;

public class DelayThread extends Thread {

    private int delayMs = 0;

    public DelayThread(int delayMs) {
        this.delayMs = delayMs;
        this.start();
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
        }
    }

}
