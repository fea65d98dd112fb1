package com.melsatra.widget;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the decoded camera frames (a plain View, so its drawing cache holds the picture for
 * snapshots) and, when it leaves the screen, saves the last frame as the camera's pictures in the
 * app's files directory.
 */
public class VideoPlayView extends View {

	private final int thumbSize;
	private final String thumbFileName;
	private final String origFileName;
	private final Rect area = new Rect();
	private volatile Bitmap frame;

	/**
	 * width / height: starting size; thumbSize: width of the list thumbnail thumbFileName;
	 * origFileName: full-size last picture.
	 */
	public VideoPlayView(Activity context, int width, int height, int thumbSize, String thumbFileName, String origFileName) {
		super(context);
		this.thumbSize = thumbSize;
		this.thumbFileName = thumbFileName;
		this.origFileName = origFileName;
		setDrawingCacheEnabled(true);
		resizeView(width, height);
	}

	public void resizeView(int width, int height) {
		area.set(0, 0, width, height);
		invalidate();
	}

	/** Shows a new picture; callable from any thread. */
	public void setFrame(Bitmap picture) {
		frame = picture;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap picture = frame;
		if (picture != null) {
			canvas.drawBitmap(picture, null, area, null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		final Bitmap last = frame;
		if (last != null) {
			new Thread(new Runnable() {
				public void run() {
					save(last, origFileName);
					save(Bitmap.createScaledBitmap(last, thumbSize, thumbSize * last.getHeight() / last.getWidth(), true), thumbFileName);
				}
			}).start();
		}
	}

	private void save(Bitmap picture, String fileName) {
		try {
			FileOutputStream out = new FileOutputStream(new File(getContext().getFilesDir(), fileName));
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
