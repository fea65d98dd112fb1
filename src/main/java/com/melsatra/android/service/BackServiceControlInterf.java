package com.melsatra.android.service;

import android.os.Handler;

import com.melsatra.android.media.player.CameraPlayer;

/**
 * What a bound client can do with BackService: reach its handler (MSG_ codes) and its current
 * camera player.
 */
public interface BackServiceControlInterf {

	Handler getServiceHandler();

	CameraPlayer getCurrentCameraPlayer();

	void setCurrentCameraPlayer(CameraPlayer cameraPlayer);

	/** Makes a new player and makes it the current one. */
	CameraPlayer newCameraPlayer();
}
