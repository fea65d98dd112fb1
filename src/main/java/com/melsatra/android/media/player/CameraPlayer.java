package com.melsatra.android.media.player;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.camera.control.NVCameraAudioDirection;
import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf.NVStreamCounterResultFormat;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamSDCard;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.widget.VideoPlayView;

/**
 * Plays one camera: connects through a camera controller, decodes the JPEG pictures into the
 * VideoPlayView, plays the PCM sound, and reports its state to the bound UI handler (3 connecting,
 * 4 error, 6 playing, 9 ended by the camera, 10 stopped, 11 talking, 12 back to playing,
 * 13 recording, 16 recording ready, 17 signal, 18 plugin, 23 size, 24/25 replay end and time,
 * 27 bytes, 31 counter text). It lives in BackService so that it can keep running in the
 * background (VoIP mode). Camera callbacks arrive on the network thread and are handed to the
 * player's own worker, which also connects and closes.
 */
public class CameraPlayer implements NVCameraControlCallbackInterf {

	private static final int SAMPLE_RATE = 8000;
	private static final int FRAME_RATE = 5;

	/** Serial number of the camera being played; set by init. */
	public String PLAYER_NAME;

	private final PlayerController playerController = new PlayerController();
	/** Connects, closes, decodes, plays and records in order; its thread ends when idle. */
	private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	private int taskType;
	private Long startTime;
	private NVCameraControllerInterf controller;
	private volatile VideoPlayView playView;
	private volatile Handler handler;
	private volatile boolean active, voipOn, talking, playing;
	private volatile int width = 320, height = 240;
	private AudioTrack audioTrack;
	private long replaySecond = -1;
	private String mp4Path, h264Path;
	private volatile Recorder recorder;

	/**
	 * Commands of a running player. BackService calls them on its (main-thread) handler.
	 */
	public class PlayerController {

		public void play() {
			active = true;
			playing = false;
			replaySecond = -1;
			post(3, null);
			worker.execute(new Runnable() {
				public void run() {
					if (!controller.connectMedia(taskType, null, startTime, null)) {
						fail(4);
					} else {
						controller.setCounter(1, NVStreamCounterResultFormat.KILOBYTES_PER_SECOND, true, false, false);
					}
				}
			});
		}

		public void stop() {
			shutdown();
			post(10, null);
		}

		/** Sends the microphone (PCM 16-bit 8 kHz mono) to the camera until stopTalking. */
		public void startTalking() {
			talking = true;
			worker.execute(new Runnable() {
				public void run() {
					controller.setAudioDirection(NVCameraAudioDirection.CLIENT_TO_CAMERA);
				}
			});
			new Thread(new Runnable() {
				public void run() {
					talk();
				}
			}, "CameraPlayer talk").start();
			post(11, null);
		}

		public void stopTalking() {
			talking = false;
			worker.execute(new Runnable() {
				public void run() {
					controller.setAudioDirection(NVCameraAudioDirection.CAMERA_TO_CLIENT);
				}
			});
			post(12, null);
		}

