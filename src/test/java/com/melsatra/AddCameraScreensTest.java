/*
 * Runs the add-camera flow, the phone-side Wi-Fi set-up screens, the help pages and the first-run
 * screens under Robolectric. startCloud preloads the CloudService with two devices: CAM-OLD,
 * behind its newest firmware and not marked online, and CAM-NEW, up to date and online. Tests that
 * need an owner create a user and a token straight through the REST client first. next moves from
 * screen to screen by taking the intent the last screen started and setting up its target, and
 * step2For looks a serial up on step 1 and waits for step 2. The Wi-Fi test checks the set-up
 * payload end to end by decoding the tone PCM caught from ShadowAudioTrack with Goertzel filters,
 * and the QR bitmap with ZXing.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.common.RSEncodePlayer;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest.NVGetDevicesCallType;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest.NVGetDevicesCallVersion;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.dorel.safety1.R;
import com.melsatra.fragmet.MyCamFragment;
import com.melsatra.manager.ProfileManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowScanResult;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudService;
import standin.scanner.ScanActivity;

/** Adding a camera, the phone-side Wi-Fi set-up, help and first-run screens, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraScreensTest {

    /**
     * The Robolectric application, for string resources and its record of started activities.
     */
    private Application app;
    /**
     * Started and loaded with devices before each test, stopped after it.
     */
    private CloudService cloud;

    @Before
    public void startCloud() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudService.start(Uri.parse(app.getString(R.string.rest_base_url)).getPort());
        // org.json reads the unquoted keys and single-quoted strings. CAM-OLD has no online field
        // and is later expected to show as offline. Its current firmware 3.1.5 is below its
        // newest, 3.1.7.
        cloud.loadDevices(new JSONArray("[{serialNumber:'CAM-OLD', currentFirmware:'3.1.5', newestFirmware:'3.1.7'},"
                + "{serialNumber:'CAM-NEW', currentFirmware:'3.1.7', online:true}]"));
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void addsACameraBySerialUnderTheNameGivenInStep2() throws Exception {
        NVRestFactory.getRestClient().createUser(new NVRestAPICreateUserRequest("frank", NVBusinessUtilA.getMD5("secret1"),
                "frank@example.com", "phone", "en"));
        // Creates frank's token before any screen opens. The owned-devices read at the end expects
        // both cameras under this account.
        NVRestFactory.getRestClient().createUserToken(new NVRestAPICreateUserTokenRequest("frank", NVBusinessUtilA.getMD5("secret1"), "phone", "en"));
        AddCameraStep1Activity step1 = Robolectric.setupActivity(AddCameraStep1Activity.class);
        step1.findViewById(R.id.navbar_next_button_tv).performClick();
        // An empty serial gives its message at once, before any service call.
        assertEquals(app.getString(R.string.util_err_camera_id_empty_str), latestMessage());
        lookUp(step1, "NO-SUCH-CAM");
        // An unknown serial is refused by the service, so that dialog is awaited.
        awaitDialog(app.getString(R.string.rr_err_device_not_exist_str));

        ActivityController<AddCameraStep2Activity> step2 = step2For(step1, "CAM-OLD");
        Activity screen = step2.get();
        // The camera status is filled in later, so it is awaited. Offline is expected because the
        // loaded data gives CAM-OLD no online flag.
        await(() -> text(screen, R.id.camera_status_tv).equals(app.getString(R.string.camera_status_offline)));
        assertEquals(app.getString(R.string.addCamstep3_firmware_not_latest), text(screen, R.id.addcamstep4_firmware_status));
        // The version label is the prefix, a space, then the current firmware, here 3.1.5.
        assertEquals(app.getString(R.string.addCamstep4_firmware_version_pre) + " 3.1.5", text(screen, R.id.addcamstep4_firmware_version_tv));
        screen.findViewById(R.id.edit_tv).performClick();
        // The rename dialog's own view is the EditText holding the new name.
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Porch");
        clickOk(rename);
        assertEquals("Porch", text(screen, R.id.camera_name_tv));
        // needRefresh is a static flag. Clearing it first lets the check after the click prove
        // that this add set it.
        MyCamFragment.needRefresh = false;
        screen.findViewById(R.id.navbar_next_button_tv).performClick();
        // The update notice is expected because CAM-OLD's firmware is older than its newest.
        // Confirming it finishes the screen.
        clickOk(awaitDialog(app.getString(R.string.addcamstep4_update_notice)));
        assertTrue(screen.isFinishing() && MyCamFragment.needRefresh);
        // Destroying step 2 ends its camera status polling before the next step 2 starts.
        step2.destroy();

        step2 = step2For(Robolectric.setupActivity(AddCameraStep1Activity.class), "CAM-NEW");
        Activity second = step2.get();
        await(() -> text(second, R.id.camera_status_tv).equals(app.getString(R.string.camera_status_online)));
        assertEquals(app.getString(R.string.addCamstep3_firmware_latest), text(second, R.id.addcamstep4_firmware_status));
        MyCamFragment.needRefresh = false;
        second.findViewById(R.id.navbar_next_button_tv).performClick();
        // CAM-NEW is up to date, so the add finishes with no notice; the finish and the refresh
        // flag are awaited instead.
        await(() -> second.isFinishing() && MyCamFragment.needRefresh);
        step2.destroy();
        // Reads frank's owned devices back. They are expected in the order added, with CAM-OLD
        // under the name set in the rename dialog and CAM-NEW under its serial.
        List<NVDeviceNode> mine = NVRestFactory.getRestClient().getDevices(
                new NVRestAPIGetDevicesRequest(NVGetDevicesCallType.owned, NVGetDevicesCallVersion.v1)).devices;
        assertEquals(Arrays.asList("Porch", "CAM-NEW"), Arrays.asList(mine.get(0).deviceName, mine.get(1).deviceName));
    }

    @Test
    public void theScannerAnswersTheScanIntentAndItsResultFillsTheSerial() {
        AddCameraStep1Activity step1 = Robolectric.setupActivity(AddCameraStep1Activity.class);
        step1.findViewById(R.id.scan_id).performClick();
        // The intent step 1 passed to startActivityForResult when Scan was clicked.
        Intent scan = shadowOf(step1).getNextStartedActivityForResult().intent;
        PackageManager pm = app.getPackageManager();
        ComponentName scanner = new ComponentName(app, ScanActivity.class);
        // Robolectric's package manager is given the activity and its filter by hand, so
        // resolveActivity can match the scan intent against them.
        shadowOf(pm).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.melsatra.dorel.safety1"); // the manifest entry's filter
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(scanner, filter);
        // MATCH_DEFAULT_ONLY accepts only filters that carry CATEGORY_DEFAULT, which is why that
        // category was added above.
        assertEquals(scanner.getClassName(), pm.resolveActivity(scan, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        ScanActivity scanning = Robolectric.buildActivity(ScanActivity.class, new Intent(scan)).setup().get();
        ((EditText) scanning.findViewById(android.R.id.input)).setText("CAM-NEW");
        scanning.findViewById(android.R.id.button1).performClick();
        // Hands the scanner's result code and data to step 1 under the original request intent, as
        // if the scanner had returned.
        shadowOf(step1).receiveResult(scan, shadowOf(scanning).getResultCode(), shadowOf(scanning).getResultIntent());
        assertEquals("CAM-NEW", text(step1, R.id.camera_id_et));
    }

    @Test
    public void phoneWiFiSetUpPlaysTheNetworkAsTonesOrShowsItAsAQRCode() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two networks: Home at -50 dBm on 2412 MHz and Neighbour at -80 dBm on 2437 MHz.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "02:00:00:00:00:01", "[WPA2]", -50, 2412),
                ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:02", "[WPA2]", -80, 2437)));
        AddCameraStep1Activity step1 = Robolectric.setupActivity(AddCameraStep1Activity.class);

        step1.findViewById(R.id.addcamstep3_musicplayback_rl).performClick();
        Activity list = next(GetLocalWiFiListActivity.class, step1);
        ListView rows = list.findViewById(R.id.wifilist_listview_id);
        assertEquals(2, rows.getAdapter().getCount());
        ((EditText) list.findViewById(R.id.qrconfig_ssid_et)).setText("");
        list.findViewById(R.id.navbar_next_button_tv).performClick();
        assertEquals(app.getString(R.string.please_input_ssid), latestMessage());
        // Row 1 is expected to be Neighbour, and choosing it fills the SSID box.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        assertEquals("Neighbour", text(list, R.id.qrconfig_ssid_et));
        ((EditText) list.findViewById(R.id.qrconfig_password_et)).setText("secret;pass");
        list.findViewById(R.id.navbar_next_button_tv).performClick();
        Activity music = next(MusicConfigWifiGuideActivity.class, list);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // Appends every PCM buffer written to any AudioTrack to pcm, so the whole tone message can
        // be decoded afterwards.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.write(data, 0, data.length));
        View play = music.findViewById(R.id.textView1);
        play.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        await(play::isClickable); // play() has returned
        // "secret;pass" has 11 characters, so WPA is used, and the \\; in the Java literal is one
        // backslash before the semicolon.
        assertEquals("WIFI:T:WPA;S:Neighbour;P:secret\\;pass;;", readTones(pcm.toByteArray()));
        // A second music screen is set playing and destroyed mid-play; its progress dialog must be
        // closed with it.
        ActivityController<MusicConfigWifiGuideActivity> left = Robolectric.buildActivity(MusicConfigWifiGuideActivity.class).setup();
        left.get().findViewById(R.id.textView1).performClick();
        AlertDialog playing = ShadowAlertDialog.getLatestAlertDialog();
        left.destroy(); // while it plays
        assertFalse(playing.isShowing());

        step1.findViewById(R.id.addcamstep3_qrcode_rl).performClick();
        list = next(GetLocalWiFiListActivity.class, step1);
        ((EditText) list.findViewById(R.id.qrconfig_ssid_et)).setText("Home");
        ((EditText) list.findViewById(R.id.qrconfig_password_et)).setText("short"); // under 8: an open network
        list.findViewById(R.id.navbar_next_button_tv).performClick();
        Activity qr = next(QRCodeConfigWifiGuideActivity.class, list);
        // The QR code is read back from the ImageView's bitmap.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // RGBLuminanceSource turns the ARGB pixels into grey levels, HybridBinarizer turns those
        // into black and white, and QRCodeReader decodes the result.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        // "short" has 5 characters, so the payload is nopass with no P field.
        assertEquals("WIFI:T:nopass;S:Home;;", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void cameraWiFiListShowsNothingOnceLeftOrWithoutACamera() throws Exception {
        // The credential is stored only on the phone; the service has no such user.
        NVRestFactory.getKeyManager().storeUserCredential(new NVUserCredential(1L, "frank", "hash", "frank@example.com"));
        // One screen is opened with no current camera and kept until the end, so any dialog it
        // shows late is caught too.
        ProfileManager.getInstance().setCurrentDeviceNode(null);
        ActivityController<ConfigWifiWifiListActivity> noCamera = Robolectric.buildActivity(ConfigWifiWifiListActivity.class).setup();
        // An empty device node gives the second screen a current camera.
        ProfileManager.getInstance().setCurrentDeviceNode(new NVDeviceNode());
        ConfigWifiWifiListActivity left = Robolectric.setupActivity(ConfigWifiWifiListActivity.class);
        left.configWifiTask(new NVCameraPluginParamWiFi(), "password1"); // its answer comes once the user has gone back
        left.findViewById(R.id.navbar_back_button_tv).performClick();
        Thread.sleep(1500); // past the screen's 1 s wait before it connects
        shadowOf(Looper.getMainLooper()).idle();
        // Neither screen showed any dialog, progress or result.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        noCamera.destroy();
        // Clears the singleton's current camera that this test changed.
        ProfileManager.getInstance().setCurrentDeviceNode(null);
    }

    @Test
    public void helpLinksOpenTheirPagesWithThePageCounter() throws Exception {
        Robolectric.setupActivity(AddCameraStep1Activity.class).findViewById(R.id.help_btn).performClick();
        // With null, next reads the application's record of started activities.
        Activity help = next(CamHelpActivity.class, null);
        // Step 1's help has one page, so the counter reads 1/1 and the right arrow is hidden.
        assertEquals("1/1", text(help, R.id.navbar_label_tv));
        assertEquals(View.GONE, help.findViewById(R.id.right_an).getVisibility());

        NVRestFactory.getRestClient().createUser(new NVRestAPICreateUserRequest("gale", NVBusinessUtilA.getMD5("secret1"),
                "gale@example.com", "phone", "en"));
        NVRestFactory.getRestClient().createUserToken(new NVRestAPICreateUserTokenRequest("gale", NVBusinessUtilA.getMD5("secret1"), "phone", "en"));
        ActivityController<AddCameraStep2Activity> step2 = step2For(Robolectric.setupActivity(AddCameraStep1Activity.class), "CAM-NEW");
        step2.get().findViewById(R.id.help_rl).performClick();
        help = next(CamHelpActivity.class, null);
        // mode is a static field on CamHelpActivity, read here after the launch.
        assertEquals(CamHelpActivity.MODE_ADD_CAMERA_HELP2, CamHelpActivity.mode);
        assertEquals("1/1", text(help, R.id.navbar_label_tv));
        step2.destroy(); // ends its camera status polling

        Robolectric.setupActivity(MusicConfigWifiGuideActivity.class).findViewById(R.id.help_btn).performClick();
        help = next(CamHelpActivity.class, null);
        assertEquals(CamHelpActivity.MODE_MUSIC_WIFI_CONFIG_HELP, CamHelpActivity.mode);
        // The music help has three pages, and the right arrow moves the counter from 1/3 to 2/3.
        assertEquals("1/3", text(help, R.id.navbar_label_tv));
        help.findViewById(R.id.right_an).performClick();
        assertEquals("2/3", text(help, R.id.navbar_label_tv));

        Robolectric.setupActivity(QRCodeConfigWifiGuideActivity.class).findViewById(R.id.help_btn).performClick();
        help = next(CamHelpActivity.class, null);
        assertEquals(CamHelpActivity.MODE_WIFI_CONFIG_HELP, CamHelpActivity.mode);
        assertEquals("1/3", text(help, R.id.navbar_label_tv));
    }

    @Test
    public void firstRunScreensRouteToTheirNextScreens() throws Exception {
        Activity options = Robolectric.setupActivity(InstallationOptionsActivity.class);
        View enterCode = options.findViewById(R.id.install_options_enter_code_fl);
        // The enter-code panel stays hidden until the view-camera option is clicked.
        assertEquals(View.GONE, enterCode.getVisibility());
        options.findViewById(R.id.install_options_viewfcam_tv).performClick();
        assertEquals(View.VISIBLE, enterCode.getVisibility());
        options.findViewById(R.id.install_options_cable_tv).performClick();
        assertEquals("CableInstallation", text(next(CableInstallationActivity.class, options), R.id.navbar_label_tv));
        Robolectric.setupActivity(InstallationOptionsActivity.class).findViewById(R.id.install_options_wifi_tv).performClick();
        next(GetLocalWiFiListActivity.class, null);
        // Choosing Wi-Fi records "qrcode" under configtype in the profile's key-value store.
        assertEquals("qrcode", ProfileManager.getInstance().getsKVDB().getString("configtype"));
        Robolectric.setupActivity(InstallationOptionsActivity.class).findViewById(R.id.navbar_back_button_tv).performClick();
        next(ChecklistActivity.class, null);

        Activity first = Robolectric.setupActivity(FirstEnterActivity.class);
        first.findViewById(R.id.first_enter_cable_bt).performClick();
        // Each first-run button is checked only by the result code it sets, 20 for the cable
        // button and 3 for the shared one.
        assertEquals(20, shadowOf(first).getResultCode());
        first = Robolectric.setupActivity(FirstEnterActivity.class);
        first.findViewById(R.id.first_see_shared_bt).performClick();
        assertEquals(3, shadowOf(first).getResultCode());
        Robolectric.setupActivity(FirstEnterActivity.class).findViewById(R.id.first_enter_wifi_bt).performClick();
        next(GetLocalWiFiListActivity.class, null);

        Activity help = Robolectric.setupActivity(AddCameraHelpActivity.class);
        assertEquals(app.getString(R.string.navbar_label_addcamera_str), text(help, R.id.navbar_label_tv));
        help.findViewById(R.id.navbar_back_button_tv).performClick();
        // Back on the add-camera help finishes it.
        assertTrue(help.isFinishing());
    }

    /** The message in the tones of RSEncodePlayer's PCM: sync, sync, a tone per nibble, sync. */
    private static String readTones(byte[] pcm) throws Exception {
        // The PCM holds 16-bit samples, 2 bytes each, cut into equal symbols. The frame is two
        // sync symbols, two symbols per message byte and one closing sync, so an N-byte message
        // has 2N+3 symbols.
        int symbols = pcm.length / 2 / RSEncodePlayer.SYMBOL_SAMPLES;
        assertEquals(RSEncodePlayer.SYNC_HZ, strongest(pcm, 0));
        assertEquals(RSEncodePlayer.SYNC_HZ, strongest(pcm, 1));
        assertEquals(RSEncodePlayer.SYNC_HZ, strongest(pcm, symbols - 1));
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        // Symbols pair up from index 2, high nibble first, so for 'W' (0x57) symbol 2 carries 5
        // and symbol 3 carries 7.
        for (int s = 2; s < symbols - 1; s += 2) {
            message.write(nibble(pcm, s) << 4 | nibble(pcm, s + 1));
        }
        // The bytes are read as UTF-8 to give the payload string.
        return message.toString("UTF-8");
    }

    private static int nibble(byte[] pcm, int symbol) {
        // Maps the tone back to its index k from BASE_HZ + k * STEP_HZ; a strongest tone of
        // BASE_HZ + 3 * STEP_HZ gives 3.
        return (strongest(pcm, symbol) - RSEncodePlayer.BASE_HZ) / RSEncodePlayer.STEP_HZ;
    }

    /** Of the sync and the 16 nibble frequencies, the one with the most power in the symbol (Goertzel). */
    private static int strongest(byte[] pcm, int symbol) {
        int best = 0;
        double bestPower = -1;
        // k = -1 tests the sync tone; 0 to 15 test the nibble tones.
        for (int k = -1; k < 16; k++) {
            int hz = k < 0 ? RSEncodePlayer.SYNC_HZ : RSEncodePlayer.BASE_HZ + k * RSEncodePlayer.STEP_HZ;
            // 2cos(2πf / fs) is the Goertzel coefficient for frequency f at the player's sample
            // rate.
            double coeff = 2 * Math.cos(2 * Math.PI * hz / RSEncodePlayer.SAMPLE_RATE), s1 = 0, s2 = 0;
            for (int i = 0; i < RSEncodePlayer.SYMBOL_SAMPLES; i++) {
                // Byte offset of sample i in this symbol: each sample takes 2 bytes.
                int at = (symbol * RSEncodePlayer.SYMBOL_SAMPLES + i) * 2;
                // Little-endian: the low byte is masked to unsigned and the high byte shifted up,
                // and the short cast keeps the 16-bit signed value. It feeds the recurrence s0 = x
                // + coeff * s1 - s2.
                double s0 = (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8)) + coeff * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
            // Squared magnitude of the signal at hz over the symbol.
            double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
            // Strict > keeps the first of equal powers, so the sync tone, tested first, wins ties.
            if (power > bestPower) {
                bestPower = power;
                best = hz;
            }
        }
        return best;
    }

    private static void lookUp(AddCameraStep1Activity step1, String serial) {
        ((EditText) step1.findViewById(R.id.camera_id_et)).setText(serial);
        // Next runs the empty check at once, or looks the serial up through the service in the
        // background.
        step1.findViewById(R.id.navbar_next_button_tv).performClick();
    }

    /**
     * Waits for step 1 to start step 2 and checks the serialNumber extra, then builds step 2 from
     * that same intent so it sees the serial.
     */
    private ActivityController<AddCameraStep2Activity> step2For(AddCameraStep1Activity step1, String serial) throws Exception {
        lookUp(step1, serial);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(serial, started[0].getStringExtra("serialNumber"));
        return Robolectric.buildActivity(AddCameraStep2Activity.class, started[0]).setup();
    }

    /** The activity started next (by `from` when given), checked and set up. */
    private Activity next(Class<? extends Activity> type, Activity from) {
        // Either way the entry is taken off the queue, so each started screen is returned once.
        Intent intent = from == null ? shadowOf(app).getNextStartedActivity() : shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String latestMessage() {
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static AlertDialog awaitDialog(String message) throws InterruptedException {
        AlertDialog[] shown = new AlertDialog[1];
        // latestMessage reads the latest dialog again, which is the one just stored in shown[0].
        await(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(shown[0] instanceof ProgressDialog)
                && shown[0].isShowing() && message.equals(latestMessage()));
        return shown[0];
    }

    private static void clickOk(AlertDialog dialog) {
        // Presses the positive button, then idles the main looper so the click's follow-up work
        // has run before this returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most about 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks once before looping, so a met condition returns at once. Each round idles the
        // main looper to run posted results, then sleeps 10 ms to give background threads time.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 1000 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        // A timeout names the latest dialog's message, or "none" if no dialog was shown.
        assertTrue("timed out; last dialog: " + (ShadowAlertDialog.getLatestAlertDialog() == null ? "none" : latestMessage()), met);
    }
}
