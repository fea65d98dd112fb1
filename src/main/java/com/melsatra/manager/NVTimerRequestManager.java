package com.melsatra.manager;

import java.util.Timer;
import java.util.TimerTask;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.clientj.webapi.exception.NVAPIException;

/**
 * Polls a request: runTask() calls onPreExecute(), then runs onRequest() on a timer thread every
 * PERIOD_MS until stopTimer(). Each result goes to onComplete() and an error to onError(), both on
 * the UI thread. Nothing is delivered after stopTimer().
 */
public abstract class NVTimerRequestManager<T> {

	private static final long PERIOD_MS = 5000;

	private final Handler    uiHandler = new Handler(Looper.getMainLooper());
	private Timer            timer;
	private volatile boolean stopped;

	/** UI thread, before the first request. */
	public abstract void onPreExecute();

	/** Timer thread. */
	public abstract T onRequest() throws NVAPIException;

	/** UI thread, after each successful request; result may be null. */
	public abstract void onComplete(T result);

	/** UI thread, after each failed request. */
	public abstract void onError(NVAPIException e);

	/** Must be called once, on the UI thread. */
	public void runTask() {
		onPreExecute();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					final T result = onRequest();
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!stopped) {
								onComplete(result);
							}
						}
					});
				} catch (final NVAPIException e) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!stopped) {
								onError(e);
							}
						}
					});
				}
			}
		}, 0, PERIOD_MS);
	}

	public void stopTimer() {
		stopped = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
