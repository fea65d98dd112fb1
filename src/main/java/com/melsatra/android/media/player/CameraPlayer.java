package com.melsatra.android.media.player;

import android.os.Handler;

import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.widget.VideoPlayView;

/**
 * Plays one camera: connects through a camera controller, decodes and renders into a
 * VideoPlayView, plays the sound, and reports its state to the bound UI handler. It lives in
 * BackService so that it can keep running in the background (VoIP mode).
 */
public class CameraPlayer {

	/** Serial number of the camera being played; set by init. */
	public String PLAYER_NAME;

	private final PlayerController playerController = new PlayerController();

	/**
	 * Commands of a running player. BackService calls them on its (main-thread) handler.
	 */
	public class PlayerController {

		public void play() {
			throw new UnsupportedOperationException("waiting for the camera player");
		}

		public void stop() {
			throw new UnsupportedOperationException("waiting for the camera player");
		}

		public void startTalking() {
			throw new UnsupportedOperationException("waiting for the camera player");
		}

		public void stopTalking() {
			throw new UnsupportedOperationException("waiting for the camera player");
		}

		public void startRecording() {
			throw new UnsupportedOperationException("waiting for the camera player");
		}

		public void stopRecording() {
			throw new UnsupportedOperationException("waiting for the camera player");
		}

		/** Files of the next recording: the merged mp4 and the raw video and audio. */
		public void setRecordPath(String mp4Path, String h264Path, String aacPath) {
			throw new UnsupportedOperationException("waiting for the camera player");
		}
	}

	public CameraPlayer() {
	}

	/** taskType 1 = live, 2 = replay; startTime in milliseconds (replay start). */
	public void init(NVDeviceNode deviceNode, NVKeyManager keyManager, int taskType, Long startTime) {
		throw new UnsupportedOperationException("waiting for the camera player");
	}

	/** Sets the view frames are drawn into and the handler state messages go to. */
	public void bind(VideoPlayView playView, Handler handler) {
		throw new UnsupportedOperationException("waiting for the camera player");
	}

	public PlayerController getPlayerController() {
		return playerController;
	}

	public NVCameraControllerInterf getCameraController() {
		throw new UnsupportedOperationException("waiting for the camera player");
	}

	/** level is a position in the quality list (quality_str_array). */
	public void setMediaQualityLevel(int level) {
		throw new UnsupportedOperationException("waiting for the camera player");
	}

	public boolean isActive() {
		throw new UnsupportedOperationException("waiting for the camera player");
	}

	public boolean isVoIPOn() {
		throw new UnsupportedOperationException("waiting for the camera player");
	}

	/** true: keep the connection and sound without a view; false: render into the bound view again. */
	public void changeVoIPMode(boolean on) {
		throw new UnsupportedOperationException("waiting for the camera player");
	}

	public void close() {
		throw new UnsupportedOperationException("waiting for the camera player");
	}
}
