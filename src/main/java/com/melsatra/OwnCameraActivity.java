/*
 * Shows live or replayed video from the camera node that ProfileManager holds as current, and lets
 * the user snapshot, record, talk, zoom, pan the camera and switch camera plugins such as light,
 * flip and audio. Playback runs in a CameraPlayer owned by a started and bound background service:
 * onStart binds it, the play button builds a VideoPlayView and sends MSG_START_PLAYER, and the
 * player reports back through the activity's message handler, whose codes drive updateCamState and
 * the overlays. Touch listeners on the player area do pinch zoom and drag, or turn a long
 * one-finger swipe into a pan/tilt write. onStop either releases the stream or leaves it running
 * in VoIP mode with a notification, unbinds, and stores the mobile data counter.
 */
package com.melsatra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.netview.business.NVBusinessUtil;
import com.netview.util.common.ReturnResult;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.media.player.CameraPlayer;
import com.melsatra.android.service.BackService;
import com.melsatra.android.service.BackServiceControlInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamAudio;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamFlip;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLight;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamLullaby;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamPTZ;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamTH;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIAddDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.CameraControllView;
import com.melsatra.misc.SelectPopupMeum;
import com.melsatra.widget.VideoPlayView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that the view flipper, the page arrows and the control buttons all
 * send their touches through onTouch into one shared gesture detector.
 */
public class OwnCameraActivity extends Activity implements OnTouchListener {

	/**
	 * Intent extra read in onCreate. OWN mode shows talk, live/replay and settings. SHARE mode
	 * hides those and the plugin toggles, through initMode and setScreenOrientationView.
	 */
	public static final String KEY_FOR_CAMERA_MODE = "key_for_camera_mode";
	public static final int CAMERA_MODE_OWN = 1;
	public static final int CAMERA_MODE_SHARE = 2;
	private int CAMERA_MODE = CAMERA_MODE_OWN;
	
	/**
	 * Suffix appended to the username to form the KVDB key under which the cumulative stream byte
	 * count is kept between sessions.
	 */
	public static final String totalLength = "totallength";
	/**
	 * Bytes received over all sessions. It is loaded in setEvents, grows with message 27, and is
	 * put back into the KVDB in onStop.
	 */
	private long totalStreamDataLength;
	/**
	 * Bytes received since the current stream started. releaseVideo resets it. It is shown as
	 * "session/total".
	 */
	private long tempStreamDataLength;
	
	/**
	 * Player states handled by updateCamState. camState starts at STATE_UNKNOWN, so the first
	 * updateCamState(STATE_READY) in onStart always runs its branch.
	 */
	public static final int STATE_UNKNOWN		= 500;
	public static final int STATE_READY			= 501;
	public static final int STATE_CONNECTING	= 502;
	public static final int STATE_PLAYING		= 503;
	public static final int STATE_TALKING		= 504;
	public static final int STATE_RECORDING	= 505;
	public static final int STATE_STOPED		= 506;
	private static final String TAG = "OwnCameraActivity";

	// about Camera Scroll View
	private ViewFlipper			mViewFlipper;
	public ImageView			triangle_right_id;
	public ImageView			triangle_left_id;
	private int curPage = 0;
	/**
	 * Page markers kept in curPage. Their values are only compared against each other, so the
	 * fling handler can tell which flipper page is showing.
	 */
	private final int FIRSTPAGE  = 0X65;
	private final int SECONDPAGE = 0X66;
	
	/**
	 * Chooses between two zoom schemes. Above API 11 the view's scale and translation properties
	 * are used (scaleRate, tranX, tranY). Otherwise ScaleAnimation plus scrollTo is used
	 * (animRate, positionX, positionY).
	 */
	private static final boolean HONEYCOMB_PLUS= (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB);       //判断Android的版本是否为HONEYCOMB以上
	
	/**
	 * Codes carried in message 24's obj when the camera reports its SD card state during replay.
	 */
	private static final int CAM_SD_STATE_UNAVAILABLE	= 0;
	private static final int CAM_SD_STATE_AVAILABLE		= 1;
	private static final int CAM_SD_STATE_PLAYTOEND		= 2;
	private static final int CAM_SD_STATE_OUTOFRANGE	= 3;

	/**
	 * Shared by the Timer thread in UpdateReplayTimeTask and the UI thread in message 25.
	 * SimpleDateFormat is not thread-safe, so both lock on this object, and the same lock guards
	 * startTimeFixed.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	private int camState = STATE_UNKNOWN;
	private NVDeviceNode cameraNode = null; // 我的摄像机节点
	private NVCameraPluginInfo currPluginInfo = null;
	private String aacPath;
	private BackServiceControlInterf backServiceController = null; // 后台服务控制接口
	/**
	 * Cleared before opening the share, event or capture screens and in onStop. onServiceConnected
	 * only moves to STATE_CONNECTING while it is true.
	 */
	boolean isChange = true;
	/**
	 * On connect, takes the service's controller and handler. If the service still holds a player,
	 * it is resumed, ended or closed depending on whether it is active in VoIP mode and whether it
	 * belongs to this camera.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing serviceHandler makes the play, record and talk handlers skip sending,
			// because they all test it for null first.
			backServiceController = null;
			serviceHandler = null;
			updateCamState(STATE_STOPED);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			backServiceController = (BackServiceControlInterf) service;
			serviceHandler = backServiceController.getServiceHandler();
			if (backServiceController != null) {
				Log.d("OCAM", "onBind: get bsc ");
				cameraPlayer = backServiceController.getCurrentCameraPlayer();
				if (cameraPlayer != null) {
					Log.d("OCAM", "onStart: cp != null ");
					if(cameraPlayer.isActive() && cameraPlayer.isVoIPOn()) {
						
						// PLAYER_NAME identifies which camera the background player is streaming.
						// Only a match with this node's serial number is brought back to the
						// foreground.
						if(cameraNode.serialNumber.equals(cameraPlayer.PLAYER_NAME)){
							
							if(isChange){
								updateCamState(STATE_CONNECTING);
								isChange = true;
							}
							// cameraPlayer is already set here, so prepareCameraPlayer reuses it.
							// It only creates a fresh VideoPlayView and binds it and this handler;
							// then VoIP mode is switched off.
							prepareCameraPlayer();
							cameraPlayer.changeVoIPMode(false);
							
						}else{
							
							// stop command for the back service
							serviceHandler.obtainMessage(BackService.MSG_END_PLAYER).sendToTarget();
							cameraPlayer = null;
							
						}
						
					}else {
						// A player that is not active or not in VoIP mode is closed instead of
						// reused.
						cameraPlayer.close();
						cameraPlayer = null;
					}
				}
			}
			// autoplay is set when the replay date picker returns result 1. The play click is
			// simulated only now because the play listener does nothing until serviceHandler is
			// available.
			if (autoplay) {
				autoplay = false;
				ImageView playView = (ImageView) mainActivity.findViewById(R.id.ocam_play_id);
				if (playView != null) 
					playView.performClick();
			}
		}};

	/*
	 *   UI Components
	 */
	private VideoPlayView	playerView 	= null;
	private Handler			handler 	= null;
	private CameraPlayer	cameraPlayer=null;
	/**
	 * Passed to CameraPlayer.init. Value 2 (replay) hides the quality selector, shows the replay
	 * clock and keeps pan, zoom, talk and the plugin toggles disabled.
	 */
	private int iTaskType = 1; // 1: live, 2: replay
	private boolean autoplay = false;
	
	/**
	 * Static switches shared by all instances. VoIPEnabled shows the "always connect" box and,
	 * together with VoIPOn, lets onStop keep the stream alive. THEnabled shows the temperature and
	 * humidity layout.
	 */
	public static boolean VoIPEnabled = false;
	public static boolean THEnabled = false;
	private boolean VoIPOn = true;
	
	/**
	 * True after releaseVideo; reset by onStart and prepareVideo. When it is true, onStop closes
	 * the player and detaches it from the service.
	 */
	private boolean releaseOnStop = false;

	/**
	 * Holds this activity for use as a Context inside anonymous listeners.
	 */
	public OwnCameraActivity mainActivity = null;
	
	private LinearLayout	player 		= null;
	private LinearLayout	playProgress= null;
	
	    // 抓拍录像 画面转
	private RadioButton recordView = null;
	private RadioButton captureView = null;
	private RadioButton talkView = null;
	
	private CheckBox recordView2 = null;
	private CheckBox captureView2 = null;
	private CheckBox talkView2 = null;
	
	private CheckBox zoomView = null;
	private CheckBox ocam_brightness_id = null;
	private CheckBox ocam_pan_id = null;
	
	private CheckBox volume_tv = null;
	
	/**
	 * Set by the delayed hide in showBottomView. While it is true, the next ACTION_DOWN on the
	 * player calls the toggling showBottomView().
	 */
	private boolean disappear_flag = false;
	
	private CheckBox aduio_cb2;
	private RadioButton aduio_cb;
	private CheckBox babymusic_cb2;
	private RadioButton babymusic_cb;
	private CheckBox flip_cb2;
	private RadioButton flip_cb;
	private CheckBox light_cb2;
	private CheckBox light_cb;
	private CheckBox is_wireless;
	
	private CheckBox settingView = null;

	private TextView	liveView	= null;
	private TextView	replayView	= null;
	private TextView sd = null;
	private TextView  wired_tv = null;
	/**
	 * Timestamps for the one-second debounce on the talk and record taps in onSingleTapUp.
	 */
	private long lastTalkClick = 0L;
	private long lastRecordClick = 0L;

	private ImageView	playView	= null;
	private ImageView	signalView	= null;
	private View cloudView ;
	private ImageView cloudImage ;
	private TextView cloudText ;
	
	private LinearLayout camera_cotroll_layout;
	
	// play menu
	private Spinner playList;
	
	// quality
	private Spinner sp_quality;
	
	/**
	 * Receives every event passed to onTouch. Flings turn the flipper page, and single taps run
	 * the button action chosen by flagView.
	 */
	private GestureDetector detector;
	private View flagView;
	private CameraControllView cameraControllView;
	private FrameLayout borderView;
	
	/**
	 * Top of the zoom seek bar. Above API 11, scale 1..8 maps to progress 100*(scale-1), so scale
	 * 3 gives 200. In the legacy path, level 1..5 maps to (level-1)*175.
	 */
	private static final int MAX_ZOOM_PROGRESS = 700;
	
	private TextView replayTime;
	private TextView countStreamData;
	
	/**
	 * Ticks once a second while replaying. It advances startTimeFixed by 1000 ms and posts the
	 * formatted text as message 26, because the TextView may only be touched on the UI thread.
	 */
	private final class UpdateReplayTimeTask extends TimerTask {
		@Override
		public void run() {
			synchronized (formatter) {
				startTimeFixed+=1000;
				if (playerView != null) {
					String ts = formatter.format(new Date(startTimeFixed));
					handler.obtainMessage(26, ts).sendToTarget();
				}
			}
		}}
	
	
	/**
	 * Kept only while the background-play notification is shown, so onStart and onStop can cancel
	 * it and drop the reference.
	 */
	private NotificationManager notificationManager;
	
	// Update Replay time 
	private Timer updateReplayTimer;
	private UpdateReplayTimeTask updateReplayTimeTask;
	
	private SelectPopupMeum selectPopupMeum;
	/**
	 * Armed on a single-finger ACTION_DOWN above API 11. A second pointer or a double tap clears
	 * it, so only a plain swipe sends a pan/tilt command.
	 */
	protected boolean sendPTZFlag;
	/**
	 * Handler of the background service. All player, record and talk commands are sent to it as
	 * MSG_* messages.
	 */
	private Handler serviceHandler;
	
