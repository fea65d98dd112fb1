package com.melsatra.widget;

import android.app.Activity;
import android.view.View;

/**
 * Draws the decoded camera frames (a plain View, so its drawing cache holds the picture for
 * snapshots) and saves the last frame as the camera's pictures in the app's files directory.
 */
public class VideoPlayView extends View {

	/**
	 * width / height: starting size; thumbSize: size of the list thumbnail thumbFileName;
	 * origFileName: full-size last picture.
	 */
	public VideoPlayView(Activity context, int width, int height, int thumbSize, String thumbFileName, String origFileName) {
		super(context);
		throw new UnsupportedOperationException("waiting for the video play view");
	}

	public void resizeView(int width, int height) {
		throw new UnsupportedOperationException("waiting for the video play view");
	}
}
