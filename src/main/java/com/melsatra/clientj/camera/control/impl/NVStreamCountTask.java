/*
 * Holds byte counters shared with the IO handler and a daemon Timer that, once per period, drains
 * each enabled counter and reports the rates as one string. start replaces any running timer; stop
 * cancels it.
 */
package com.melsatra.clientj.camera.control.impl;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf;

/**
 * Reports the byte rates of a stream. The connection's IO handler adds received bytes to the
 * counters; every period the task reads and clears them and calls onCounterAvaliable with a text
 * such as "V:12.5KB/s A:1.0KB/s T:13.5KB/s" (only the counters switched on).
 */
public class NVStreamCountTask implements NVStreamCounterInterf {

    /**
     * Atomic because the network thread adds to them while the timer thread drains them.
     */
    public final AtomicLong videoCounter = new AtomicLong();
    public final AtomicLong audioCounter = new AtomicLong();
    public final AtomicLong totalCounter = new AtomicLong();

    private final NVCameraControlCallbackInterf callback;
    private Timer timer;

    public NVStreamCountTask(NVCameraControlCallbackInterf callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void start(final int periodInSecond, final NVStreamCounterResultFormat format,
            final boolean totalOn, final boolean videoOn, final boolean audioOn) {
        // The counters are not reset here, so bytes received before a restart show up in the first
        // new report.
        stop();
        timer = new Timer("NVStreamCountTask", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                StringBuilder text = new StringBuilder();
                if (videoOn) {
                    // getAndSet(0) reads and clears in one step, so bytes added between the read
                    // and the clear are kept for the next period.
                    append(text, "V", videoCounter.getAndSet(0), periodInSecond, format);
                }
                if (audioOn) {
                    append(text, "A", audioCounter.getAndSet(0), periodInSecond, format);
                }
                if (totalOn) {
                    append(text, "T", totalCounter.getAndSet(0), periodInSecond, format);
                }
                // Called even when all three flags are off, with an empty text.
                callback.onCounterAvaliable(text.toString());
            }
        }, periodInSecond * 1000L, periodInSecond * 1000L);
    }

    @Override
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static void append(StringBuilder text, String label, long bytes, int periodInSecond, NVStreamCounterResultFormat format) {
        if (text.length() > 0) {
            text.append(' ');
        }
        // Averages over the period: 25600 bytes in a 2-second period is 12800 bytes per second,
        // written as "12.5KB/s" or "12800B/s". Locale.US keeps the decimal point a dot.
        double perSecond = (double) bytes / periodInSecond;
        if (format == NVStreamCounterResultFormat.KILOBYTES_PER_SECOND) {
            text.append(label).append(':').append(String.format(Locale.US, "%.1fKB/s", perSecond / 1024));
        } else {
            text.append(label).append(':').append(String.format(Locale.US, "%.0fB/s", perSecond));
        }
    }
}
