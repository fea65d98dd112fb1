package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.media.player.CameraPlayer;
import com.melsatra.android.service.BackService;
import com.melsatra.android.service.BackServiceControlInterf;
import com.melsatra.clientj.camera.control.impl.NVCameraLanFinder;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.debug.DebugCameraMainActivity;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;
import com.melsatra.widget.VideoPlayView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.camera.CameraStandIn;
import standin.cloud.CloudService;

/** The camera screen's jobs, opened as the main list does, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {

    private static final String SERIAL = "NV0001CAM";
    private Application app;
    private CameraStandIn camera;
    /**
     * Rebuilt in every start; tests change its online, key, serverAddr and sdcard fields before
     * open, and the screen takes it as the profile's current node.
     */
    private NVDeviceNode node;
    /**
     * Control binder of the BackService created in start; stop uses it to close any player a test
     * left running.
     */
    private BackServiceControlInterf service;
    private OwnCameraActivity screen;
    /**
     * Kept so tests can drive the lifecycle (pause, stop, start, resume) of the screen opened
     * last.
     */
    private ActivityController<OwnCameraActivity> controller;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CameraStandIn.Options options = new CameraStandIn.Options();
        options.serialNumber = SERIAL;
        camera = CameraStandIn.start(options);
        node = new NVDeviceNode();
        node.serialNumber = SERIAL;
        node.deviceName = "Nursery";
        node.key = options.key;
        node.address = "127.0.0.1:" + camera.cameraPort();
        node.serverAddr = "127.0.0.1:" + camera.appPort();
        node.online = true;
        node.currentFirmware = "3.1.7";
        // A stored credential for user 1, "tester"; the live view test later expects this name as
        // the owner text.
        NVRestFactory.getKeyManager().storeUserCredential(new NVUserCredential(1L, "tester", "hash", "t@example.com"));
        // Marks external storage as mounted, so recordings can be written under the external
        // storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The service is created directly rather than through bindService; onBind(null) gives the
        // control interface the test keeps.
        BackService backService = Robolectric.setupService(BackService.class);
        service = (BackServiceControlInterf) backService.onBind(null);
        // Registers a binder of this same service for the app's bindService on BackService's
        // component, so the screen binds to the instance whose player the test inspects. The
        // encoder added below gets 3 << 20 = 3,145,728 bytes for its input and output buffers.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class), backService.onBind(null));
        // A pass-through H.264 encoder: the platform's encoders are not there under Robolectric.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(3 << 20, 3 << 20, (in, out) -> out.put(in)));
    }

    @After
    public void stop() {
        // A test may end before any player exists, so close is called only when there is one;
        // closing here keeps its work from running into the next test.
        if (service.getCurrentCameraPlayer() != null) {
            service.getCurrentCameraPlayer().close();
        }
        camera.stop();
    }

    /** Opens the screen as MyCamFragment does: the current node, the flags, no extras. */
    private OwnCameraActivity open() throws Exception {
        // The screen takes its camera from ProfileManager, so the node must be set before the
        // activity is built.
        ProfileManager.getInstance().setCurrentDeviceNode(node);
        // These flags are static, so they stay set across tests in the same process; each open
        // sets both to true.
        OwnCameraActivity.THEnabled = true;
        OwnCameraActivity.VoIPEnabled = true;
        // setup runs create, start, resume and the first layout; idle then runs whatever the
        // screen posted while starting.
        controller = Robolectric.buildActivity(OwnCameraActivity.class).setup();
        screen = controller.get();
        idle();
        return screen;
    }

    private void play() throws Exception {
        // click idles after the press, so the play button's handler has run before the wait
        // starts.
        click(R.id.ocam_play_id);
        // Play counts as reached once capture is enabled and a pixel 20 px down the centre column
        // of the video's drawing cache is not black; a view 320 px wide is tested at (160, 20).
        // frame() is called again for each part because it stays null until the view has a width.
        await(() -> view(R.id.ocam_capture_id).isEnabled() && frame() != null && frame().getPixel(frame().getWidth() / 2, 20) != Color.BLACK);
    }

    @Test
    public void liveViewShowsTheCameraAndRefusesAnOfflineOne() throws Exception {
        // Offline first, so pressing play must only show the not-online dialog; the node is then
        // set online before playing.
        node.online = false;
        open();
        click(R.id.ocam_play_id);
        assertEquals(app.getString(R.string.error_notonline_str), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        node.online = true;
        play();
        assertEquals("Nursery", text(R.id.ocam_dname_id));
        assertEquals("tester", text(R.id.ocam_oname_id));
        assertEquals("3.1.7", text(R.id.ocam_cinfo_id));
        await(() -> view(R.id.ocam_signal_id).getVisibility() == View.VISIBLE);
        await(() -> text(R.id.ocam_temperature_tv).startsWith(app.getString(R.string.ocam_temperature_label_pre_str)));
        // child searches from the last child of the video's border down, so the visible TextView
        // nearest the top of that stack is the one read.
        await(() -> ((TextView) child(TextView.class, View.VISIBLE)).getText().length() > 0); // the data counter
        // Leaving the screen writes SERIAL.png and SERIAL_ori.png into the files dir; the wait
        // needs the first to exist and the second to be non-empty, so a file that is still empty
        // is never decoded.
        screen.findViewById(R.id.ocam_back_id).performClick();
        File picture = new File(app.getFilesDir(), SERIAL + "_ori.png");
        await(() -> new File(app.getFilesDir(), SERIAL + ".png").exists() && picture.length() > 0);
        byte[] png = Files.readAllBytes(picture.toPath());
        // The _ori picture decodes at 320 px wide.
        assertEquals(320, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void snapshotIsSharedMailedAndSaved() throws Exception {
        open();
        play();
        // The capture button is pressed with tap, the touch pair the screen's gesture detector
        // reads, not with performClick.
        tap(view(R.id.ocam_capture_id));
        // awaitStarted skips other started activities until CaptureShareActivity's intent appears;
        // its imagepath extra must name a non-empty file.
        Intent shown = awaitStarted(CaptureShareActivity.class);
        assertTrue(new File(shown.getStringExtra("imagepath")).length() > 0);
        // The share screen is built from that same intent, so it reads the same imagepath and
        // imagename extras.
        Activity share = Robolectric.buildActivity(CaptureShareActivity.class, shown).setup().get();
        checkShareMailSave(share, R.id.capture_opt_mail_id, R.id.capture_opt_save_id, "image/jpeg");
        assertEquals(app.getString(R.string.succ_str), ShadowToast.getTextOfLatestToast());
        // The MediaStore insert made by save must be the last one, into the images table, and its
        // values must contain the image name.
        assertTrue(lastInsert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).toString().contains(shown.getStringExtra("imagename")));
    }

    @Test
    public void recordingIsPlayedSharedMailedAndSaved() throws Exception {
        open();
        play();
        // The first tap starts recording; the button's animation marks it as running.
        tap(view(R.id.ocam_record_id));
        await(() -> view(R.id.ocam_record_id).getAnimation() != null);
        long started = System.currentTimeMillis();
        // While recording, the app writes .264 files into the hidden .mynetvue folder on external
        // storage.
        File dir = new File(Environment.getExternalStorageDirectory(), ".mynetvue");
        // Waits for more than 1200 ms of real time and for a non-empty .264 file, so the recording
        // has content before it is stopped.
        await(() -> System.currentTimeMillis() - started > 1200 && dir.listFiles((d, name) -> name.endsWith(".264") && new File(d, name).length() > 0).length > 0);
        Thread.sleep(1100); // taps under a second apart are ignored
        tap(view(R.id.ocam_record_id));
        // The stop produces an .mp4 whose path arrives in the videoPath extra of the
        // RecordShareActivity intent.
        Intent shown = awaitStarted(RecordShareActivity.class);
        File video = new File(shown.getStringExtra("videoPath"));
        assertTrue(video.getName().endsWith(".mp4") && video.length() > 0);
        Activity player = Robolectric.buildActivity(RecordShareActivity.class, shown).setup().get();
        VideoView videoView = (VideoView) player.findViewById(R.id.record_video_id);
        // The player screen passes that same path to its VideoView.
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        checkShareMailSave(player, R.id.record_opt_mail_id, R.id.record_opt_save_id, "video/mp4");
        assertEquals(app.getString(R.string.succ_str), ShadowToast.getTextOfLatestToast());
        // Saving inserts into the video table with the title MyNetVue.
        assertEquals("MyNetVue", lastInsert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).getAsString(MediaStore.Video.Media.TITLE));
        // The YouTube option starts an activity whose EXTRA_STREAM is the file URI of the video.
        player.findViewById(R.id.record_opt_youtube_id).performClick();
        assertEquals(Uri.fromFile(video), shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(video.delete()); // nothing left to copy
        // With the file deleted, save ends in the failed toast.
        player.findViewById(R.id.record_opt_save_id).performClick();
        assertEquals(app.getString(R.string.failed_str), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void talkBackSendsTheMicrophoneAndShowsTalking() throws Exception {
        open();
        play();
        tap(view(R.id.ocam_talk_id));
        await(() -> camera.talkBytes() > 0 && view(R.id.ocam_talk_id).getAnimation() != null);
        // Uses the same one-second spacing as recording, since taps under a second apart are
        // ignored.
        Thread.sleep(1100);
        tap(view(R.id.ocam_talk_id));
        // Stopping talk-back clears the animation and enables recording again.
        await(() -> view(R.id.ocam_talk_id).getAnimation() == null && view(R.id.ocam_record_id).isEnabled());
    }

    @Test
    public void panTiltByArrowsAndSwipeAndNightLightReachTheCamera() throws Exception {
        open();
        play();
        tap(view(R.id.ocam_pan_id));
        screen.findViewById(R.id.pantilt_left_iv).performClick();
        await(() -> camera.pan() == 15);
        screen.findViewById(R.id.pantilt_up_iv).performClick();
        await(() -> camera.tilt() == 15);
        View player = view(R.id.ocam_player_id);
        long t = SystemClock.uptimeMillis();
        // A 200 px swipe across the video, from x 250 to x 50 over 100 ms, counts as one more pan
        // step in the left arrow's direction, so pan goes from 15 to 30.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        await(() -> camera.pan() == 30);
        // The night light box starts unchecked.
        CheckBox light = (CheckBox) view(R.id.light_tv);
        assertFalse(light.isChecked());
        light.performClick();
        // This loop sleeps without idling the looper, so the camera's reply to the light press
        // stays queued on the main looper for now.
        long deadline = System.currentTimeMillis() + 10000;
        while (!camera.isLightOn()) { // the main looper stays paused, so the answer waits in it
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        // The box is unchecked by hand, then await idles the looper and the queued reply runs; the
        // box ends up checked, which shows it follows the camera rather than the last change.
        light.setChecked(false);
        await(() -> light.isChecked()); // the camera's answer
    }

    @Test
    public void zoomBrightnessVolumePanelsAndQuality() throws Exception {
        open();
        play();
        // The right triangle is pressed first; after that each panel's button is tapped and its
        // bar set.
        view(R.id.triangle_right_id).performClick();
        tap(view(R.id.ocam_zoom_id));
        screen.findViewById(R.id.zoomin_iv).performClick();
        // Zoom-in gives a scale of 2 on the visible VideoPlayView, and setting the zoom bar to 700
        // gives 8; the scale is read from the view over the video.
        assertEquals(2f, child(VideoPlayView.class, View.VISIBLE).getScaleX(), 0.01);
        ((SeekBar) screen.findViewById(R.id.zoom_seebar)).setProgress(700);
        assertEquals(8f, child(VideoPlayView.class, View.VISIBLE).getScaleX(), 0.01);
        tap(view(R.id.ocam_brightness_id));
        ((SeekBar) screen.findViewById(R.id.brightness_seebar)).setProgress(100);
        // The brightness bar at 100 sets the window's screenBrightness to 135/255, about 0.529.
        assertEquals(135 / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001);
        tap(view(R.id.volume_tv));
        ((SeekBar) screen.findViewById(R.id.volume_seebar)).setProgress(3);
        // The volume bar sets the music stream directly: 3 on the bar gives volume 3.
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        // The quality choice is the visible Spinner over the video; item 2 makes the camera's
        // first channel 960 px wide, which is read back through the service's player controller.
        Spinner quality = (Spinner) child(Spinner.class, View.VISIBLE);
        quality.setSelection(2);
        await(() -> service.getCurrentCameraPlayer().getCameraController().getCurrentChannelInfos().get(0).width == 960);
    }

    @Test
    public void keepsPlayingInTheBackgroundAndIsReusedOnReturn() throws Exception {
        open();
        play();
        CameraPlayer player = service.getCurrentCameraPlayer();
        // Pausing and stopping the screen leaves the player active with VoIP on and one
        // notification posted.
        controller.pause().stop();
        assertTrue(player.isActive() && player.isVoIPOn());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Back in the foreground, the screen takes up the same player from the service, turns VoIP
        // off and removes the notification.
        controller.start().resume();
        await(() -> view(R.id.ocam_capture_id).isEnabled() && !player.isVoIPOn());
        assertSame(player, service.getCurrentCameraPlayer());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void aLanCameraIsAddedToTheAccountWhenPlayed() throws Exception {
        CloudService cloud = CloudService.start(Uri.parse(app.getString(R.string.rest_base_url)).getPort());
        try {
            // Loads one device with this serial into the cloud.
            cloud.loadDevices(new JSONArray().put(new JSONObject().put("serialNumber", SERIAL)));
            // Creates lanuser and then a token for it, so the later getDevices call is made as
            // lanuser.
            NVRestFactory.getRestClient().createUser(new NVRestAPICreateUserRequest("lanuser", NVBusinessUtilA.getMD5("secret1"), "lan@example.com", "phone", "en"));
            NVRestFactory.getRestClient().createUserToken(new NVRestAPICreateUserTokenRequest("lanuser", NVBusinessUtilA.getMD5("secret1"), "phone", "en"));
            node.serverAddr = null; // as the LAN search finds it
            open();
            play();
            // values()[0] is the first call type and null is the version; the request is built
            // once and sent again on each poll, and any exception counts as not yet added.
            NVRestAPIGetDevicesRequest mine = new NVRestAPIGetDevicesRequest(NVRestAPIGetDevicesRequest.NVGetDevicesCallType.values()[0], null);
            await(() -> {
                try {
                    return NVRestFactory.getRestClient().getDevices(mine).devices.size() == 1;
                } catch (Exception e) {
                    return false;
                }
            });
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void debugScreenListsTheLanCameraAndThePhoneCameraScreenPlaysIt() throws Exception {
        System.setProperty(NVCameraLanFinder.TARGET_PROPERTY, "127.0.0.1:" + camera.discoveryPort());
        try {
            Activity debug = Robolectric.setupActivity(DebugCameraMainActivity.class);
            ListView list = (ListView) debug.findViewById(R.id.debugcam_list_lv);
            await(() -> list.getAdapter().getCount() == 1);
            // Clicking the entry starts PhoneCamLiveActivity, which is then built from the started
            // intent.
            shadowOf(list).performItemClick(0);
            Activity live = Robolectric.buildActivity(PhoneCamLiveActivity.class, awaitStarted(PhoneCamLiveActivity.class)).setup().get();
            ViewGroup video = (ViewGroup) live.findViewById(R.id.phonecam_video_fl);
            TextView state = (TextView) live.findViewById(R.id.phonecam_state_tv);
            // Playing shows as an empty state text together with a first child of the video frame
            // that has been laid out with a height.
            await(() -> state.getText().length() == 0 && video.getChildAt(0).getHeight() > 0);
            // The click also made this camera the profile's current node.
            assertEquals(SERIAL, ProfileManager.getInstance().getCurrentDeviceNode().serialNumber);
            live.finish();
        } finally {
            System.clearProperty(NVCameraLanFinder.TARGET_PROPERTY);
        }
    }

    @Test
    public void playerMessagesForConnectReplayErrorAndStop() throws Exception {
        // messages and values are parallel lists: index i holds the what and obj of the i-th
        // message the handler got, in order.
        List<Integer> messages = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        // The handler runs on the main looper, so messages arrive only while await idles it.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
                values.add(msg.obj);
            }
        };
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A CameraPlayer driven without the screen: it is bound to a new 320×240 VideoPlayView and
        // the recording handler, then initialised with the node and the key manager.
        CameraPlayer player = new CameraPlayer();
        player.bind(new VideoPlayView(activity, 320, 240, 73, "a.png", "b.png"), handler);
        // init gets 1 and 0L here; the replay run below passes 2 and a recorded time.
        player.init(node, NVRestFactory.getKeyManager(), 1, 0L);
        player.getPlayerController().play();
        // Live play: the first two messages are 3 then 23, and 6 follows; stop then brings 10.
        await(() -> messages.contains(6));
        assertEquals(List.of(3, 23), messages.subList(0, 2));
        player.getPlayerController().stop();
        await(() -> messages.contains(10));

        messages.clear();
        values.clear();
        // A recorded time of 1,000,000,000,000 ms, which is 1,000,000,000 s.
        long recorded = 1000000000000L;
        player = new CameraPlayer();
        player.bind(new VideoPlayView(activity, 320, 240, 73, "a.png", "b.png"), handler);
        player.init(node, NVRestFactory.getKeyManager(), 2, recorded);
        player.getPlayerController().play();
        await(() -> messages.contains(24));
        // The first 25 carries the time in seconds (1,000,000,000,000 / 1000 = 1,000,000,000), and
        // the message after it is another 25 with no value; 24 carries the 2 passed to init.
        int time = messages.indexOf(25);
        assertEquals(recorded / 1000, values.get(time)); // the recording's time, then the clock starts
        assertEquals(25, (int) messages.get(time + 1));
        assertNull(values.get(time + 1));
        assertEquals(2, values.get(messages.indexOf(24)));
        player.close();

        // Clicking the last child of the picker's layout root ends it with result code 1 and a
        // Serializable stime extra.
        Activity picker = Robolectric.setupActivity(PickReplayDateActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertEquals(1, shadowOf(picker).getResultCode());
        assertNotNull(shadowOf(picker).getResultIntent().getSerializableExtra("stime"));

        messages.clear();
        values.clear();
        node.key = "wrong";
        player = new CameraPlayer();
        player.bind(new VideoPlayView(activity, 320, 240, 73, "a.png", "b.png"), handler);
        player.init(node, NVRestFactory.getKeyManager(), 1, 0L);
        player.getPlayerController().play();
        await(() -> messages.contains(4));
        assertEquals(3, (int) messages.get(0));
        assertFalse(messages.contains(6));
        player.close();
    }

    @Test
    public void replayPlaysFromThePickedDateOnReturnFromThePicker() throws Exception {
        // The node reports an SD card before the screen opens.
        node.sdcard = true;
        open();
        play();
        view(R.id.ocam_replay_button_id).performClick(); // its row is hidden (configForSafety1st)
        // Replay starts the date picker; its intent is kept so the result can be passed back with
        // it.
        Intent pick = awaitStarted(PickReplayDateActivity.class);
        Activity picker = Robolectric.buildActivity(PickReplayDateActivity.class, pick).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
        // The result is delivered while the screen is stopped, as on a return from another
        // activity: pause and stop, then receiveResult, then start and resume.
        controller.pause().stop();
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.start().resume(); // reads the last picture file
        String end = app.getString(R.string.notice_reply_to_end); // the 3 s recording played to its end
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && end.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    private void checkShareMailSave(Activity share, int mail, int save, String type) {
        // The next button opens a chooser whose EXTRA_INTENT is an ACTION_SEND of the given type
        // with a stream.
        share.findViewById(R.id.navbar_next_button_tv).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The mail option starts another chooser; its inner intent has a subject and a stream.
        share.findViewById(mail).performClick();
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The caller checks what save did, through the toast and the MediaStore insert.
        share.findViewById(save).performClick();
    }

    private ContentValues lastInsert(Uri table) {
        // Throws when there are no inserts (index -1); the table of the last insert must match
        // before its values are returned.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
        assertEquals(table, last.getUri());
        return last.getContentValues();
    }

    /**
     * Null until the view over the video exists and has been laid out; after that, the drawing
     * cache of the visible VideoPlayView.
     */
    private Bitmap frame() {
        View view = child(VideoPlayView.class, View.VISIBLE);
        return view == null || view.getWidth() == 0 ? null : view.getDrawingCache();
    }

    /** A view of that type over the video (added without ids). */
    private View child(Class<?> type, int visibility) {
        // The views over the video sit without ids in the first child of the player container, so
        // they are found by type.
        ViewGroup player = (ViewGroup) view(R.id.ocam_player_id);
        ViewGroup border = player.getChildCount() == 0 ? null : (ViewGroup) player.getChildAt(0);
        // Walks from the last child to the first, so when several children match, the one added
        // last wins.
        for (int i = border == null ? 0 : border.getChildCount() - 1; i >= 0; i--) {
            View child = border.getChildAt(i);
            if (type.isInstance(child) && child.getVisibility() == visibility) {
                return child;
            }
        }
        return null;
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Idles after the click, so work the click posted has run before the test looks.
     */
    private void click(int id) throws Exception {
        view(id).performClick();
        idle();
    }

    /** A finger tap, as the screen's gesture detector reads it. */
    private void tap(View view) throws Exception {
        // Both events share the down time t, and the up comes 50 ms later at the same point, so
        // there is no movement.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private Intent awaitStarted(Class<?> type) throws Exception {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so started activities of other
        // types are dropped while waiting.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        return started[0];
    }

    private static void idle() {
        // idle runs only the work that is due at the looper's current time; it does not move the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    private static void await(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(20);
        }
    }
}
