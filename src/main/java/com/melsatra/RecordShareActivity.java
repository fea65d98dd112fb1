/*
 * Plays a recorded video whose file path arrives in the "videoPath" extra and offers ways to pass
 * the file on. onCreate closes the screen when no path is given; otherwise it wires a VideoView to
 * a MediaController, builds the navigation bar and share buttons in buildMainView, and starts
 * playback. The navbar button, the YouTube button and the email button each send a file Uri of the
 * same path through their own intent. The save button copies the file's bytes into the external
 * MediaStore video collection.
 */
package com.melsatra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.dorel.safety1.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordShareActivity extends Activity {
	public static final String TAG = "RecordShare";
	private VideoView recordVideo;

	private SharedPreferences mPrefs;

	/**
	 * Required: onCreate finishes when it is null, and every share and save handler builds a File
	 * from it.
	 */
	private String videoFilepath;
	
	private String videoName;
	private MediaController mc;
	private RecordShareActivity mainActivity = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window the activity creates.
		setTheme(android.R.style.Theme_Holo);
		super.onCreate(savedInstanceState);
		mainActivity = this;

		// Window features must be requested before setContentView; Android throws if this is done
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPrefs = getPreferences(MODE_PRIVATE);
		mPrefs.getString("fb_access_token", null);
		mPrefs.getLong("fb_access_expires", 0);


		setContentView(R.layout.record_main_layout);

		this.videoFilepath = getIntent().getStringExtra("videoPath");
		this.videoName = getIntent().getStringExtra("videoName");
		// The return is needed because finish() does not stop onCreate; without it, the video and
		// views would be set up with a null path.
		if( this.videoFilepath == null ){
			this.finish();
			return;
		}
		this.recordVideo = (VideoView) this.findViewById(R.id.record_video_id);
		// The false argument leaves out the fast-forward and rewind buttons.
		mc = new MediaController(this, false);
		recordVideo.setVideoPath(this.videoFilepath);
		recordVideo.setMediaController(mc);
		mc.setMediaPlayer(recordVideo);
		// The controller is anchored to the video view so its bar is positioned over the player.
		mc.setAnchorView(recordVideo);

		this.buildMainView();

		recordVideo.start();
	}

	public void buildMainView() {
		TextView backView = (TextView)this.findViewById(R.id.navbar_back_button_tv);
		backView.setVisibility(View.VISIBLE);

		TextView nextView = (TextView)this.findViewById(R.id.navbar_next_button_tv);
		nextView.setText(com.melsatra.netviewalibs.R.string.capture_main_shareto_str);
		nextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				// Any app that accepts ACTION_SEND for video/mp4 is offered in the chooser, and
				// the file is passed as a file Uri.
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(new File(videoFilepath)));
				shareIntent.setType("video/mp4");
				startActivity(Intent.createChooser(shareIntent, getResources().getText(com.melsatra.netviewalibs.R.string.capture_main_share_chooser_str) ));
			}
		});

		backView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mainActivity.finish();
			}
		});

		ImageView youtubeView = (ImageView)findViewById(R.id.record_opt_youtube_id);
		youtubeView.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(R.drawable.shareicon_06_active, mainActivity));
		youtubeView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d(TAG,"youtube clicked..");

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setComponent(new ComponentName("com.google.android.youtube", "com.google.android.youtube.UploadIntentHandlingActivity"));
				intent.setType("video/*");
				// This option targets one fixed component. ActivityNotFoundException is thrown when
				// that app or activity is not installed.
				intent.putExtra(Intent.EXTRA_STREAM , Uri.fromFile(new File(videoFilepath)));

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// error message
					Toast.makeText(getApplicationContext(), "no activity found..", Toast.LENGTH_SHORT).show();
				}
			}
		});   

		ImageView emailView = (ImageView)findViewById(R.id.record_opt_mail_id);
		emailView.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(R.drawable.shareicon_03_active, mainActivity));
		emailView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mainActivity.getResources().getString(R.string.email_video_subject));
				// The body begins with two line breaks before the tail text, so the tail appears
				// below an empty area at the top of the message.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n"+mainActivity.getResources().getString(R.string.email_video_texttail));
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(videoFilepath)));
				mainActivity.startActivity(Intent.createChooser(emailIntent, mainActivity.getResources().getString(com.melsatra.netviewalibs.R.string.email_chooser_str)));
			}
		});   

		ImageView saveView = (ImageView)findViewById(R.id.record_opt_save_id);
		saveView.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(R.drawable.shareicon_05_active, mainActivity));
		saveView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean succ = false;
				try {
					// Creates a new row in the shared video collection; the file's bytes are then
					// written into the Uri it returns.
					ContentValues values=new ContentValues(4);
					values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
					values.put(MediaStore.Video.Media.TITLE, "MyNetVue");
					values.put(MediaStore.Video.Media.DESCRIPTION, "cool!");
					// DATE_ADDED is stored in seconds, so the milliseconds are divided by 1000;
					// for example, 5000 ms gives 5.
					values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis()/1000);
					// If the insert returns null, openOutputStream throws inside the resource
					// header; the inner catch handles it, so succ stays false.
					Uri uri=getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
					System.out.println(uri);
					File f = new File(videoFilepath);
					// try-with-resources closes both streams on every path, including a failed
					// copy.
					try (InputStream is = new FileInputStream(f);
							OutputStream os = getContentResolver().openOutputStream(uri)) {
						// Copies in 4096-byte chunks until read returns -1; a 10000-byte file is
						// written as 4096, 4096 and 1808 bytes.
						byte[] buffer = new byte[4096];
						int len;
						while ((len = is.read(buffer)) != -1) {
							System.out.println(len);
							os.write(buffer, 0, len);
						}
						os.flush();
						// succ becomes true only after every chunk has been written and flushed.
						succ = true;
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The scan broadcast is sent whether or not the copy succeeded.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

				// The result is reported only by toast; a failure leaves no other trace except the
				// printed stack trace.
				if(succ){
					Toast.makeText(mainActivity, R.string.succ_str, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mainActivity, com.melsatra.netviewalibs.R.string.failed_str, Toast.LENGTH_SHORT).show();
				}
			}
		});  

		ImageView facebookView = (ImageView)findViewById(R.id.record_opt_facebook_id);
		facebookView.setImageDrawable(NVBusinessUtilA.getImageStateListDrawable(R.drawable.shareicon_02_active, mainActivity));
		facebookView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}
		});


	}



	@Override
	public void onResume(){
		super.onResume();
	}





}