	/**
	 * Loads the current camera node, starts the background service so it can outlive the binding,
	 * fills the owner, device and firmware labels, and hands the rest of the view setup to
	 * setEvents. Any exception during setup is printed and swallowed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.owncamera_main_layout);
			// The node chosen elsewhere in the app. Every later step reads its fields, so a
			// missing node ends the activity.
			cameraNode = ProfileManager.getInstance().getCurrentDeviceNode();
			if (cameraNode == null) {
				finish();
			}
			// Started as well as bound. A started service keeps running after onStop unbinds,
			// which lets a VoIP stream go on in the background.
			startService(new Intent("com.melsatra.dorel.safety1.android.service.BackService").setPackage(getPackageName()));
			signalView = (ImageView) findViewById(R.id.ocam_signal_id);
			signalView.setVisibility(View.INVISIBLE);
			ImageView online = (ImageView) findViewById(R.id.ocam_isonline_id);
			if (cameraNode.online) {
				online.setImageResource(R.drawable.green_dot);
			} else {
				online.setImageResource(R.drawable.red_dot);
			}
			// Defaults to own mode when the launching intent carries no mode extra.
			CAMERA_MODE = getIntent().getIntExtra(KEY_FOR_CAMERA_MODE, CAMERA_MODE_OWN);
			TextView oname = (TextView) findViewById(R.id.ocam_oname_id);
			oname.setText(NVRestFactory.getKeyManager().loadUserCredential().username);
			TextView dname = (TextView) findViewById(R.id.ocam_dname_id);
			dname.setText(cameraNode.deviceName);
			TextView cinfo = (TextView) findViewById(R.id.ocam_cinfo_id);
			cinfo.setText(cameraNode.currentFirmware);
			// Zero means live. onActivityResult replaces it with the replay start time picked by
			// the user.
			iStartTime = 0L;
			cameraControllView = new CameraControllView(this, controllListener);
			// Frame that stacks the video view under the replay clock, the data counter and the
			// quality spinner. resizePlayerView places it inside the player layout.
			borderView = new FrameLayout(mainActivity);
			setEvents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wires every view, gesture listener and the message handler, and reads many cameraNode
	 * fields, so it needs cameraNode loaded first. It also seeds the plugin toggles and the
	 * mode-dependent visibility at the end.
	 */
	public void setEvents() {
		String sdcardState = Environment.getExternalStorageState();
        if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
        	NVBusinessUtilA.getNoticeAlertDialogWithMessage(com.melsatra.netviewalibs.R.string.error_sd_unmounted_str, mainActivity).show();
        }
        // Screen size is read before the touch listeners use it, both for swipe thresholds and for
        // the player size.
        initScreenSize();
		replayTime = new TextView(mainActivity);
		replayTime.setTextColor(Color.LTGRAY);
		replayTime.setTextSize(19);
		// Replay clock overlay, in the top-left corner of borderView.
		borderView.addView(replayTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		countStreamData = new TextView(mainActivity);
		countStreamData.setTextColor(Color.LTGRAY);
		countStreamData.setTextSize(19);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		// Data counter overlay, pinned to the right with Gravity.RIGHT.
		borderView.addView(countStreamData, params);
		try {
			JSONObject configKVDB = ProfileManager.getInstance().getKVDB();
			if (configKVDB != null) {
				String key = NVRestFactory.getKeyManager().loadUserCredential().username + totalLength;
				// getLong throws when the key has never been saved, which lands in the catch and
				// starts the counter at zero.
				totalStreamDataLength = configKVDB.getLong(key);
			}
		}catch (Exception e) {
			totalStreamDataLength =  0;
			e.printStackTrace();
		}
		
		mViewFlipper = ( ViewFlipper ) this.findViewById( R.id.ocam_scroll_vf );
		//设置可以长度点击
		mViewFlipper.setLongClickable(true);
		//设置滑动事件监听
		mViewFlipper.setOnTouchListener(this);
		triangle_right_id = (ImageView) findViewById(R.id.triangle_right_id);
		triangle_left_id = (ImageView) findViewById(R.id.triangle_left_id);
		triangle_right_id.setOnTouchListener(this);
		triangle_left_id.setOnTouchListener(this);
		//画质选择
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
		// The quality spinner stays hidden until STATE_PLAYING shows it for firmware 7 or newer.
		sp_quality = initQualitySelectView();
		sp_quality.setVisibility(View.GONE);
		borderView.addView(sp_quality,params2);
		//给两个按钮加上事件监听
		OnClickListener l = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.triangle_right_id:
					camera_cotroll_layout.removeAllViews();
					scrollRight2Left();
					break;
				case R.id.triangle_left_id:
					zoomView.setChecked(false);
					ocam_brightness_id.setChecked(false);
					ocam_pan_id.setChecked(false);
					camera_cotroll_layout.removeAllViews();
					scrollLeft2Right();
					break;

				default:
					break;
				}

			}
		};
		findViewById(R.id.triangle_right_id).setOnClickListener(l);
		findViewById(R.id.triangle_left_id).setOnClickListener(l);
		
		
		cloudView = findViewById(R.id.owncam_cloud_ll);
		cloudImage = (ImageView) findViewById(R.id.owncam_cloud_iv);
		cloudText = (TextView) findViewById(R.id.owncam_cloud_tv);
	
		is_wireless = (CheckBox) findViewById(R.id.is_wireless);
		camera_cotroll_layout = (LinearLayout) findViewById(R.id.camera_cotrrl_ll);
		
		if(cameraNode.wifiSSID == null){
			is_wireless.setChecked(false);
		}else{
			is_wireless.setChecked(true);
		}
		
		// This second test sets the checkbox again, so its final state depends only on whether
		// serverAddr is set.
		if(cameraNode.serverAddr == null){
			is_wireless.setChecked(false);
		}else{
			is_wireless.setChecked(true);
		}
		
		// initial Play list
		playList = (Spinner) findViewById(R.id.ocam_playlist_sp);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
				R.array.playlist, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		playList.setAdapter(adapter);
		playList.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				 // Choosing a playlist entry only sets stopFirstTime.
				 stopFirstTime = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
		
		//对双击放大事件监听
		GestureDetector hlayoutDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if(HONEYCOMB_PLUS){
					sendPTZFlag = false;
					// Exact float compare works because every reset path assigns exactly 1.0f.
					if(scaleRate!=1.0f) {        //若不在初始化尺寸的时候
						//以动画的方式复位为初始尺寸
						playerView.animate().setDuration(350).scaleX(1);
						playerView.animate().setDuration(350).scaleY(1);
						playerView.animate().setDuration(350).translationX(0);
						playerView.animate().setDuration(350).translationY(0);
						scaleRate=1.0f; 
						tranX = 0;
						tranY = 0;
					}
					else {
						scaleRate=3.0f;
						playerView.animate().setDuration(350).scaleX(scaleRate);
						playerView.animate().setDuration(350).scaleY(scaleRate);
					}
				}else{
					if (animRate != 1) {
						playerView.startAnimation(getScaleAnim(3.0f, 1.0f, 400l));
						animRate = 1;
						playerView.scrollTo(0, 0);
						positionX = 0;
						positionY = 0;
					} else {
						playerView.startAnimation(getScaleAnim(1.0f, 3.0f, 400l));
						animRate = 3;
						toX = rawW / 3;
						toY = rawH / 3;
					}
				}
				return super.onDoubleTap(e);
				
			}});
		
		player = (LinearLayout) findViewById(R.id.ocam_player_id);
		playProgress = (LinearLayout) mainActivity.findViewById(R.id.ocam_progress_id);
		player.setLongClickable(true);
		if(HONEYCOMB_PLUS){
			// Ignores and consumes touches unless the stream is playing. One finger drags the
			// zoomed picture, or sends a pan/tilt step at 1x. Two fingers pinch zoom. Each event
			// is then also fed to the double-tap detector.
			player.setOnTouchListener(new OnTouchListener() {
				private int disToSend ;
				private float startDistance ;
				private PointF startPoint = new PointF();
				private PointF startPoint2 = new PointF();
				private PointF endPoint = new PointF();
				private float[] 	values = new float[9];
				private boolean hasPointerDown = false;
				
				@SuppressLint("NewApi")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(camState != STATE_PLAYING) {
						return true;
					}
					
					// handle touch events here
					switch (event.getAction() & MotionEvent.ACTION_MASK) 
					{
					//多点触控时计算两点之间的距离
					case MotionEvent.ACTION_POINTER_DOWN:
						Log.e(TAG, "point down");
						type = SCALE;
						// Distance between the first two pointers; each later move compares
						// against it.
						startDistance = getDistance(event);
						hasPointerDown = true;
						break;
						
					case MotionEvent.ACTION_DOWN:
						Log.e(TAG, "action down");
						// Every first touch on the player toggles or hides the bottom bar,
						// depending on whether its delayed hide has already run.
						if(disappear_flag ){
							showBottomView();
						}else{
							showBottomView(false,false , newConfig);
						}
						sendPTZFlag = true;
						type = DRAGE;
						startPoint.set(event.getX(), event.getY());
						startPoint2.set(event.getX(), event.getY());
						// Swipe threshold is a fifth of the shorter screen side; a 1080x1920
						// screen gives 216 px.
						disToSend = (screenW > screenH ? screenH : screenW) / 5;
						break;
						
					// No break, so this falls into ACTION_UP. Marking a second pointer makes that
					// gesture skip the pan/tilt write.
					case MotionEvent.ACTION_POINTER_UP:
						Log.e(TAG, "point up");
						hasPointerDown = true;
					case MotionEvent.ACTION_UP:
						Log.e(TAG, "action up");
						
						if(hasPointerDown) {
							sendPTZFlag = false;
						}
						
						hasPointerDown = false;
						
						if(sendPTZFlag) {
							endPoint.set(event.getX(), event.getY());
							
							float dis = getDistanceFrom2Point(startPoint2, endPoint);
							
							// Angle at the start point between the horizontal and the swipe. A
							// swipe of dx 100, dy 100 gives 45 degrees, so both axes get 15. With
							// dx 100, dy 10 it is about 6 degrees, so only left/right gets 15.
							double angle = getAngle(startPoint2.x, startPoint2.y, event.getX(), startPoint2.y, event.getX(), event.getY());
							
							boolean left = false;
							boolean up = false;
							
							// Screen y grows downward, so a smaller end y means the swipe went up.
							if(endPoint.x - startPoint2.x < 0) {
								left = true;
							}
							
							if(endPoint.y - startPoint2.y < 0) {
								up = true;
							}
							
							// up down
							int udDegree = (int)angle;
							
							// left right
							int lrDegree = (int)(90 - angle);
							
							// Each axis either moves a fixed 15 degrees or not at all. An axis
							// counts once its share of the swipe angle exceeds 20 degrees.
							udDegree = udDegree > 20 ? 15 : 0;
							
							lrDegree = lrDegree > 20 ? 15 : 0;
							
							Log.e(TAG, "dis: " + dis + " i :" + disToSend);
							
							// Pan/tilt is sent only when the picture is not zoomed and the swipe
							// is longer than the threshold.
							if(scaleRate == 1.0f && dis > disToSend) { // do ptz  
								if(playerView != null) {
									cameraDegreeControlWrite(
											currPluginInfo, left, lrDegree, up, udDegree);
								}
							}
						}
						
						break;
						
					case MotionEvent.ACTION_MOVE:
						if(type == DRAGE){
							// Reads the scale and translation the view currently applies, so the
							// drag limits follow the real zoom.
							Matrix matrix = playerView.getMatrix();
							matrix.getValues(values);
							float mScaleX = values[Matrix.MSCALE_X];
							float mScaleY = values[Matrix.MSCALE_Y];
							float mTranX = values[Matrix.MTRANS_X];
							float mTranY = values[Matrix.MTRANS_Y];
							
							float x = event.getX();
							float y = event.getY();
							float dx = (x - startPoint.x);
							float dy = y - startPoint.y;
							
							// The start point moves with each event, so dx and dy are per-event
							// deltas.
							startPoint.x = x ;
							startPoint.y = y ;
							//限制图片的移动范围
							mTranX += dx;
							if(mTranX > 0) {
								values[Matrix.MTRANS_X] = 0;
							}else if(mTranX < rawW-rawW*mScaleX){
								mTranX = rawW-rawW*mScaleX;
							}else {
								tranX += dx;
							}
							mTranY += dy;
							if(mTranY > 0) {
								values[Matrix.MTRANS_Y] = 0;
							}else if(mTranY < rawH-mScaleY*rawH){
								mTranY = rawH-mScaleY*rawH;
							}else {
								tranY += dy;
							}
							playerView.setTranslationX(tranX);
							playerView.setTranslationY(tranY);
						}else if(type == SCALE){
							// Returning early here also skips the double-tap detector for this
							// event.
							if(event.getPointerCount() < 2) {
								return false;
							}
							float d = getDistance(event);
							// The ratio of successive pinch distances multiplies scaleRate;
							// spreading from 200 px to 220 px zooms by 1.1x.
							float sx = d/startDistance;
							startDistance = d;
							
							// get save scale x value
							float saveX = scaleRate;
							scaleRate *= sx;
							// At the lower limit the view returns to 1x with no offset, so no
							// empty border shows.
							if(scaleRate < 1.0f){
								scaleRate = 1.0f;
								playerView.setScaleX(scaleRate);
								playerView.setScaleY(scaleRate);
								tranX = 0;
								tranY = 0;
								playerView.setTranslationX(tranX);
								playerView.setTranslationY(tranY);
							}
							else if(saveX > scaleRate){
								zoomOutPlus(saveX);
							}else{
								zoomInPlus();
							}
							
						}
						break;
					}
					
					hlayoutDetector.onTouchEvent(event);
					
					return false;
				}});
		}else{
			// Legacy variant without view properties. A pinch zooms one ScaleAnimation step per
			// gesture, dragging scrolls the zoomed view inside the toX and toY bounds, and a swipe
			// at level 1 sends pan/tilt.
			player.setOnTouchListener(new OnTouchListener() {
				private PointF startPoint = new PointF();
				private PointF endPoint = new PointF();
				private int tempx;
				private int tempy;
				private boolean hasPointerDown = false;
				private int minDistance;

				private float startDistance;
				
				private boolean willSendPTZ;
				
				
				public boolean onTouch(View v, MotionEvent event) {
					
					if(camState != STATE_PLAYING) {
						return true;
					}
					switch (event.getAction() & MotionEvent.ACTION_MASK) 
					{
					case MotionEvent.ACTION_POINTER_UP:
						hasPointerDown = true;
						Log.e(TAG, "point up");
						// No break, so this falls into ACTION_UP, where hasPointerDown cancels any
						// pending pan/tilt.
						type = DRAGE;
					case MotionEvent.ACTION_UP:
						if(hasPointerDown) {
							willSendPTZ = false;
						}
						
						hasPointerDown = false;
						if(willSendPTZ) { // do ptz
							
							endPoint.set(event.getX(), event.getY());
							
							float dis = getDistanceFrom2Point(startPoint, endPoint);
							
							double angle = getAngle(startPoint.x, startPoint.y, event.getX(), startPoint.y, event.getX(), event.getY());
							
							boolean left = false;
							boolean up = false;
							if(endPoint.x - startPoint.x < 0) {
								left = true;
							}
							
							if(endPoint.y - startPoint.y < 0) {
								up = true;
							}
							
							// up down
							int udDegree = (int)angle;
							
							// left right
							int lrDegree = (int)(90 - angle);
							
							udDegree = udDegree > 20 ? 15 : 0;
							
							lrDegree = lrDegree > 20 ? 15 : 0;
							
							// minDistance is set on each move, so a tap with no move leaves it at
							// its last value and willSendPTZ false.
							if(dis > minDistance &&  cameraPlayer != null) {
								cameraDegreeControlWrite(
										currPluginInfo, left, lrDegree, up, udDegree);
							} 
						}
						
						break;
						
					case MotionEvent.ACTION_DOWN:
						if(disappear_flag ){
							showBottomView();
						}else{
							showBottomView(false,false , newConfig);
						}
						type = DRAGE;
						// Allows one zoom step per gesture. zoomIn and zoomOut clear it, so a long
						// pinch changes at most one level until the next ACTION_DOWN.
						enter = true;
						tempx = positionX;
						tempy = positionY;
						startPoint.set((int) event.getX(), (int) event.getY());
						break;
					//多点触控时计算两点之间的距离
					case MotionEvent.ACTION_POINTER_DOWN:
						type = SCALE;
						Log.e(TAG, "point down");
						hasPointerDown = true;
						startDistance = getDistance(event);
						break;
					case MotionEvent.ACTION_MOVE:
						// One fifth of the shorter side, used both as swipe length and as pinch
						// delta; a 720 px wide portrait screen gives 144 px.
						minDistance = screenW > screenH ? screenH : screenW;
						minDistance = minDistance * 1/5;
						// Reset on every move and set again only at level 1, so the last move
						// before release decides whether pan/tilt is sent.
						willSendPTZ = false;
						if (type == SCALE && enter) {
							float d = getDistance(event);
							// zoom in
							if (d - startDistance > minDistance) {
								zoomIn();
								
							}  
							// zoom out
							else if (d - startDistance < -minDistance) {
								zoomOut();
							}
						} else if (type == DRAGE && animRate > 1) {
							int x = (int) event.getX();
							int y = (int) event.getY();
							// The finger offset is divided by the zoom level because scrollTo
							// works in unscaled view pixels. At level 2 a 100 px drag scrolls 50.
							int sx = (int) ((startPoint.x - x) / animRate);
							int sy = (int) ((startPoint.y - y) / animRate);
							int pX = tempx + sx;
							int pY = tempy + sy;
							// A scroll is accepted only while both axes stay strictly inside ±toX
							// and ±toY; at level 2 with rawW 800 that is ±200 horizontally.
							if (pX > 0 - toX && pX < toX) {
								if (pY > 0 - toY && pY < toY) {
									positionX = pX;
									positionY = pY;
									playerView.scrollTo(positionX, positionY);
								}
							}
						}else if(animRate == 1) { // send ptz move
							
							willSendPTZ = true;
							
							Log.e("OwnCameraActivity", "c " + event.getPointerCount() + " ra " + animRate);
						}
						break;
					}
					
					hlayoutDetector.onTouchEvent(event);
					
					return false;
				}});
		}
		flip_cb = (RadioButton) findViewById(R.id.flip_tv);
		flip_cb2 = (CheckBox) findViewById(R.id.flip_tv2);
		light_cb = (CheckBox) findViewById(R.id.light_tv);
		light_cb2 = (CheckBox) findViewById(R.id.light_tv2);
		babymusic_cb2 = (CheckBox) findViewById(R.id.baby_tv2);
		babymusic_cb = (RadioButton) findViewById(R.id.baby_tv);
		aduio_cb = (RadioButton) findViewById(R.id.aduio_tv);
		aduio_cb2 = (CheckBox) findViewById(R.id.aduio_tv2);
		babymusic_cb = (RadioButton) findViewById(R.id.baby_tv);
		aduio_cb = (RadioButton) findViewById(R.id.aduio_tv);
		aduio_cb2 = (CheckBox) findViewById(R.id.aduio_tv2);
		
		// Sends the clicked toggle's id and its new checked state to changePlaySetting.
		checkChangeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				changePlaySetting(v.getId(),((CompoundButton)v).isChecked());
			}
		};
		flip_cb.setOnClickListener(checkChangeListener);
		flip_cb2.setOnClickListener(checkChangeListener);
		light_cb.setOnClickListener(checkChangeListener);
		light_cb2.setOnClickListener(checkChangeListener);
		babymusic_cb.setOnClickListener(checkChangeListener);
		babymusic_cb2.setOnClickListener(checkChangeListener);
		// hide the controls a camera model does not support
		if(cameraNode.serialNumber.startsWith("0408")){
			babymusic_cb.setVisibility(View.GONE);
			light_cb.setVisibility(View.GONE);
			babymusic_cb2.setVisibility(View.GONE);
			light_cb2.setVisibility(View.GONE);
		}else if(cameraNode.serialNumber.startsWith("0203")){
			flip_cb.setVisibility(View.GONE);
			light_cb.setVisibility(View.VISIBLE);
			babymusic_cb.setVisibility(View.GONE);
			aduio_cb.setVisibility(View.VISIBLE);
			aduio_cb2.setVisibility(View.VISIBLE);
			flip_cb2.setVisibility(View.GONE);
			light_cb2.setVisibility(View.VISIBLE);
			babymusic_cb2.setVisibility(View.GONE);
		}else if(cameraNode.serialNumber.startsWith("0308")){
			babymusic_cb.setVisibility(View.GONE);
			babymusic_cb2.setVisibility(View.GONE);
		}
		configForSafety1st();
		aduio_cb.setOnClickListener(checkChangeListener);
		aduio_cb2.setOnClickListener(checkChangeListener);
		
		// All capture, record, talk and panel buttons are routed through onTouch, so their actions
		// run in MyGestureListener.onSingleTapUp keyed by flagView.
		captureView = (RadioButton) findViewById(R.id.ocam_capture_id);
		recordView = (RadioButton) findViewById(R.id.ocam_record_id);
		talkView = (RadioButton) findViewById(R.id.ocam_talk_id);
		captureView2 = (CheckBox) findViewById(R.id.ocam_capture_id2);
		recordView2 = (CheckBox) findViewById(R.id.ocam_record_id2);
		talkView2 = (CheckBox) findViewById(R.id.ocam_talk_id2);
		
		zoomView = (CheckBox) findViewById(R.id.ocam_zoom_id);
		ocam_brightness_id= (CheckBox) findViewById(R.id.ocam_brightness_id);
		ocam_pan_id = (CheckBox) findViewById(R.id.ocam_pan_id);
		volume_tv = (CheckBox) findViewById(R.id.volume_tv);
		bottomView = findViewById(R.id.bottom_view);
		sd = (TextView) findViewById(R.id.sd);
		wired_tv = (TextView) findViewById(R.id.wired_tv);
		setInfo(cameraNode);
		
		captureView.setOnTouchListener(this);
		recordView.setOnTouchListener(this);
		talkView.setOnTouchListener(this);
		captureView2.setOnTouchListener(this);
		recordView2.setOnTouchListener(this);
		talkView2.setOnTouchListener(this);
		zoomView.setOnTouchListener(this);
		ocam_brightness_id.setOnTouchListener(this);
		ocam_pan_id.setOnTouchListener(this);
		volume_tv.setOnTouchListener(this);
		volume_tv.setOnClickListener(checkChangeListener);

		// Must be set before any fling arrives, since onFling only scrolls from a known page.
		curPage = FIRSTPAGE;
		setScreenOrientationView();

		detector = new GestureDetector(this, new MyGestureListener());
		ImageView backView = (ImageView) findViewById(R.id.ocam_back_id);
		// Releases the service stream before finishing, so no player keeps running once the screen
		// is left.
		backView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				releaseVideo();
				mainActivity.finish();
			}});
		
		settingView = (CheckBox) findViewById(R.id.ocam_setting_id);
		settingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectMeum(v);
			}
		});
		
		liveView = (TextView) findViewById(R.id.ocam_live_button_id);
		replayView	= (TextView) findViewById(R.id.ocam_replay_button_id);

		// Switching from replay back to live releases any running replay stream and returns to the
		// ready state. A click while already live does nothing.
		liveView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (iTaskType == 1) {
					// already live
				} else if (iTaskType == 2) {
					iTaskType = 1;
					showLiveAndReplayButton();
					if (camState != STATE_READY) {
						releaseVideo();
						updateCamState(STATE_READY);
					}
				}
			}});

		replayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replay needs the camera online and a card reported as present; a null sdcard
				// counts as absent.
				if (!cameraNode.online) {
					// device maybe is not online
					NVBusinessUtilA.getErrorAlertDialogWithMessage(
							mainActivity.getString(com.melsatra.netviewalibs.R.string.error_notonline_str), mainActivity).show();
					return;
				}
				if (cameraNode.sdcard == null || !cameraNode.sdcard) {
					// no SDCard
					NVBusinessUtilA.getErrorAlertDialogWithMessage(
							com.melsatra.netviewalibs.R.string.notice_camsd_unavail, mainActivity).show();
					return;
				}
				releaseVideo();
				// Set before opening the picker, so the play that follows starts the player in
				// replay mode.
				iTaskType = 2;
				startPickReplayActivity();
			}});
		
        playView	= (ImageView) findViewById(R.id.ocam_play_id);
		playView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback may only start while online and in portrait. It needs the service
				// handler, so clicks before the service binds do nothing.
				if (!cameraNode.online) {
					// device maybe is not online
					NVBusinessUtilA.getErrorAlertDialogWithMessage(
							mainActivity.getString(com.melsatra.netviewalibs.R.string.error_notonline_str), mainActivity).show();
					return;
				}
				
				if (mainActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
					// player is not portrait
					NVBusinessUtilA.getErrorAlertDialogWithMessage(
							mainActivity.getString(com.melsatra.netviewalibs.R.string.error_notportrait_str), mainActivity).show();
					return;
				}
				
				if (serviceHandler != null) {					
					prepareCameraPlayer();
					prepareVideo();
				}
				
			}});
		// 处理消息
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.d(TAG, "Get message " + msg.what);
				try {
					switch (msg.what) {
					case 3:
						// Code 3 starts the connection and registers the device with the server
						// when that is needed.
						updateCamState(STATE_CONNECTING);
						addCameraRequest();
						break;
					case 4:
						// Code 4 reports a network error, drops the stream and goes back to ready.
						NVBusinessUtilA.getInfoAlertDialogWithMessage(
								com.melsatra.netviewalibs.R.string.error_net_str, mainActivity).show();
						releaseVideo();
						updateCamState(STATE_READY);
						break;
					case 6:
						updateCamState(STATE_PLAYING);
						break;
					case 9:
						releaseVideo();
						updateCamState(STATE_READY);
						break;
					case 10:
						updateCamState(STATE_STOPED);
						break;
					case 11:
						updateCamState(STATE_TALKING);
						break;
					case 12:
						updateCamState(STATE_PLAYING);
						break;
					case 13:
						updateCamState(STATE_RECORDING);
						break;
					case 14:
						releaseVideo();
						break;
					case 15:
						if(isFinishing()){
							releaseVideo();
						}
						break;
					case 16:
						finishMergeRecordResult();
						break;
					case 17:
						// Code 17 carries a signal level: 0 shows none, 1 bad, 2 medium, 3 or more
						// good, and negatives show none.
						int signal = (Integer)msg.obj;
						int signalRID = R.drawable.signal_none;
						if (signal == 0) 
							signalRID = R.drawable.signal_none;
						else if (signal == 1) 
							signalRID = R.drawable.signal_bad;
						else if (signal == 2) 
							signalRID = R.drawable.signal_medium;
						else if (signal >= 3) 
							signalRID = R.drawable.signal_good;
						else
							signalRID = R.drawable.signal_none;
						signalView.setImageResource(signalRID);
						signalView.setVisibility(View.VISIBLE);
						break;
					case 18:
			        	if(msg.obj instanceof NVCameraPluginInfo) {
			        		// Kept for later pan/tilt writes. cameraDegreeControlWrite then
			        		// overwrites its type and param with the last pan/tilt command.
			        		currPluginInfo = (NVCameraPluginInfo)msg.obj;
			        		showTemperatureAddLight(currPluginInfo);
			        	}
			        	break;
					case 23:
						// Code 23 carries the real video width and height, which replace the 4:3
						// default used to size the player.
						videoW = msg.arg1;
						videoH = msg.arg2;
						resizePlayerView();
						break;
			        case 24:
			        	// Code 24 only applies while replaying. The stream is released before the
			        	// matching SD card notice is shown.
			        	if (iTaskType != 2 || msg == null) return;
						int type = (Integer)msg.obj;
						updateCamState(STATE_READY);
						releaseVideo();
						switch (type) {
						case CAM_SD_STATE_UNAVAILABLE:
							NVBusinessUtilA.getInfoAlertDialogWithMessage(
									com.melsatra.netviewalibs.R.string.notice_camsd_unavail, mainActivity)
							.show();
							break;
						case CAM_SD_STATE_PLAYTOEND:
							NVBusinessUtilA.getInfoAlertDialogWithMessage(
									com.melsatra.netviewalibs.R.string.notice_reply_to_end, mainActivity)
							.show();
							break;
						case CAM_SD_STATE_OUTOFRANGE:
							// Out of range offers to reopen the date picker so another start time
							// can be chosen.
							new AlertDialog.Builder(mainActivity)
							.setTitle(R.string.util_info_alert_title_str)
							.setMessage(com.melsatra.netviewalibs.R.string.notice_no_video_found)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        				public void onClick(DialogInterface dialog, int which) {
		        					startPickReplayActivity();
		        				}
		        			})
		        			.setNegativeButton(android.R.string.cancel, null)
		        			.create().show();
							
							break;
						default:
							break;
						}
			        	break;
			        case 25:
			        	String ts;
			        	// With an obj, code 25 sets the replay clock base from seconds to
			        	// milliseconds, so 1000 becomes 1,000,000 ms. Without one it starts the
			        	// one-second ticker.
			        	if(msg.obj!= null) {
			        		synchronized (formatter) {
			        			startTimeFixed = (Long)msg.obj*1000L;
			        			ts = formatter.format(new Date(startTimeFixed));
			        		}
			        		Log.e(TAG, "timefix: " + ts);
			        	} else {
			        		if (updateReplayTimer == null) {
			        			updateReplayTimer = new Timer();
			        		}
			        		if (updateReplayTimeTask == null) {
			        			updateReplayTimeTask = new UpdateReplayTimeTask();
			        		}
			        		// A TimerTask can be scheduled only once. cleanReplayTimeTask must
			        		// clear both fields before another start creates new ones.
			        		updateReplayTimer.schedule(updateReplayTimeTask, 0, 1000);
			        	}
			        	break;
			        case 26:
			        	replayTime.setText((CharSequence)msg.obj);
			        	break;
			        case 27:
			        	// Code 27 adds received bytes to both the session and the total count.
			        	// Counting stops while on Wi-Fi.
			        	if(isWifiConnected) {
			        		return;
			        	}
			        	
			        	Long addDataLen = (Long)msg.obj;
			        	totalStreamDataLength+=addDataLen;
			        	tempStreamDataLength+=addDataLen;
			        	if(msg.obj != null){
			        		countStreamData.setText(Formatter.formatFileSize(mainActivity, tempStreamDataLength)+"/"+Formatter.formatFileSize(mainActivity, totalStreamDataLength));
			        	}
			        	break;
			        case 31:
			        	if(msg.obj!= null) {
			        		// Code 31 carries ready-made text for the counter overlay.
			        		countStreamData.setText((String)msg.obj);
			        	}
			        	break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}};
		
		// Layouts that toggleViews hides in landscape and shows again in portrait.
		ocam_label_ll = (LinearLayout) findViewById(R.id.ocam_label_ll);
		ocam_last_layout_ll = (LinearLayout) findViewById(R.id.ocam_last_layout_ll);
		ocam_info_ll = (LinearLayout) findViewById(R.id.ocam_info_ll);
		ocam_layout_ad_ll = (LinearLayout) findViewById(R.id.ocam_layout_ad_ll);
		
		// Initialize temperature and humidity layout
		LinearLayout tempLayout = (LinearLayout) findViewById(R.id.ocam_thinfo_laylout);
		if (tempLayout != null) {
			tempLayout.setVisibility(THEnabled ? View.VISIBLE : View.INVISIBLE);
		}
		temperatureTextView = (TextView) findViewById(R.id.ocam_temperature_tv);
		humidityTextView 	= (TextView) findViewById(R.id.ocam_humidity_tv);
		// Empty listener, so tapping the temperature or humidity text does nothing beyond making
		// them clickable.
		OnClickListener l2 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}};
			
			temperatureTextView.setOnClickListener(l2);
			humidityTextView.setOnClickListener(l2);
		// initialize "always connect" checkbox
		LinearLayout alwaysOnLayout = (LinearLayout) findViewById(R.id.ocam_voip_layout);
		if (alwaysOnLayout != null) {
			alwaysOnLayout.setVisibility(VoIPEnabled ? View.VISIBLE : View.INVISIBLE);
		}
		// Runs after every view field above is set, because it changes the visibility of many of
		// them.
		initMode(CAMERA_MODE);
		CheckBox cbVoIP = (CheckBox) findViewById(R.id.ocam_alwaysconnect_cb);
		if (cbVoIP != null) {
			cbVoIP.setChecked(VoIPOn);
			cbVoIP.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton paramCompoundButton,
						boolean isChecked) {
					VoIPOn = isChecked;
				}});
		}
		// Seeds the light, flip and audio toggles from the values stored on the node; null values
		// leave a toggle as it is.
		initPlaySettingView();
	}
	
	/**
	 * Registers the device with the REST service on a background thread. It is skipped once that
	 * has worked, or when the node already has a server address.
	 */
	private void addCameraRequest() {
		if(isAddCameraSuccess || cameraNode.serverAddr != null) {
			return;
		}
		new Thread(new Runnable(){

			@Override
			public void run() {
				if(cameraNode.deviceName == null) {
					// The request needs a name, so a missing device name falls back to the serial
					// number.
					cameraNode.deviceName = cameraNode.serialNumber;
				}
				NVRestAPIAddDeviceRequest rt = new NVRestAPIAddDeviceRequest(
						cameraNode.serialNumber, cameraNode.deviceName);
				try {
					NVRestFactory.getRestClient().addDevice(rt);
					isAddCameraSuccess = true;
				} catch (NVAPIException e) {
					if(e != null) {
						e.printStackTrace();
						// Already registered, to this user or another, also counts as done, so
						// later connects do not retry. Any other error leaves the flag false and
						// the next connect tries again.
						if(e.getReturnResult().name().equals(ReturnResult.ERR_DEVICE_ALREADY_REGISTERED_TO_ANOTHER_USER.name())
							||  e.getReturnResult().name().equals(ReturnResult.ERR_DEVICE_ALREADY_REG_TO_THIS_USER.name())) {
							
							isAddCameraSuccess = true;
							
						}
					}
				}
			}}).start();
	}

	/**
	 * Temperature and humidity arrive in thousandths and are shown with one decimal, so t 23500
	 * shows 23.5. A light plugin report syncs both light toggles.
	 */
	private void showTemperatureAddLight(NVCameraPluginInfo info) {
		if (info.param instanceof NVCameraPluginParamTH) {
			NVCameraPluginParamTH th = (NVCameraPluginParamTH) info.param;
			temperatureTextView.setText(getString(com.melsatra.netviewalibs.R.string.ocam_temperature_label_pre_str) + "\t" + 
					String.format("%1$.1f", th.t / 1000.0));
			humidityTextView.setText(getString(com.melsatra.netviewalibs.R.string.ocam_humidity_label_pre_str) + "\t" +
					String.format("%1$.1f", th.h / 1000.0));
			Log.w(TAG ,"th.h:"+ th.h + "***"+th.t);
		}else if(info.param instanceof NVCameraPluginParamLight){
			NVCameraPluginParamLight light = (NVCameraPluginParamLight) info.param;
			light_cb.setChecked(light.lightOn);
			light_cb2.setChecked(light.lightOn);
		}
	}

	/**
	 * Sets one fixed control set: light shown, audio, flip and lullaby hidden, and the live/replay
	 * row made invisible.
	 */
	private void configForSafety1st() {
		light_cb.setVisibility(View.VISIBLE);
		light_cb2.setVisibility(View.VISIBLE);
		        
		aduio_cb.setVisibility(View.GONE);
		aduio_cb2.setVisibility(View.GONE);
		
		flip_cb.setVisibility(View.GONE);
		flip_cb2.setVisibility(View.GONE);
		babymusic_cb2.setVisibility(View.GONE);
		babymusic_cb.setVisibility(View.GONE);
		
		findViewById(R.id.live_replay_ll).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Identifies the background-play notification so the same one can be cancelled later.
	 */
	private final int NOTIFY_ID = 111;
	/**
	 * Video aspect used by resizePlayerView. It stays 4:3 until message 23 reports the real size.
	 */
	private int videoW = 4;
	private int videoH = 3;
	View.OnClickListener 	checkChangeListener;
	private LinearLayout		ocam_label_ll;
	private LinearLayout		ocam_last_layout_ll;
	private LinearLayout		ocam_info_ll;
	private LinearLayout		ocam_layout_ad_ll;
	private TextView			temperatureTextView;
	private TextView			humidityTextView;
	private View 				bottomView;
	/**
	 * While true, stream byte counting and saving of the total are skipped.
	 */
	private boolean				isWifiConnected = false;
	
	/**
	 * Returns to the first control page with a left-to-right slide, swapping which arrow is
	 * visible.
	 */
	public void scrollLeft2Right() {
		triangle_left_id.setVisibility(View.GONE);
		triangle_right_id.setVisibility(View.VISIBLE);
		mViewFlipper.clearAnimation();
		mViewFlipper.setInAnimation(getApplicationContext(), R.anim.in_left2right);
		mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.out_left2right);
		mViewFlipper.showPrevious();
		curPage = FIRSTPAGE;
	}

	/**
	 * Moves to the second control page with a right-to-left slide.
	 */
	public void scrollRight2Left() {
		triangle_right_id.setVisibility(View.GONE);
		triangle_left_id.setVisibility(View.VISIBLE);
		mViewFlipper.clearAnimation();
		mViewFlipper.setInAnimation(getApplicationContext(), R.anim.in_right2left);
		mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.out_right2left);
		mViewFlipper.showNext();
		curPage = SECONDPAGE;
		
	}
	
	/**
	 * Replay start in milliseconds passed to CameraPlayer.init, with zero for live. It is boxed
	 * Long, so init receives the wrapper.
	 */
	private Long		iStartTime;
	public long			startTimeFixed = 0;
	private boolean 	stopFirstTime = false;
	private boolean 	isAddCameraSuccess = false;
	
	/**
	 * Shows a progress dialog before the background step and, once it finishes, dismisses it and
	 * opens the share screen for the recorded video.
	 */
	class MergeRecordResultTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
				finishMergeRecordResult();
			}
		}
		
	}
	
	/**
	 * Opens the share screen with the mp4 path chosen by prepareRecordPath and a fixed display
	 * name.
	 */
	public void finishMergeRecordResult() {
		Intent intent = new Intent(mainActivity, RecordShareActivity.class);
		Bundle b = new Bundle();
		b.putString("videoPath", videoPath);
		b.putString("videoName", "MyNetVue.mp4");
		intent.putExtras(b);
		mainActivity.startActivity(intent);
	}
	
	/**
	 * Picks the mp4, raw H.264 and AAC paths inside a hidden folder on external storage, each
	 * named by the current time in milliseconds. mkdir creates only the last folder level.
	 */
	public void prepareRecordPath() {
		String tempdir = Environment.getExternalStorageDirectory()+"/.mynetvue";
		Log.d("tempdir", tempdir);
		if(tempdir != null && !tempdir.equals("")) {
			File dir = new File(tempdir);
			if(!dir.exists()) dir.mkdir();			
			String fileName = new Date().getTime() + ".mp4";
			videoPath = tempdir + "/" + fileName;
			
			String h264Name = new Date().getTime() + ".264";
			h264Path = tempdir + "/" + h264Name;
			
			String aacName = new Date().getTime() + ".aac";
			aacPath = tempdir + "/" + aacName;
			
		}
	}
	
	/**
	 * Gets a player from the service when none is held, then makes a new VideoPlayView and binds
	 * it and the handler to the player, so the player's messages reach this activity.
	 */
	public void prepareCameraPlayer() {
		if(cameraPlayer == null && backServiceController != null) {
			cameraPlayer = backServiceController.newCameraPlayer();
		}
		if(cameraPlayer == null) {
			Log.d(TAG, "PrepareCP: failed to get camera player");
		}else {
			int isize = 73;	
			DisplayMetrics dm = new DisplayMetrics();
	        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        // Thumbnail size is 73 below 240 dpi and 146 times density from there up; density 1.5
	        // gives 219.
	        if (dm.densityDpi >= 240) 
	        	isize = (int)(73.0f * 2 * dm.density); //146
			// rawW and rawH may still be zero here; resizePlayerView right after sets the real
			// size from the screen and video aspect.
			playerView = new VideoPlayView(mainActivity, rawW, rawH, 
					isize, cameraNode.serialNumber + ".png", cameraNode.serialNumber + "_ori.png"); 
			resizePlayerView();
			cameraPlayer.bind(playerView, handler);
		}
	}
	
	/**
	 * Requires prepareCameraPlayer to have produced a player. init must run before
	 * MSG_START_PLAYER so the service starts a configured player.
	 */
	public void prepareVideo() {
		cameraPlayer.init(cameraNode, NVRestFactory.getKeyManager(), iTaskType, iStartTime);
		if (serviceHandler != null) {
			// start command for the back service
			serviceHandler.obtainMessage(BackService.MSG_START_PLAYER).sendToTarget();
		}
		releaseOnStop = false;
	}
	
	/**
	 * Ends the player in the service, stops the replay clock and clears the session counter.
	 * Dropping cameraPlayer makes the next play ask the service for a new one.
	 */
	public void releaseVideo() {
		if (serviceHandler != null) {
			// stop command for the back service
			serviceHandler.obtainMessage(BackService.MSG_END_PLAYER).sendToTarget();
		}
		cleanReplayTimeTask();
		tempStreamDataLength = 0;
		countStreamData.setText("");
		cameraPlayer = null;
		releaseOnStop = true;
	}
    /**
     * Last configuration from onConfigurationChanged, passed to showBottomView. It is null until
     * the first rotation.
     */
    Configuration newConfig;

    /**
     * Handles rotation in place. Landscape hides the info layouts, switches to fullscreen and
     * hides the portrait controls; portrait restores them. A playing view then returns to 1x and
     * is resized.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	toggleViews(newConfig);
    	setScreenOrientationView();
    	this.newConfig = newConfig;
    	if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){     
    		WindowManager.LayoutParams attrs = getWindow().getAttributes();
    		attrs.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;        //横屏时隐藏状态栏
    		getWindow().setAttributes(attrs);
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
    	}
    	else{
    		WindowManager.LayoutParams attrs = getWindow().getAttributes();
    		attrs.flags&=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);     //显示状态栏 
    		getWindow().setAttributes(attrs);
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
    	} 
    	
    	if(playerView != null){
    		// Only resets the legacy animation zoom and scroll; scaleRate and tranX are left as
    		// they are.
    		resetDragView();
    		playerView.clearAnimation();
            resizePlayerView();
    	}
    }
    
	private int screenW = 0;
	private int screenH = 0;
	/**
	 * Fits the video aspect into the screen. A 1080x1920 portrait screen with 4:3 video gives
	 * 1080x810. In 1920x1080 landscape the height 1440 overflows, so it uses 1440x1080.
	 */
	private void resizePlayerView() {
    	if(playerView != null){            
            initScreenSize();
        	int th = screenW*videoH/videoW;            
        	//横排
        	if(th > screenH){                
        		rawH = screenH;
        		rawW = screenH*videoW/videoH;
            }else {                
            	rawW = screenW;
            	rawH = th;
            }
        	Log.d(TAG, "RW:"+rawW+"\tRH:"+rawH);
        	// A view can have only one parent, so both views are removed before being added again
        	// with the new size.
        	if(borderView.getChildCount() > 0) {
        		borderView.removeView(playerView);
        	}
        	if (player.getChildCount() > 0) {
        		player.removeView(borderView);
        	}
        	borderView.addView(playerView, new LayoutParams(rawW,rawH));
        	player.addView(borderView, new LayoutParams(rawW,rawH));
        	playerView.resizeView(rawW, rawH);
        	showOrHideFloatText();
        	// Adding playerView puts it on top in the frame, so the spinner is raised again to
        	// stay visible.
        	sp_quality.bringToFront();
        }
    }

    /**
     * Portrait shows the first control page, the RadioButton set and the panels. Landscape hides
     * them and shows only the landscape talk box. In both, talk appears only in own mode.
     */
    private void setScreenOrientationView(){    	
    	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			findViewById(R.id.pageOne).setVisibility(View.VISIBLE);
			recordView2.setVisibility(View.GONE);
			captureView2.setVisibility(View.GONE);
			talkView2.setVisibility(View.GONE);
			recordView.setVisibility(View.VISIBLE);
			captureView.setVisibility(View.VISIBLE);
			if (CAMERA_MODE == CAMERA_MODE_OWN) {
				talkView.setVisibility(View.VISIBLE);
			} else {
				talkView.setVisibility(View.GONE);
			}
			showBottomView(false, false, newConfig);
			camera_cotroll_layout.setVisibility(View.VISIBLE);
			mViewFlipper.setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.pageOne).setVisibility(View.GONE);
			if (CAMERA_MODE == CAMERA_MODE_OWN) {
				talkView2.setVisibility(View.VISIBLE);
			} else {
				talkView2.setVisibility(View.GONE);
			}
			recordView2.setVisibility(View.GONE);
			captureView2.setVisibility(View.GONE);
			recordView.setVisibility(View.GONE);
			captureView.setVisibility(View.GONE);
			talkView.setVisibility(View.GONE);
			showBottomView(true, true , newConfig);
			camera_cotroll_layout.setVisibility(View.GONE);
			mViewFlipper.setVisibility(View.GONE);
		}
	}
    /**
     * The replay clock shows only in replay mode. The data counter is shown in both branches and
     * raised above the video when not on Wi-Fi.
     */
    private final void showOrHideFloatText() {
    	if (iTaskType == 2) {
    		replayTime.setVisibility(View.VISIBLE);
    		replayTime.bringToFront();
    	} else {
    		replayTime.setVisibility(View.INVISIBLE);

    	}
    	if(!isWifiConnected) {
    		countStreamData.setVisibility(View.VISIBLE);
    		countStreamData.bringToFront();
    	}else {
    		countStreamData.setVisibility(View.VISIBLE);
    	}
	}

	/**
	 * Player size in pixels set by resizePlayerView, and the basis of all zoom and pan limits.
	 */
	private int rawW, rawH;
	/**
	 * Legacy pan bounds in unscaled pixels, set for each zoom level.
	 */
	private int toX = 0, toY = 0;
	/**
	 * Legacy zoom level, 1 to 5.
	 */
	private int animRate =1;
	private boolean enter = false;
	private int positionX = 0;
	private int positionY = 0;
	/**
	 * Scale factor above API 11, kept within 1 to 8.
	 */
	private float scaleRate = 1.0f;
	/**
	 * Raises the legacy zoom one level up to 5. The pan bound is (level-1)/(2*level) of the size,
	 * half the overflow in unscaled pixels; with rawW 800, levels 2 to 5 give toX 200, 266, 300
	 * and 320.
	 */
	private void zoomIn(){
		if (animRate < 5) {
			switch (animRate) {
			case 1:
				animRate++;
				playerView.startAnimation(getScaleAnim(1.0f, 2.0f, 400l));
				toX = rawW * 2 / 8;
				toY = rawH * 2 / 8;
				enter = false;
				break;
			case 2:
				animRate++;
				playerView.startAnimation(getScaleAnim(2.0f, 3.0f, 400l));
				toX = rawW * 3 / 9;
				toY = rawH * 3 / 9;
				enter = false;
				break;
			case 3:
				animRate++;
				playerView.startAnimation(getScaleAnim(3.0f, 4.0f, 400l));
				toX = rawW * 3 / 8;
				toY = rawH * 3 / 8;
				enter = false;
				break;
			case 4:
				animRate++;
				playerView.startAnimation(getScaleAnim(4.0f, 5.0f, 400l));
				toX = rawW * 2 / 5;
				toY = rawH * 2 / 5;
				enter = false;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Lowers the legacy zoom one level and scrolls back to the origin, since the old offset may
	 * lie outside the smaller bounds.
	 */
	private void zoomOut(){
		if (animRate > 1) {
			switch (animRate) {
			case 2:
				animRate--;
				playerView.startAnimation(getScaleAnim(2f, 1.0f, 400l));
				enter = false;
				break;
			case 3:
				animRate--;
				playerView.startAnimation(getScaleAnim(3.0f, 2.0f, 400l));
				toX = rawW * 2 / 8;
				toY = rawH * 2 / 8;
				enter = false;
				break;
			case 4:
				playerView.startAnimation(getScaleAnim(4.0f, 3.0f, 400l));
				animRate--;
				toX = rawW * 3 / 9;
				toY = rawH * 3 / 9;
				enter = false;
				break;
			case 5:
				playerView.startAnimation(getScaleAnim(5.0f, 4.0f, 400l));
				animRate--;
				toX = rawW * 3 / 8;
				toY = rawH * 3 / 8;
				enter = false;
				break;
			default:
				break;
			}
			playerView.scrollTo(0, 0);
			positionX = 0;
			positionY = 0;
		}
	}
	
	/**
	 * Translation kept in step with the view above API 11, changed only by in-range drags and by
	 * zoom changes.
	 */
	protected float tranX;
	protected float tranY;
	
	/**
	 * Caps the scale at 8 before applying it to both axes.
	 */
	@SuppressLint("NewApi")
	private void zoomInPlus(){
		if(scaleRate > 8.0f){
			scaleRate = 8.0f;
		}
		playerView.setScaleX(scaleRate);
		playerView.setScaleY(scaleRate);
	}
	
	/**
	 * Shrinks the translation toward zero in step with the zoom drop. From scale 3 to 2 with tranX
	 * -200, the removed part is -200*1/2, leaving -100. Reaching scale 1 removes it all, and the
	 * clamps keep the sign from flipping.
	 */
	@SuppressLint("NewApi")
	private void zoomOutPlus(float saveX){
		playerView.setScaleX(scaleRate);
		playerView.setScaleY(scaleRate);
		// shrink the translation proportionally to the zoom change
		if(tranX > 0) {
			float txx = tranX * (saveX - scaleRate) / (saveX - 1.0f);
			tranX -= txx;
			tranX = tranX > 0 ? tranX : 0;
			
		}else if(tranX <0) {
			float txx = tranX * (saveX - scaleRate) / (saveX - 1.0f);
			tranX -= txx;
			tranX = tranX < 0 ? tranX : 0;
		}
		
		if(tranY > 0) {
			float txx = tranY * (saveX - scaleRate) / (saveX - 1.0f);
			tranY -= txx;
			tranY = tranY > 0 ? tranY : 0;
		}else if(tranY < 0) {
			float txx = tranY * (saveX - scaleRate) / (saveX - 1.0f);
			tranY -= txx;
			tranY = tranY < 0 ? tranY : 0;
		}
		playerView.setTranslationX(tranX);
		playerView.setTranslationY(tranY);
	}
	
	/**
	 * SHARE mode hides talk, live/replay, settings and every plugin toggle. A node without a
	 * server address also hides settings in own mode.
	 */
	private void initMode(int mode) {
		if (mode == CAMERA_MODE_OWN) {
			talkView.setVisibility(View.VISIBLE);
			liveView.setVisibility(View.VISIBLE);
			replayView.setVisibility(View.VISIBLE);
			settingView.setVisibility(View.VISIBLE);
		} else if (mode == CAMERA_MODE_SHARE) {
			talkView.setVisibility(View.GONE);
			liveView.setVisibility(View.GONE);
			replayView.setVisibility(View.GONE);
			settingView.setVisibility(View.INVISIBLE);
			flip_cb.setVisibility(View.GONE);
			flip_cb2.setVisibility(View.GONE);
			light_cb.setVisibility(View.GONE);
			babymusic_cb.setVisibility(View.GONE);
			aduio_cb.setVisibility(View.GONE);
			light_cb2.setVisibility(View.GONE);
			babymusic_cb2.setVisibility(View.GONE);
			aduio_cb2.setVisibility(View.GONE);
		}
		if (cameraNode.serverAddr == null) {
			settingView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The SD indicator shows only when sdcard is true, the mode is own and a server address is
	 * set.
	 */
	private void setInfo(NVDeviceNode cameraNode) {
		if (cameraNode.sdcard == null) {
			sd.setVisibility(View.INVISIBLE);
		} else {
			if (cameraNode.sdcard) {
				if (CAMERA_MODE == CAMERA_MODE_OWN) {
					sd.setVisibility(View.VISIBLE);
				} else {
					sd.setVisibility(View.INVISIBLE);
				}
			} else {
				sd.setVisibility(View.INVISIBLE);
			}
			if (cameraNode.serverAddr == null) {
				sd.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Syncs both copies of the audio, flip or light toggle with the plugin state the info carries.
	 */
	private void updateAduioAndFlipInfo(NVCameraPluginInfo pluginInfo) {
		if (pluginInfo != null && pluginInfo.param != null) {
			if (pluginInfo.param instanceof NVCameraPluginParamAudio) {
				NVCameraPluginParamAudio p = (NVCameraPluginParamAudio) pluginInfo.param;
				aduio_cb2.setChecked(p.audioOn);
				aduio_cb.setChecked(p.audioOn);
				Log.w("aduio", "aduio:"+p.audioOn);
			} else if (pluginInfo.param instanceof NVCameraPluginParamFlip) {
				NVCameraPluginParamFlip p2 = (NVCameraPluginParamFlip) pluginInfo.param;
				flip_cb.setChecked(p2.flipOn);
				flip_cb2.setChecked(p2.flipOn);
				Log.w("flip", "flip:"+p2.flipOn);
			}else if (pluginInfo.param instanceof NVCameraPluginParamLight) {
				NVCameraPluginParamLight p2 = (NVCameraPluginParamLight) pluginInfo.param;
				light_cb.setChecked(p2.lightOn);
				light_cb2.setChecked(p2.lightOn);
				Log.w("flip", "lighht:"+p2.lightOn);
			}
		}
	}
    
	/**
	 * Posts a notification that reopens this activity as single top, used when onStop leaves the
	 * stream running. The first Notification only carries the icon and ticker into the builder,
	 * and auto-cancel removes it on tap.
	 */
	void initNotification(){
    	Notification no = new Notification(R.drawable.play_button_active, getString(com.melsatra.netviewalibs.R.string.owncam_isplaying_background), 
    			System.currentTimeMillis());
    	Intent i = new Intent(mainActivity,OwnCameraActivity.class);
    	i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	no = new Notification.Builder(mainActivity).setSmallIcon(no.icon).setTicker(no.tickerText).setContentTitle(
    			cameraNode.deviceName).setContentText(
    			getString(com.melsatra.netviewalibs.R.string.own_click_enter)).setContentIntent(PendingIntent.getActivity(mainActivity, 0, i, 0)).build();
    	no.flags = Notification.FLAG_AUTO_CANCEL;
    	notificationManager.notify(NOTIFY_ID, no);
    }
    private String videoPath;
    private String h264Path;
    /**
     * Shows the last saved frame, "<serial>_ori.png" in app files, as a placeholder while not
     * playing. That is the same name VideoPlayView receives. It stays hidden when the file is
     * absent.
     */
    public void loadLastImage() {
		ImageView lastImage = (ImageView) findViewById(R.id.ocam_last_image_id);
		FrameLayout frame1 = (FrameLayout) findViewById(com.melsatra.netviewalibs.R.id.frameLayout1);
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Drawable draw = null;
		if (lastImage != null && frame1 != null) {
			String ID = cameraNode.serialNumber;
			if (ID != null) {
				String fileName = getFilesDir().getAbsolutePath() + "/" + ID
						+ "_ori.png";
				File file = new File(fileName);
				if (file.exists()) {
					Bitmap bitOri = BitmapFactory.decodeFile(fileName);
					draw = new BitmapDrawable(bitOri);
				}
			}
			if (draw != null) {
				lastImage.setImageDrawable(draw);
				lastImage.setVisibility(View.VISIBLE);
			} else {
				lastImage.setVisibility(View.INVISIBLE);
			}
		}
	}
	public void hideLastImage() {
		ImageView lastImage = (ImageView) findViewById(R.id.ocam_last_image_id);
		if (lastImage != null) {
			lastImage.setVisibility(View.INVISIBLE);
		}
	}
    
	/**
	 * Null-safe visibility helpers for the player area, play button and progress layout.
	 */
	private void showPlayer(boolean ok) {
		if (player != null) {
			if (ok) {
				player.setVisibility(View.VISIBLE);
			} else {
				player.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void showPlayButton(boolean ok) {
		if (playView != null) {
			if (ok) {
				playView.setVisibility(View.VISIBLE);
			} else {
				playView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void showPlayProgress(boolean ok) {
		if (playProgress != null) {
			if (ok) {
				playProgress.setVisibility(View.VISIBLE);
			} else {
				playProgress.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Highlights the live or replay tab to match iTaskType; any other value is only logged.
	 */
	private void showLiveAndReplayButton() {
		if (iTaskType == 1) {
			liveView.setBackgroundResource(R.drawable.btn_live_active);
			replayView.setBackgroundResource(R.drawable.btn_replay_normal);
			liveView.setTextColor(getResources().getColor(com.melsatra.netviewalibs.R.color.white));
			replayView.setTextColor(getResources().getColor(R.color.black));
		} else if (iTaskType == 2) {
			liveView.setBackgroundResource(R.drawable.btn_live_normal);
			replayView.setBackgroundResource(R.drawable.btn_replay_active);
			replayView.setTextColor(getResources().getColor(com.melsatra.netviewalibs.R.color.white));
			liveView.setTextColor(getResources().getColor(R.color.black));
		} else {
			Log.d("ocam", "iTaskType Error:" + iTaskType);
		}
	}
	
	/**
	 * 根据控件是否可用设置按钮图标
	 */
	private void setScrollButtonContent(){
		int romVer = NVBusinessUtil.getCameraRomVerNum(cameraNode.currentFirmware);
		if(captureView.isEnabled()) {
			captureView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_screenshot), null, null);
		} else {
			captureView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_screenshot_disabled), null, null);
		}
		if(captureView2.isEnabled()) {
			captureView2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_screenshot), null, null);
		} else{
			captureView2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_screenshot_disabled), null, null);
		}
		
		if(recordView.isEnabled()){
			recordView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_record), null, null);
		} else {
			recordView.clearAnimation();
			recordView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_record_disabled), null, null);
		}
		if(recordView2.isEnabled()){
			recordView2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_record), null, null);
		} else {
			recordView2.clearAnimation();
			recordView2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_record_disabled), null, null);
		}
		if(flip_cb.isEnabled()){
			flip_cb.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.image_chanage_selector), null, null);
		} else {
			flip_cb.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.image_change_dis), null, null);
		}
		if(flip_cb2.isEnabled()){
			flip_cb2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.image_chanage_selector), null, null);
		} else {
			flip_cb2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.image_change_dis), null, null);
		}
		if(light_cb.isEnabled()){
			light_cb.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_nightlight_view), null, null);
		} else {
			light_cb.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_nightlight_diss), null, null);
		}
		if(light_cb2.isEnabled()){
			light_cb2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_nightlight_view), null, null);
		} else {
			light_cb2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_nightlight_diss), null, null);
		}
		if(babymusic_cb.isEnabled()){
			babymusic_cb.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.cradle_selector), null, null);
		} else {
			babymusic_cb.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.cradle_music_dis), null, null);
		}
		if(babymusic_cb2.isEnabled()){
			babymusic_cb2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.cradle_selector), null, null);
		} else {
			babymusic_cb2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.cradle_music_dis), null, null);
		}
		if(aduio_cb.isEnabled()){
			aduio_cb.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.aduio_selector), null, null);
		} else {
			aduio_cb.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.aduio_open_dis), null, null);
		}
		if(aduio_cb2.isEnabled()){
			aduio_cb2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.aduio_selector), null, null);
		} else {
			aduio_cb2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.aduio_open_dis), null, null);
		}
		if(zoomView.isEnabled()){
			zoomView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_zoom_view), null, null);
		} else {
			zoomView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_zoom_diss), null, null);
		}
		if(ocam_brightness_id.isEnabled()){
			ocam_brightness_id.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_brightness_view), null, null);
		}else{
			ocam_brightness_id.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_brightness_disable), null, null);
		}
		if(ocam_pan_id.isEnabled()){
			ocam_pan_id.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_pantilt_view), null, null);
		}else{
			ocam_pan_id.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_pantilt_diss), null, null);
		}
		if(volume_tv.isEnabled()){
			volume_tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_volume_top_view), null, null);
		}else{
			volume_tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_volume_top_diss), null, null);
		}
		if(romVer>0){
			if(talkView.isEnabled()){
				talkView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_talkback_view), null, null);
			}else {
				talkView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_talkback_diss), null, null);
			}
			if(talkView2.isEnabled()){
				talkView2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_talkback_view), null, null);
			}else{
				talkView2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_talkback_diss), null, null);
			}
		}else{
			talkView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_talkback_diss), null, null);
			talkView2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_talkback_diss), null, null);
		}
	}
	
	/**
	 * Gesture mode shared by both player touch listeners: set to drag on first touch and to scale
	 * when a second finger lands.
	 */
	private final int DRAGE = 1;
	private final int SCALE = 2;
	private int type=0;
	
	/**
	 * Snaps back to 1x with a 100 ms animation that does not fill after, and clears the legacy
	 * zoom level and scroll.
	 */
	private void resetDragView()
	{
		playerView.startAnimation(getScaleAnim(1.0f, 1.0f, 100l, false));
		animRate = 1;
		playerView.scrollTo(0, 0);
		positionX = 0;
		positionY = 0;
	}
	
	/**
	 * Remembers any touched view except the flipper, so a following single tap knows which button
	 * was hit. It returns false, so the views' own click and check handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() != R.id.ocam_scroll_vf){
			flagView=v;
			Log.i(TAG, flagView.toString());
		}
		detector.onTouchEvent(event);
		return false;
	}
	
	/**
	 * Turns flings into page changes and single taps into the action of the remembered button.
	 */
	private class MyGestureListener extends SimpleOnGestureListener{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			flagView=null;
			// Only flings faster than 600 px/s turn the page, and only toward a page that exists.
			if(Math.abs(velocityX) > 600){
				if (e2.getX() - e1.getX() > 0 && curPage == SECONDPAGE) {
					// 向右滑动
					scrollLeft2Right();
				} else if (e2.getX() - e1.getX() < 0 && curPage == FIRSTPAGE) {
					// 向左滑动
					scrollRight2Left();
				}
			}
			
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean result = false;
			if(flagView != null){
				Log.i(TAG, flagView.toString());
				switch (flagView.getId()) {
					case R.id.ocam_capture_id:
					case R.id.ocam_capture_id2:
						camera_cotroll_layout.removeAllViews();
						saveCaptureImage();
						break;
					case R.id.ocam_record_id:
					case R.id.ocam_record_id2:{
						camera_cotroll_layout.removeAllViews();
						long now = Calendar.getInstance().getTimeInMillis();
						// Taps less than a second after the last accepted one are dropped, so a
						// tap 800 ms later does nothing.
						if(now - lastRecordClick < 1000) {
							// ignore clicks within one second
						}else {
							lastRecordClick = now;
							// Recording stops when active. Otherwise new paths are set on the
							// player before MSG_START_RECORD; the state change itself comes back
							// as a message.
							if(camState == STATE_RECORDING){
								if (serviceHandler != null) {
									serviceHandler.obtainMessage(BackService.MSG_END_RECORD).sendToTarget();
								}
							}else{
								prepareRecordPath();
								if(cameraPlayer != null){
									cameraPlayer.getPlayerController().setRecordPath(videoPath, h264Path, aacPath);
									if (serviceHandler != null) {
										serviceHandler.obtainMessage(BackService.MSG_START_RECORD).sendToTarget();
									}
								}
							}
						}
						break;
					}
					case R.id.ocam_talk_id:
					case R.id.ocam_talk_id2:{
						camera_cotroll_layout.removeAllViews();
						long now = Calendar.getInstance().getTimeInMillis();
						if(now - lastTalkClick < 1000) {
							// ignore clicks within one second
						}else {
							lastTalkClick = now;
							// Same debounce as recording. The state changes back through messages
							// 11 and 12.
							if(camState == STATE_TALKING){
								if (serviceHandler != null) {
									serviceHandler.obtainMessage(BackService.MSG_END_TALK).sendToTarget();
								}
							} else {
								if (serviceHandler != null) {
									serviceHandler.obtainMessage(BackService.MSG_START_TALK).sendToTarget();
								}
							}
						}
						break;
					}
					case R.id.ocam_share_id:{
						camera_cotroll_layout.removeAllViews();
						isChange = false;
						Intent intent = new Intent(mainActivity, RevokeActivity.class);
						mainActivity.startActivity(intent);
						break;
					}
					case R.id.ocam_alert_id:{
						isChange = false;
						Intent intent = new Intent(mainActivity, MoveListActivity.class);
						mainActivity.startActivity(intent);
						break;
					}
						
					case R.id.ocam_zoom_id:
						camera_cotroll_layout.removeAllViews();
						ocam_brightness_id.setChecked(false);
						ocam_pan_id.setChecked(false);
						// The touch listener runs before the CheckBox's own click toggles it, so
						// isChecked() still holds the state from before this tap. Unchecked here
						// means the tap is turning the box on, and the panel is added.
						if(!zoomView.isChecked()){
							camera_cotroll_layout.addView(cameraControllView.makeZoomView());
						}
						break;
					case R.id.ocam_brightness_id:
						zoomView.setChecked(false);
						ocam_pan_id.setChecked(false);
						camera_cotroll_layout.removeAllViews();
						if(!ocam_brightness_id.isChecked())
						{
							camera_cotroll_layout.addView(cameraControllView.makeBrightnessView());
						}
						break;
					case R.id.ocam_pan_id:
						zoomView.setChecked(false);
						ocam_brightness_id.setChecked(false);
						camera_cotroll_layout.removeAllViews();
						if(!ocam_pan_id.isChecked())
						{
							camera_cotroll_layout.addView(cameraControllView.makePantiltView());
						}
						break;
					// The volume panel is always added here; its click listener also reaches
					// changePlaySetting.
					case R.id.volume_tv:
						camera_cotroll_layout.removeAllViews();
							camera_cotroll_layout.addView(cameraControllView.makeVolumeView());
						break;
				default:
					break;
				}
				flagView = null;
				result = super.onSingleTapUp(e);
			}
			return result;
		}
		
	}

	/**
	 * Offers three lullabies and writes the chosen one as a LULLABY plugin command. Its which
	 * index 0 to 2 maps to SONG1 to SONG3.
	 */
	private void showBabyMusicListView(final NVCameraPluginInfo info) {
		new AlertDialog.Builder(this).setTitle("Music")
		.setItems(new String[]{"Song1", "Song2", "Song3"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NVCameraPluginParamLullaby p3 = null;
				switch (which) {
				case 0:
					p3 = new NVCameraPluginParamLullaby(NVCameraPluginParamLullaby.NVCameraPluginLullabyName.SONG1);
					break;
				case 1:
					p3 = new NVCameraPluginParamLullaby(NVCameraPluginParamLullaby.NVCameraPluginLullabyName.SONG2);
					break;
				case 2:
					p3 = new NVCameraPluginParamLullaby(NVCameraPluginParamLullaby.NVCameraPluginLullabyName.SONG3);
					break;
				default:
					break;
				}
				info.type = NVCameraPluginInfo.NVCameraPluginType.LULLABY;
				info.param = p3;
				NVCameraControllerInterf controller = cameraPlayer.getCameraController();
				controller.writePluginInfo(info);
			}
		}).setNegativeButton(getString(com.melsatra.netviewalibs.R.string.cancel_str), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private void initPlaySettingView() {
		if (cameraNode.light != null) {
			light_cb.setChecked(cameraNode.light);
			light_cb2.setChecked(cameraNode.light);
		}
		if (cameraNode.flip != null) {
			flip_cb.setChecked(cameraNode.flip);
			flip_cb2.setChecked(cameraNode.flip);
		}
		if (cameraNode.audio != null) {
			aduio_cb.setChecked(cameraNode.audio);
			aduio_cb2.setChecked(cameraNode.audio);
		}
	}

	/**
	 * Sends a plugin command only while online with a player. Otherwise the toggle changes locally
	 * with no write. Each write uses a fresh plugin info.
	 */
	private void changePlaySetting(int id, boolean isOpen) {
		NVCameraPluginInfo info = new NVCameraPluginInfo();
		if (cameraNode.online && cameraPlayer != null) {
			NVCameraControllerInterf controller = cameraPlayer.getCameraController();
			switch (id) {
			case R.id.flip_tv2:
			case R.id.flip_tv: {
				NVCameraPluginParamFlip p = new NVCameraPluginParamFlip(isOpen);
				info.type = NVCameraPluginInfo.NVCameraPluginType.FLIP;
				info.param = p;
				controller.writePluginInfo(info);
				break;
			}
			case R.id.light_tv2:
			case R.id.light_tv: {
				NVCameraPluginParamLight p2 = new NVCameraPluginParamLight(isOpen);
				info.type = NVCameraPluginInfo.NVCameraPluginType.LIGHT;
				info.param = p2;
				controller.writePluginInfo(info);
				break;
			}
			case R.id.baby_tv2:
			case R.id.baby_tv:
				showBabyMusicListView(info);
				break;
			case R.id.aduio_tv2:
			case R.id.aduio_tv: {
				NVCameraPluginParamAudio p4 = new NVCameraPluginParamAudio(isOpen);
				info.type = NVCameraPluginInfo.NVCameraPluginType.AUDIO;
				info.param = p4;
				controller.writePluginInfo(info);
				break;
			}
			case R.id.volume_tv:
				camera_cotroll_layout.removeAllViews();
				if (isOpen) {
					camera_cotroll_layout.removeAllViews();
					camera_cotroll_layout.addView(cameraControllView.makeVolumeView());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 取消
	 */
	private void cleanReplayTimeTask() {
		replayTime.setText("");
		if (updateReplayTimer != null) {
			updateReplayTimer.cancel();
			updateReplayTimer = null;
		}
		if (updateReplayTimeTask != null) {
			updateReplayTimeTask.cancel();
			updateReplayTimeTask = null;
		}
	}
	
	/**
	 * Applies a state only when it differs from the current one, enabling or disabling both
	 * control sets and their icons to match, then records it. When captureView is not yet set,
	 * STATE_READY returns before camState is changed.
	 */
	@SuppressWarnings("deprecation")
	public void updateCamState(int newState) {
		if (camState != newState) {
			int romVer = NVBusinessUtil.getCameraRomVerNum(cameraNode.currentFirmware);
			switch (newState) {
			case STATE_READY: { // close
				showPlayer(false);
				showPlayButton(true);
				showPlayProgress(false);
				showQualitySelectView(false);
				loadLastImage();
				if (captureView != null) {
					captureView.setEnabled(false);
					captureView2.setEnabled(false);
					recordView.setEnabled(false);
					recordView2.setEnabled(false);
					talkView.setEnabled(false);					
					talkView2.setEnabled(false);
					flip_cb.setEnabled(false);
					flip_cb2.setEnabled(false);
					light_cb.setEnabled(false);
					light_cb2.setEnabled(false);
					babymusic_cb.setEnabled(false);
					babymusic_cb2.setEnabled(false);
					aduio_cb.setEnabled(false);
					aduio_cb2.setEnabled(false);
					zoomView.setEnabled(false);
					ocam_brightness_id.setEnabled(false);
					ocam_pan_id.setEnabled(false);
					volume_tv.setEnabled(false);
					setScrollButtonContent();
					break;
				}
				return;}
			case STATE_CONNECTING:
				// While recording or talking this break skips the connecting UI, but camState
				// still becomes STATE_CONNECTING below.
				if(camState == STATE_RECORDING || camState == STATE_TALKING) {
					break;
				}
				hideLastImage();
				showPlayer(true);
				showPlayButton(false);
				showPlayProgress(true);
				captureView.setEnabled(false);
				captureView2.setEnabled(false);
				recordView.setEnabled(false);
				recordView2.setEnabled(false);
				talkView.setEnabled(false);
				talkView2.setEnabled(false);
				flip_cb.setEnabled(false);
				flip_cb2.setEnabled(false);
				light_cb.setEnabled(false);
				light_cb2.setEnabled(false);
				babymusic_cb.setEnabled(false);
				babymusic_cb2.setEnabled(false);
				aduio_cb.setEnabled(false);
				aduio_cb2.setEnabled(false);
				zoomView.setEnabled(false);
				ocam_brightness_id.setEnabled(false);
				ocam_pan_id.setEnabled(false);
				volume_tv.setEnabled(false);
				setScrollButtonContent();
				break;
			case STATE_PLAYING:
				switch (camState) {
				case STATE_RECORDING:
					recordView.clearAnimation();
					recordView2.clearAnimation();
					break;
				case STATE_TALKING:
					talkView.clearAnimation();
					talkView2.clearAnimation();
					talkView.setChecked(false);
					talkView2.setChecked(false);
					break;
				case STATE_CONNECTING:
					showPlayButton(false);
					showPlayProgress(false);
					break;
				default:
					break;
				}
				
				// The quality selector is offered only for live streams.
				if (iTaskType != 2) {
					showQualitySelectView(true);
				}
				
				captureView.setEnabled(true);
				recordView.setEnabled(true);
				captureView2.setEnabled(true);
				recordView2.setEnabled(true);
				// Plugin, talk, zoom, brightness, pan and volume controls need firmware above zero
				// and live mode; firmware 0 or replay leaves them off.
				flip_cb.setEnabled(romVer > 0 && iTaskType != 2);
				flip_cb2.setEnabled(romVer > 0 && iTaskType != 2);
				light_cb.setEnabled(romVer > 0 && iTaskType != 2);
				light_cb2.setEnabled(romVer > 0 && iTaskType != 2);
				babymusic_cb.setEnabled(true);
				babymusic_cb2.setEnabled(true);
				aduio_cb.setEnabled(true);
				aduio_cb2.setEnabled(true);
				
				talkView.setEnabled(romVer > 0 && iTaskType != 2);
				talkView2.setEnabled(romVer > 0 && iTaskType != 2);
				zoomView.setEnabled(romVer > 0 && iTaskType != 2);
				ocam_brightness_id.setEnabled(romVer > 0 && iTaskType != 2);
				ocam_pan_id.setEnabled(romVer > 0 && iTaskType != 2);
				volume_tv.setEnabled(romVer > 0 && iTaskType != 2);

				setScrollButtonContent();
				break;
			case STATE_RECORDING:
				// Recording is shown only when it starts from playing. Only capture and record
				// stay usable, and the record icon pulses.
				if (camState == STATE_PLAYING) {
					captureView.setEnabled(true);
					recordView.setEnabled(true);
					talkView.setEnabled(false);
					captureView2.setEnabled(true);
					recordView2.setEnabled(true);
					talkView2.setEnabled(false);
					flip_cb.setEnabled(false);
					flip_cb2.setEnabled(false);
					light_cb.setEnabled(false);
					light_cb2.setEnabled(false);
					babymusic_cb.setEnabled(false);
					babymusic_cb2.setEnabled(false);
					aduio_cb.setEnabled(false);
					aduio_cb2.setEnabled(false);
					zoomView.setEnabled(false);
					ocam_brightness_id.setEnabled(false);
					ocam_pan_id.setEnabled(false);
					volume_tv.setEnabled(false);
					
					setScrollButtonContent();
					
					recordView.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_recording_2), null, null);
					Animation anim = AnimationUtils.loadAnimation(mainActivity, R.anim.record_button_anim);
					recordView.startAnimation(anim);
					recordView2.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_recording_2), null, null);
					Animation _anim = AnimationUtils.loadAnimation(mainActivity, R.anim.record_button_anim);
					recordView2.startAnimation(_anim);
				}
				break;
			case STATE_TALKING:
				// Talking is shown only when it starts from playing. Record and the plugin toggles
				// are disabled, while zoom, pan and volume stay on.
				if (camState == STATE_PLAYING) {
					showQualitySelectView(true);
					captureView.setEnabled(true);
					recordView.setEnabled(false);
					talkView.setEnabled(true);
					captureView2.setEnabled(true);
					recordView2.setEnabled(false);
					talkView2.setEnabled(true);
					flip_cb.setEnabled(false);
					light_cb.setEnabled(false);
					babymusic_cb.setEnabled(false);
					aduio_cb.setEnabled(false);
					flip_cb2.setEnabled(false);
					light_cb2.setEnabled(false);
					babymusic_cb2.setEnabled(false);
					aduio_cb2.setEnabled(false);
					zoomView.setEnabled(true);
					ocam_brightness_id.setEnabled(true);
					ocam_pan_id.setEnabled(true);
					volume_tv.setEnabled(true);
					setScrollButtonContent();

					talkView.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_talkback_view), null, null);
					Animation anim2 = AnimationUtils.loadAnimation(mainActivity, R.anim.talk_button_anim);
					talkView.startAnimation(anim2);
					talkView2.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.icon_talkback_view), null, null);
					Animation _anim2 = AnimationUtils.loadAnimation(mainActivity, R.anim.talk_button_anim);
					talkView2.startAnimation(_anim2);
				}
				break;
			case STATE_STOPED:
				
				switch (camState) {
				case STATE_RECORDING:
					recordView.clearAnimation();
					recordView2.clearAnimation();
					break;
				case STATE_TALKING:
					talkView.clearAnimation();
					talkView2.clearAnimation();
					talkView.setChecked(false);
					talkView2.setChecked(false);
					break;
				default:
					break;
				}
				
				// Detaches and drops the video view, so the next play builds a new one through
				// prepareCameraPlayer.
				if (playerView != null) {
					LinearLayout layout = (LinearLayout) findViewById(R.id.ocam_player_id);
					borderView.removeView(playerView);
					layout.removeView(borderView);
					playerView = null;
				}
				showQualitySelectView(false);
				break;
			default:
				Log.d("ocam", "unknown state:" + newState);
				break;
			}
			camState = newState;
		}
	}
	
	/**
	 * Request 16 is the replay picker: its start time feeds the next init, and result 1 asks
	 * onServiceConnected to press play. Request 1 is settings, after which the possibly renamed
	 * device label is refreshed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16) { // replay time picked
			Calendar startTime = (Calendar) data.getExtras().get("stime");
			Calendar calendar = (Calendar) data.getExtras().get("etime");
			iStartTime = startTime.getTimeInMillis();
			if (resultCode == 1) {
				autoplay = true;
			}
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				TextView dnameView = (TextView)findViewById(R.id.ocam_dname_id);
				if (dnameView != null) dnameView.setText(cameraNode.deviceName);
			}
		}
		
	}
	
	/**
	 * Keeps the screen on while visible and returns the UI to ready unless still playing. It
	 * cancels any background-play notification and binds the service if not yet bound.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart " + this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		releaseOnStop = false;
		if (camState != STATE_PLAYING) {
			updateCamState(STATE_READY);
		}
		playList.setEnabled(cameraNode.online);
		if(notificationManager != null){
    		notificationManager.cancel(NOTIFY_ID);
    		notificationManager = null;
    	}

		if (backServiceController == null) {
			Log.d("OCAM", "onStart: bind ");
			bindService(new Intent("com.melsatra.dorel.safety1.android.service.BackService").setPackage(getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Splits a short into two bytes, low byte first: 0x1234 gives {0x34, 0x12}.
	 */
	public static byte[] shortToByteArray(short data){
		return new byte[]{(byte)(data & 0xff),
				(byte) ((data >>> 8) & 0xff)}; 
	}

	/**
	 * Called from the capture worker thread, so showing is posted to the UI thread, and the
	 * isShowing test keeps a second show from stacking.
	 */
	private void startDialog(final ProgressDialog pb) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!pb.isShowing()) {
					pb.show();
				}
			}
		});
	}

	/**
	 * Posted to the UI thread like startDialog; dismissing only a showing dialog keeps repeated
	 * closes harmless.
	 */
	private void closeDialog(final ProgressDialog pb) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pb.isShowing()) {
					pb.dismiss();
				}
			}
		});
	}

	/**
	 * Grabs the player view's drawing cache on a worker thread and writes it as a PNG named by the
	 * current time in the hidden folder. It then opens the capture share screen; with no cached
	 * bitmap it only closes the dialog.
	 */
	private void saveCaptureImage() {
		final ProgressDialog pb = new ProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				startDialog(pb);
				Bitmap bitmap = playerView.getDrawingCache();
				if (bitmap == null) {
					closeDialog(pb);
					return;
				}
				String tempdir = Environment.getExternalStorageDirectory()+"/.mynetvue";
				Log.d("tempdir", tempdir);
				if(tempdir == null || tempdir.equals("")) {
					closeDialog(pb);
					return;
				}
				File dir = new File(tempdir);
				if(!dir.exists()) dir.mkdir();
				final String fileName = new Date().getTime() + ".png";
				final String filePath = tempdir +"/"+ fileName;
				try {
					FileOutputStream out = new FileOutputStream(filePath);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e2) {
					e2.printStackTrace();
					closeDialog(pb);
					return;
				}
				closeDialog(pb);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isChange = false;
						Intent intent = new Intent(mainActivity, CaptureShareActivity.class);
						intent.putExtra("imagepath", filePath);
						intent.putExtra("imagename", fileName);
						mainActivity.startActivity(intent);
					}
				});
			}
		}).start();
	}
	/**
	 * In order: closes the player if already released, keeps it alive in VoIP mode with a
	 * notification or releases it, unbinds the service, and puts the byte total back into the KVDB
	 * object.
	 */
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop " + this);
        Log.e(TAG, "release? " + releaseOnStop);
        isChange = false;
		if (releaseOnStop) {
			Log.d("OCAM", "onStop:  releaes ");
			if (cameraPlayer != null) {
				cameraPlayer.close();
				cameraPlayer = null;
			}
			if (backServiceController != null) {
				backServiceController.setCurrentCameraPlayer(null);
			}
			if(notificationManager != null){
	    		notificationManager.cancel(NOTIFY_ID);
	    		notificationManager = null;
	    	}
		}
		
		// The VoIP path keeps the stream only if a player is still held; the release branch above
		// has already nulled it in that case.
		if (VoIPEnabled && VoIPOn) {
			if (cameraPlayer != null) {
				Log.d("OCAM", "onStop: VoIP ");
				cameraPlayer.changeVoIPMode(true);
				initNotification();
			}
		} else {
			releaseVideo();
		}
		
		if (backServiceController != null) {
			
			Log.d("OCAM", "onStop: unbind ");
			// Unbinding leaves the started service running, which carries any VoIP stream while
			// the activity is stopped.
			unbindService(serviceConnection);
			backServiceController = null;
		}
		// The total is written into the JSONObject that ProfileManager returns, under the same
		// username key that setEvents reads.
		if(!isWifiConnected) {
			JSONObject configKVDB= ProfileManager.getInstance().getKVDB();
			String key = NVRestFactory.getKeyManager().loadUserCredential().username + totalLength;
			try {
				configKVDB.put(key, totalStreamDataLength);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		super.onStop();
	}
	
	/**
	 * Back releases the service stream before the default handling finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				releaseVideo();
				return super.onKeyDown(keyCode, event);
			} 
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	private void initScreenSize(){
		
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
	}
	
	/**
	 * Scales about the parent's center. Fill-after keeps the final scale, since a view animation
	 * does not change the view's real size.
	 */
	private Animation getScaleAnim(float fromXY, float toXY, long duration) {
		Animation anim = new ScaleAnimation(fromXY, toXY, fromXY, toXY,  
				Animation.RELATIVE_TO_PARENT,0.5f,Animation.RELATIVE_TO_PARENT,0.5f); 
		anim.setFillAfter(true); 
		anim.setDuration(duration);
		return anim;
	}
	
	/**
	 * Same as the other overload, but lets the caller choose whether the end scale stays applied.
	 */
	private Animation getScaleAnim(float fromXY, float toXY, long duration, boolean fillAfter) {
		Animation anim = new ScaleAnimation(fromXY, toXY, fromXY, toXY,  
				Animation.RELATIVE_TO_PARENT,0.5f,Animation.RELATIVE_TO_PARENT,0.5f); 
		anim.setFillAfter(fillAfter); 
		anim.setDuration(duration);
		return anim;
	}
	
	/**
	 * 求以 center 为顶点的夹角（角度）
	 */
	private double getAngle(float centerX, float centerY, float fromX, float fromY, float toX, float toY) {
		double a = Math.sqrt(((fromX - toX) * (fromX - toX) + (fromY - toY) * (fromY - toY)));
		double b = Math.sqrt((centerX - toX) * (centerX - toX) + (centerY - toY) * (centerY - toY));
		double c = Math.sqrt((fromX - centerX) * (fromX - centerX) + (fromY - centerY) * (fromY - centerY));
		double cosA = (b*b+c*c -a*a)/(2*b*c);
		double arcA = Math.acos(cosA);
		double angleA = 180 * arcA / Math.PI;
		return angleA;
	}
	
	/**
	 * Straight-line distance between pointer 0 and pointer 1, so the event must hold at least two
	 * pointers.
	 */
	public float getDistance(MotionEvent event) {
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	public float getDistanceFrom2Point(PointF p, PointF p2) {
		float dx = p2.x - p.x;
		float dy = p2.y - p.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
    /**
     * atan2 takes x first here, so each angle is measured from the y axis; the result is the first
     * angle minus the second in degrees. From (0,1) to (1,0) it gives 0 - 90 = -90.
     */
    private double deltaAngle(float centerX, float centerY, float fromX, float fromY, float toX, float toY) {
		float a = (fromX - centerX);
		float b = (fromY - centerY);
		float c = (toX - centerX);
		float d = (toY - centerY);
		double atanA = Math.atan2(a, b);
		double atanB = Math.atan2(c, d);
		return (atanA - atanB) * 180.0 / Math.PI;
	}
	
    /**
     * Hides the label, last image, info and ad layouts in landscape and restores them in portrait.
     */
    private void toggleViews(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ocam_label_ll.setVisibility(View.GONE);
			ocam_last_layout_ll.setVisibility(View.GONE);
			ocam_info_ll.setVisibility(View.GONE);
			ocam_layout_ad_ll.setVisibility(View.GONE);
			
		} else {
			ocam_label_ll.setVisibility(View.VISIBLE);
			ocam_last_layout_ll.setVisibility(View.VISIBLE);
			ocam_info_ll.setVisibility(View.VISIBLE);
			ocam_layout_ad_ll.setVisibility(View.VISIBLE);
		}
	}
   
	/**
	 * Highlights the tabs for the current mode and opens the date picker with request code 16,
	 * which onActivityResult handles.
	 */
	private void startPickReplayActivity() {
		showLiveAndReplayButton();
		Intent intent = new Intent(mainActivity, PickReplayDateActivity.class);
		mainActivity.startActivityForResult(intent, 16);
	}
	/**
	 * With disappear set, a worker waits four seconds before its UI-thread hide runs, and
	 * disappear_flag stays false until then.
	 */
	private void showBottomView(boolean isShow, boolean disappear, final Configuration newConfig) {
		if( disappear){
			new Thread(new Runnable() {
				@Override
				public void run() {
					disappear_flag = false;
					try {
						// After four seconds the bottom bar is hidden on the UI thread, except in
						// landscape while recording or talking. disappear_flag then lets the next
						// touch toggle it.
						Thread.sleep(4000);//sleep控制时间间隔
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(newConfig == null){
									bottomView.setVisibility(View.GONE);
								}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
									bottomView.setVisibility(View.GONE);
								}else if(camState == STATE_RECORDING || camState == STATE_TALKING){
									
								}else{
									bottomView.setVisibility(View.GONE);
								}
								disappear_flag  = true;
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			bottomView.setVisibility(View.GONE);
		}
		if (isShow) {
			bottomView.setVisibility(View.GONE);
		} else {
			bottomView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * In landscape a touch toggles the bottom bar, hiding it when visible and otherwise showing it
	 * with the delayed hide. Portrait only hides it.
	 */
	private void showBottomView() {
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (bottomView.getVisibility() == View.VISIBLE) {
				showBottomView(false,false , newConfig);
			} else {
				showBottomView(true, true , newConfig);
			}
		} else {
			showBottomView(false,false , newConfig);
		}
	}

	/**
	 * The quality selector appears only for firmware version 7 or newer; older cameras always keep
	 * it hidden.
	 */
	private void showQualitySelectView(boolean isShow){
		if(NVBusinessUtil.getCameraRomVerNum(cameraNode.currentFirmware)>=7){
			if(isShow){
				sp_quality.setVisibility(View.VISIBLE);
			}else{
				sp_quality.setVisibility(View.GONE);
			}
		}else{
			sp_quality.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the quality spinner from the quality string array. The chosen index is passed
	 * directly as the player's media quality level, and the selected text gets a shadow to stay
	 * readable over video.
	 */
	private Spinner initQualitySelectView() {
        Spinner spinner = new Spinner(this);
        ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                        .getStringArray(com.melsatra.netviewalibs.R.array.quality_str_array));
        sp_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(sp_adapter);
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            	((TextView)parent.getChildAt(0)).setShadowLayer(1f, 1f, 1f ,R.color.black);
                cameraPlayer.setMediaQualityLevel(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }
	
	/**
	 * Creates the settings popup on first use and reuses it afterward.
	 */
	private void showSelectMeum(View v) {
		if (selectPopupMeum != null) {
			selectPopupMeum.show(v);
		} else {
			selectPopupMeum = new SelectPopupMeum(this);
			selectPopupMeum.setItemClickListener(l);
			selectPopupMeum.show(v);
		}
	}
	
	/**
	 * Settings, share and events need a non-blank server address. Settings opens with request code
	 * 1 and releases the stream.
	 */
	SelectPopupMeum.onMeumItemClickListener l = new SelectPopupMeum.onMeumItemClickListener() {

		@Override
		public void onSettingClick() {
			if(cameraNode.serverAddr == null || cameraNode.serverAddr.trim().equals("")) {
				NVBusinessUtilA.getErrorAlertDialogWithMessage(
					getString(com.melsatra.netviewalibs.R.string.err_local_camera_settings), OwnCameraActivity.this).show();
				return;
			}
			Intent intent = new Intent(mainActivity, MycamSettingNewActivity.class);
			mainActivity.startActivityForResult(intent, 1);
			releaseVideo();
		}

		@Override
		public void onShareClick() {
			if(cameraNode.serverAddr == null || cameraNode.serverAddr.trim().equals("")) {
				NVBusinessUtilA.getErrorAlertDialogWithMessage(
						getString(com.melsatra.netviewalibs.R.string.setting_storage_unavailable), OwnCameraActivity.this).show();
				return;
			}
			isChange = false;
			Intent intent = new Intent(mainActivity, RevokeActivity.class);
			mainActivity.startActivity(intent);
		}
		
		@Override
		public void onEventClick() {
			if(cameraNode.serverAddr == null || cameraNode.serverAddr.trim().equals("")) {
				NVBusinessUtilA.getErrorAlertDialogWithMessage(
						getString(com.melsatra.netviewalibs.R.string.setting_storage_unavailable), OwnCameraActivity.this).show();
				return;
			}
			isChange = false;
			Intent intent = new Intent(mainActivity, MoveListActivity.class);
			mainActivity.startActivity(intent);
		}

		@Override
		public void onDismiss() {
			settingView.setChecked(false);
		}
		
	};
	
	/**
	 * Writes one pan/tilt step. The shared plugin info is reused when present, or a new one is
	 * made. Callers check cameraPlayer first, because the controller comes from it.
	 */
	private void cameraDegreeControlWrite(NVCameraPluginInfo info, boolean left, int leftDegree, boolean up, int upDegree) {
		if(info == null) {
			info = new NVCameraPluginInfo();
		}
		NVCameraPluginParamPTZ p = new NVCameraPluginParamPTZ();
		info.type = NVCameraPluginInfo.NVCameraPluginType.PTZ;
		p.left = left;
		p.leftDegree = leftDegree;
		p.up = up;
		p.upDegree = upDegree;
		info.param = p;
		NVCameraControllerInterf controller = cameraPlayer.getCameraController();
		controller.writePluginInfo(info);
	}
	
	
	/**
	 * Backs the zoom, brightness, volume and pan panels built by CameraControllView.
	 */
	CameraControllView.cameraControllListener controllListener = new CameraControllView.cameraControllListener() {
		@Override
		public void volumeInBtnPress(SeekBar view) {
			// Volume buttons only move the seek bar; the seek bar's change callback then sets the
			// stream volume.
			view.setProgress(view.getProgress()-1);
		}
		@Override
		public void volumeOutBtnPress(SeekBar view) {
			view.setProgress(view.getProgress()+1);
		}
		@Override
		public void zoomInBtnPress(SeekBar view) {
			if(camState == STATE_PLAYING)
			{
				if(HONEYCOMB_PLUS){
					scaleRate+=1.0f;
					scaleRate = scaleRate>8.0f ? 8.0f : scaleRate ;
					// Each press adds one step of scale up to 8, and the seek bar follows it;
					// scale 4 shows progress 300.
					view.setProgress((int) (MAX_ZOOM_PROGRESS*(scaleRate-1)/7));
					zoomInPlus();
				}
				else{
					zoomIn();
					// The legacy path moves one level, and the bar shows (level-1)*175, so level 3
					// shows 350.
					view.setProgress((animRate-1)*MAX_ZOOM_PROGRESS/4);
				}
			}
		}

		@Override
		public void zoomOutBtnPress(SeekBar view) {
			if (camState == STATE_PLAYING) {
				if (HONEYCOMB_PLUS){
					float saveX = scaleRate;
					scaleRate -= 1.0f;
					// Each press removes one step down to 1, passing the old scale so the
					// translation shrinks with it.
					scaleRate = scaleRate < 1.0f ? 1.0f : scaleRate;
					view.setProgress((int) (MAX_ZOOM_PROGRESS * (scaleRate - 1) / 7));
					zoomOutPlus(saveX);
				} else {
					zoomOut();
					view.setProgress((animRate - 1) * MAX_ZOOM_PROGRESS / 4);
				}
			}
				
		}
		
		@Override
		public void OnZoomSeekBarChange(SeekBar seekBar, int progress) {
			if (HONEYCOMB_PLUS && camState == STATE_PLAYING) {
				float saveX = scaleRate;
				// Progress maps back to scale as (p+100)/100, so 250 gives 3.5.
				scaleRate = (progress + 100.0f) / 100.0f;
				if (saveX > scaleRate) {
					zoomOutPlus(saveX);
				} else {
					zoomInPlus();
				}
			}
		}

		@Override
		public void OnZoomSeekBarStopTrackingTouch(SeekBar seekBar) {
			if(!HONEYCOMB_PLUS && camState == STATE_PLAYING)
			{
				int progress = seekBar.getProgress();
				// Each 175 steps is one level, so progress 400 gives level 3. animRate is set one
				// level away so the single zoomOut or zoomIn call lands on that level. From 5
				// toward 2, it becomes 3 and zoomOut animates 3 to 2.
				int scaleTo = (progress / (MAX_ZOOM_PROGRESS / 4)) + 1;
				Log.e(TAG,"scaleTo: " + scaleTo + " progress: " + progress);
				if(animRate>scaleTo){
					animRate=scaleTo+1;
					zoomOut();
				}
				else if(animRate<scaleTo){
					animRate=scaleTo-1;
					zoomIn();
				}
			}
		}

		@Override
		public void OnBrightSeekBarChange(SeekBar seekBar, int progress) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Window brightness runs from 35/255 at progress 0 to 1.0 at progress 220, so the
			// screen never goes fully dark.
			lp.screenBrightness=(progress+35)/255f;
			getWindow().setAttributes(lp);
		}

		@Override
		public void OnBrightSeekBarStopTrackingTouch(SeekBar seekBar) {					
			// Switches the system brightness mode to manual when the user lets go of the bar.
			Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
		@Override
		public void OnVolumeSeekBarChange(SeekBar seekBar, int progress) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Progress is used directly as the music stream volume index, with no flags, so no
			// system volume UI appears.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
		@Override
		public void OnVolumeSeekBarStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onPanLeftPress() {
			// Each button moves one 15 degree step on one axis; right and down reuse left and up
			// with the direction flag false.
			if(cameraPlayer != null) {
				cameraDegreeControlWrite(
						currPluginInfo, true, 15, false, 0);
			}
		}

		@Override
		public void onPanUpPress() {
			if(cameraPlayer!= null) {
				cameraDegreeControlWrite(currPluginInfo, false, 0, true, 15);
			}
		}

		@Override
		public void onPanRightPress() {
			if(cameraPlayer !=null) {
				cameraDegreeControlWrite(currPluginInfo, false, 15, false, 0);
			}
		}

		@Override
		public void onPanDownPress() {
			if(cameraPlayer != null) {
				cameraDegreeControlWrite(currPluginInfo, false, 0, false, 15);
			}
		}
		
	};

	/**
	 * Nothing is released here; the stream and binding are handled in onStop.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