		/** Encodes the pictures from now on as H.264 into the mp4 (and the raw stream into the .264). */
		public void startRecording() {
			worker.execute(new Runnable() {
				public void run() {
					try {
						recorder = new Recorder();
						post(13, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		public void stopRecording() {
			worker.execute(new Runnable() {
				public void run() {
					finishRecording();
					post(12, null);
					post(16, null);
				}
			});
		}

		/** Files of the next recording: the mp4 and the raw H.264 stream (sound is not recorded). */
		public void setRecordPath(String mp4Path, String h264Path, String aacPath) {
			CameraPlayer.this.mp4Path = mp4Path;
			CameraPlayer.this.h264Path = h264Path;
		}
	}

	public CameraPlayer() {
		worker.allowCoreThreadTimeOut(true);
	}

	/** taskType 1 = live, 2 = replay; startTime in milliseconds (replay start). */
	public void init(NVDeviceNode deviceNode, NVKeyManager keyManager, int taskType, Long startTime) {
		PLAYER_NAME = deviceNode.serialNumber;
		this.taskType = taskType;
		this.startTime = startTime;
		controller = NVCameraControlFactory.getCameraController(this, deviceNode);
	}

	/** Sets the view frames are drawn into and the handler state messages go to. */
	public void bind(VideoPlayView playView, Handler handler) {
		this.playView = playView;
		this.handler = handler;
	}

	public PlayerController getPlayerController() {
		return playerController;
	}

	public NVCameraControllerInterf getCameraController() {
		return controller;
	}

	/** level is a position in the quality list (quality_str_array): 0 = 320x240 ... 2 = 960x720. */
	public void setMediaQualityLevel(int level) {
		final Map<NVMediaChannelMediaType, Integer> levels = new HashMap<NVMediaChannelMediaType, Integer>();
		levels.put(NVMediaChannelMediaType.VIDEO, level);
		levels.put(NVMediaChannelMediaType.AUDIO, 0);
		worker.execute(new Runnable() {
			public void run() {
				controller.changeChannel(levels, null, null);
			}
		});
	}

	public boolean isActive() {
		return active;
	}

	public boolean isVoIPOn() {
		return voipOn;
	}

	/**
	 * true: keep the connection and sound without a view; false: render into the (newly bound)
	 * view again and tell its handler the current state.
	 */
	public void changeVoIPMode(boolean on) {
		voipOn = on;
		if (!on) {
			post(23, null);
			if (playing) {
				post(6, null);
			}
			if (talking) {
				post(11, null);
			}
			if (recorder != null) {
				post(13, null);
			}
		}
	}

	public void close() {
		shutdown();
	}

	private void shutdown() {
		active = false;
		talking = false;
		final NVCameraControllerInterf closing = controller;
		worker.execute(new Runnable() {
			public void run() {
				finishRecording();
				if (closing != null) {
					closing.closeConnection();
				}
				if (audioTrack != null) {
					audioTrack.release();
					audioTrack = null;
				}
			}
		});
	}

	/** Ends the session once on a failure the camera reported (what: 4 refused, 9 ended). */
	private void fail(int what) {
		if (active) {
			active = false;
			post(what, null);
		}
	}

	private void post(int what, Object obj) {
		Handler target = handler;
		if (target != null) {
			target.obtainMessage(what, width, height, obj).sendToTarget();
		}
	}

	@Override
	public void onPluginInfoAvaliable(NVCameraPluginInfo pluginInfo) {
		post(18, pluginInfo);
		if (pluginInfo.param instanceof NVCameraPluginParamSDCard) {
			post(24, ((NVCameraPluginParamSDCard) pluginInfo.param).state);
		} else if (pluginInfo.param instanceof NVCameraPluginParamWiFi) {
			// The camera's Wi-Fi level 0..100 as 0 (none) .. 3 (good).
			post(17, Math.min(3, ((NVCameraPluginParamWiFi) pluginInfo.param).level / 25));
		}
	}

	@Override
	public void onMediaAvaliable(final NVCameraMediaFrame mediaFrame) {
		post(27, (long) mediaFrame.data.length);
		worker.execute(new Runnable() {
			public void run() {
				if (active) {
					render(mediaFrame);
				}
			}
		});
	}

	@Override
	public void onErrorHappend() {
		fail(4);
	}

	@Override
	public void onChannelSelected(List<NVCameraChannelInfo> channelInfos) {
		for (NVCameraChannelInfo channel : channelInfos) {
			if (channel.mediaType == NVMediaChannelMediaType.VIDEO) {
				width = channel.width;
				height = channel.height;
				post(23, null);
			}
		}
	}

	@Override
	public void onConnectionEstablished(NVCameraConnectionType connectionType) {
	}

	@Override
	public void onConnectionLost() {
		fail(9);
	}

	@Override
	public void onCounterAvaliable(String counter) {
		post(31, counter);
	}

	/** On the worker: sound to the AudioTrack, pictures to the view (and the recording). */
	private void render(NVCameraMediaFrame frame) {
		if (frame.mediaType == NVMediaChannelMediaType.AUDIO) {
			if (audioTrack == null) {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
						AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
				audioTrack.play();
			}
			audioTrack.write(frame.data, 0, frame.data.length);
			return;
		}
		if (voipOn && recorder == null) {
			return;
		}
		Bitmap picture = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length);
		if (picture == null) {
			return;
		}
		playView.setFrame(picture);
		if (!playing) {
			playing = true;
			post(6, null);
		}
		if (taskType == 2 && frame.timestamp / 1000 != replaySecond) {
			post(25, frame.timestamp / 1000);
			if (replaySecond < 0) {
				post(25, null);
			}
			replaySecond = frame.timestamp / 1000;
		}
		if (recorder != null) {
			try {
				recorder.encode(picture, frame.timestamp, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void finishRecording() {
		if (recorder != null) {
			try {
				recorder.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder = null;
		}
	}

	/** The talk thread: microphone buffers as AUDIO frames, no faster than the sound's own rate. */
	private void talk() {
		int size = Math.max(SAMPLE_RATE / 5, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		microphone.startRecording();
		long start = System.currentTimeMillis(), sent = 0;
		while (talking) {
			byte[] data = new byte[size];
			int read = microphone.read(data, 0, size);
			if (read > 0) {
				NVCameraMediaFrame frame = new NVCameraMediaFrame();
				frame.mediaType = NVMediaChannelMediaType.AUDIO;
				frame.timestamp = System.currentTimeMillis();
				frame.keyFrame = true;
				frame.data = read == size ? data : Arrays.copyOf(data, read);
				controller.writeMediaFrame(frame);
				sent += read;
			}
			long ahead = sent * 1000 / (SAMPLE_RATE * 2) - (System.currentTimeMillis() - start);
			if (ahead > 0) {
				try {
					Thread.sleep(ahead);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		microphone.stop();
		microphone.release();
	}

	/** An H.264 encoder of the pictures into the mp4 (MediaMuxer) and the raw stream file. */
	private class Recorder {
		private final MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		private final MediaMuxer muxer = new MediaMuxer(mp4Path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		private final FileOutputStream raw = new FileOutputStream(h264Path);
		private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		private final int w = width, h = height;
		private int track = -1;
		private long first = -1, last;

		Recorder() throws IOException {
			MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
			format.setInteger(MediaFormat.KEY_BIT_RATE, w * h * 2);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
		}

		/** Queues one picture (or the end of stream) and writes what the encoder has ready. */
		void encode(Bitmap picture, long timestamp, boolean end) throws IOException {
			int index = codec.dequeueInputBuffer(100000);
			if (index >= 0) {
				byte[] yuv = end ? new byte[0] : i420(Bitmap.createScaledBitmap(picture, w, h, true));
				codec.getInputBuffer(index).put(yuv);
				first = first < 0 ? timestamp : first;
				last = Math.max(last, timestamp - first);
				codec.queueInputBuffer(index, 0, yuv.length, last * 1000, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
			}
			for (int out; (out = codec.dequeueOutputBuffer(info, end ? 100000 : 0)) != MediaCodec.INFO_TRY_AGAIN_LATER;) {
				if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					track = muxer.addTrack(codec.getOutputFormat());
					muxer.start();
				} else if (out >= 0) {
					ByteBuffer data = codec.getOutputBuffer(out);
					byte[] bytes = new byte[info.size];
					data.position(info.offset);
					data.get(bytes);
					raw.write(bytes);
					if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
						muxer.writeSampleData(track, ByteBuffer.wrap(bytes), info);
					}
					codec.releaseOutputBuffer(out, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
				}
			}
		}

		void finish() throws IOException {
			encode(null, first + last, true);
			codec.stop();
			codec.release();
			if (track >= 0) {
				muxer.stop();
			}
			muxer.release();
			raw.close();
		}
	}

	/** ARGB pixels as planar YUV 4:2:0 (BT.601). */
	private static byte[] i420(Bitmap picture) {
		int w = picture.getWidth(), h = picture.getHeight(), u = w * h, v = u + u / 4;
		int[] argb = new int[w * h];
		picture.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] yuv = new byte[w * h * 3 / 2];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int c = argb[j * w + i], r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
				yuv[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((j & 1) == 0 && (i & 1) == 0) {
					int k = j / 2 * (w / 2) + i / 2;
					yuv[u + k] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					yuv[v + k] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
		return yuv;
	}
}
