/*
 * A bound service holds one shared CameraPlayer and hands out a Binder through which clients read,
 * replace or create that player and fetch the service's Handler. Clients then post the MSG_ codes
 * to that Handler, and each code maps to one play, talk or record call on the current player's
 * controller. If no player is set, messages are ignored.
 */
package com.melsatra.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.melsatra.android.media.player.CameraPlayer;

public class BackService extends Service {
	
	private static final String TAG = "BackService";
	
	public static final String ServiceName = "com.melsatra.dorel.safety1.android.service.BackService";
	
	/**
	 * Read by the handler's switch in onCreate, in start/end pairs; any other what value falls to
	 * the default case and does nothing.
	 */
	public static final int MSG_START_PLAYER  = 2;
	public static final int MSG_END_PLAYER    = 3;
	public static final int MSG_START_TALK    = 4;
	public static final int MSG_END_TALK      = 5;
	public static final int MSG_START_RECORD  = 6;
	public static final int MSG_END_RECORD    = 7;
	
	/**
	 * Every accessor reads or writes the service's own currentCameraPlayer, so bound clients and
	 * the handler always act on the same player.
	 */
	public class ServiceBinder extends Binder implements BackServiceControlInterf {

		@Override
		public CameraPlayer getCurrentCameraPlayer() {
			return currentCameraPlayer;
		}

		@Override
		public void setCurrentCameraPlayer(CameraPlayer cameraPlayer) {
			currentCameraPlayer = cameraPlayer;
		}

		/**
		 * Overwrites the shared reference, so handler messages sent after this act on the new
		 * player.
		 */
		@Override
		public CameraPlayer newCameraPlayer() {
			currentCameraPlayer = new CameraPlayer();
			return currentCameraPlayer;
		}

		@Override
		public Handler getServiceHandler() {
			return handler;
		}
		
	}
	
	private ServiceBinder serviceBinder = new ServiceBinder();
	
	/**
	 * Assigned only in onCreate, so getServiceHandler returns null if called before the service is
	 * created.
	 */
	private Handler handler = null;
	
	private CameraPlayer currentCameraPlayer = null;
	
	public BackService() {
		super();
	}
	
	@Override
	public void onCreate() {
		// The no-argument Handler attaches to the looper of the thread running onCreate, the main
		// thread, so the controller calls below run there.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				Log.d(TAG, "bs handler message:" + msg.what);
				switch(msg.what) {
				case MSG_START_PLAYER:
					// Each case checks for null because messages can arrive before any player has
					// been set or created.
					if (currentCameraPlayer != null) {
						currentCameraPlayer.getPlayerController().play();
					}
					break;
				case MSG_END_PLAYER:
					System.out.println("end player");
					if (currentCameraPlayer != null) {
						currentCameraPlayer.getPlayerController().stop();
					}
					break;
				case MSG_START_TALK:
					if (currentCameraPlayer != null) {
						currentCameraPlayer.getPlayerController().startTalking();
					}
					break;
				case MSG_END_TALK:
					if (currentCameraPlayer != null) {
						currentCameraPlayer.getPlayerController().stopTalking();
					}
					break;
				case MSG_START_RECORD:
					if (currentCameraPlayer != null) {
						currentCameraPlayer.getPlayerController().startRecording();
					}
					break;
				case MSG_END_RECORD:
					if (currentCameraPlayer != null) {
						currentCameraPlayer.getPlayerController().stopRecording();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The same binder instance goes to every client, which is what lets them share one player.
		return serviceBinder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
