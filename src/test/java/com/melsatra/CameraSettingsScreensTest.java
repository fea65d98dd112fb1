package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.adapter.ShareDeviceListAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicePNSSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest.NVGetDevicesCallType;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest.NVGetDevicesCallVersion;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIRemoveDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceTHSetting;
import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSetting;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.camera.CameraStandIn;
import standin.cloud.CloudService;

/**
 * The camera-settings jobs reached from the camera screen's menu (settings, sharing), through the
 * real screens against the cloud and camera stand-ins. The cloud asks the running camera for the
 * live online state (followCamera), so the camera's Wi-Fi change shows as offline, then online.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsScreensTest {

    private static final String SERIAL = "NV0008SET";
    private Application app;
    private CloudService cloud;
    private CameraStandIn camera;
    /**
     * The node owner1's list returns, also made the profile's current node; the rename test reads
     * deviceName from it afterwards.
     */
    private NVDeviceNode node;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudService.start(Uri.parse(app.getString(R.string.rest_base_url)).getPort());
        CameraStandIn.Options options = new CameraStandIn.Options();
        options.serialNumber = SERIAL;
        // rejoinMillis is 4000 here; the Wi-Fi test below, which waits for the camera to go
        // offline and then online, runs with it.
        options.rejoinMillis = 4000;
        camera = CameraStandIn.start(options);
        cloud.loadDevices(new JSONArray().put(new JSONObject().put("serialNumber", SERIAL).put("deviceName", "Nursery")
                .put("owner", "owner1").put("online", true).put("sdcard", true).put("audio", true).put("currentFirmware", "3.1.7")
                .put("serverAddr", "127.0.0.1:" + camera.appPort()).put("address", "127.0.0.1:" + camera.cameraPort())
                .put("key", options.key).put("wifiSSID", options.ssid)));
        cloud.followCamera(SERIAL, camera::isOnline);
        // Both users share the password secret1, sent as its MD5; logIn sends the same.
        for (String user : new String[] { "friend1", "owner1" }) {
            NVRestFactory.getRestClient().createUser(new NVRestAPICreateUserRequest(user, NVBusinessUtilA.getMD5("secret1"),
                    user + "@example.com", "phone", "en"));
        }
        // owner1 logs in last, so the requests that follow act as owner1.
        logIn("owner1");
        // As the camera list does when a camera is opened: the listed node becomes the current one.
        node = devices(NVGetDevicesCallType.owned).get(0);
        // The first owned device becomes the current node.
        ProfileManager.getInstance().setCurrentDeviceNode(node);
    }

    @After
    public void stop() {
        camera.stop();
        cloud.stop();
    }

    @Test
    public void renameRefusesABlankNameThenStoresTheNewOne() throws Exception {
        MycamSettingNewActivity screen = openSettings();
        // A name of only spaces gets the empty-name message.
        rename(screen, "  ");
        assertEquals(app.getString(R.string.util_err_camera_name_empty_str), shadowOf(latestDialog()).getMessage().toString());
        rename(screen, "Garden");
        await(() -> "Garden".equals(node.deviceName)); // the camera screen reads this node on return
        // The info row's text ends with the new name, and the cloud's list returns it too.
        assertTrue(((TextView) screen.findViewById(R.id.setting_caminfo_textView3)).getText().toString().endsWith("Garden"));
        assertEquals("Garden", devices(NVGetDevicesCallType.owned).get(0).deviceName); // what the list loads
        screen.findViewById(R.id.navbar_back_button_tv).performClick();
        // Leaving by back sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void statusAndStorageFollowTheCamera() throws Exception {
        MycamSettingNewActivity screen = openSettings();
        // On the status row the screen asks the service, shows a success toast, the camera online
        // and the SD card available.
        screen.findViewById(R.id.camera_status_rl).performClick();
        awaitToast(R.string.succ_str);
        assertEquals(app.getString(R.string.camera_status_online), text(screen, R.id.camera_status_tv));
        assertEquals(app.getString(R.string.setting_sd_card_available), text(screen, R.id.setting_storage_tv));
        camera.stop();
        screen.findViewById(R.id.camera_storage_rl).performClick();
        awaitToast(R.string.succ_str);
        assertEquals(app.getString(R.string.camera_status_offline), text(screen, R.id.camera_status_tv));
    }

    @Test
    public void alarmSwitchesAreStoredAndReadBackAndARefusedOneTurnsBack() throws Exception {
        MycamSettingNewActivity screen = openSettings();
        // The motion, audio alert and temperature-humidity switches; each one shows a success
        // toast before the next is set.
        int[] ids = { R.id.setting_localfunc_motion_box1, R.id.setting_audio_alert_box, R.id.setting_thstate_sb };
        for (int id : ids) {
            ((CompoundButton) screen.findViewById(id)).setChecked(true);
            awaitToast(R.string.succ_str);
        }
        // The TH switch that was turned on is stored on the server, while its maximum temperature
        // stays 40.
        NVDeviceTHSetting th = NVRestFactory.getRestClient().getDeviceFunctionSetting(
                new NVRestAPIGetDeviceFunctionSettingRequest(node.deviceID)).functionSetting.thSetting;
        assertTrue(th.on);
        assertEquals(40, th.maxt); // the thresholds are kept
        // A freshly opened settings screen reads all three back as checked.
        MycamSettingNewActivity again = openSettings();
        for (int id : ids) {
            assertTrue(((CompoundButton) again.findViewById(id)).isChecked());
        }
        NVRestFactory.getRestClient().removeDevice(new NVRestAPIRemoveDeviceRequest(node.deviceID)); // from another phone
        // After the removal, the service refuses the change with the no-permission dialog and the
        // switch goes back to checked.
        CompoundButton motion = (CompoundButton) again.findViewById(ids[0]);
        motion.setChecked(false);
        awaitDialog(app.getString(R.string.rr_err_no_permission_str));
        assertTrue(motion.isChecked());
    }

    @Test
    public void thresholdsAreSavedAndReadBack() throws Exception {
        // The temperature-humidity row starts the thresholds screen, which is built from the
        // started intent.
        openSettings().findViewById(R.id.setting_temp_wet_tv).performClick();
        ActivityController<TemperatureAndWetSettingActivity> shown = Robolectric.buildActivity(TemperatureAndWetSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        TemperatureAndWetSettingActivity thresholds = shown.get();
        assertEquals("40", text(thresholds, R.id.temp_wet_temp_max_value_tv));
        // Bar positions map to degrees as progress − 40: 80 → 40 °C, 75 → 35, 30 → −10, 20 → −20.
        assertEquals(80, ((SeekBar) thresholds.findViewById(R.id.temp_wet_temp_max_value_sb)).getProgress()); // 40 °C
        drag(thresholds, R.id.temp_wet_temp_max_value_sb, 75); // 35 °C
        // The minimum cannot pass the maximum: dragged to 90, it stays at 75, the maximum's
        // position.
        drag(thresholds, R.id.temp_wet_temp_min_value_sb, 90); // 50 °C, above the maximum: held at 35
        assertEquals(75, ((SeekBar) thresholds.findViewById(R.id.temp_wet_temp_min_value_sb)).getProgress());
        drag(thresholds, R.id.temp_wet_temp_min_value_sb, 30); // -10 °C
        // The maximum cannot go below the minimum, so it stays at 30.
        drag(thresholds, R.id.temp_wet_temp_max_value_sb, 20); // -20 °C, below the minimum: held at -10
        assertEquals(30, ((SeekBar) thresholds.findViewById(R.id.temp_wet_temp_max_value_sb)).getProgress());
        drag(thresholds, R.id.temp_wet_temp_max_value_sb, 75);
        // Humidity works the same way: with its maximum at 80, a minimum dragged to 95 stays at
        // 80; the maximum is then raised to 90.
        drag(thresholds, R.id.temp_wet_wet_min_value_sb, 95); // above the maximum: held at 80
        drag(thresholds, R.id.temp_wet_wet_max_value_sb, 90);
        // The on/off row turns the alert on, so the stored setting reads true.
        thresholds.findViewById(R.id.temp_wet_setting_onoff_tv).performClick();
        thresholds.findViewById(R.id.navbar_next_button_tv).performClick();
        shown.pause().resume(); // the user looks away while it uploads
        // The screen finishes once the upload has ended.
        await(thresholds::isFinishing);
        NVDeviceTHSetting th = NVRestFactory.getRestClient().getDeviceFunctionSetting(
                new NVRestAPIGetDeviceFunctionSettingRequest(node.deviceID)).functionSetting.thSetting;
        // What is stored: −10 to 35 °C, humidity 80 to 90, and on.
        assertEquals("-10 35 80 90 true", th.mint + " " + th.maxt + " " + th.minh + " " + th.maxh + " " + th.on);
        // Reopened through settings, the screen shows the stored values: −10 at bar position 30,
        // and a humidity maximum of 90.
        TemperatureAndWetSettingActivity again = openThresholds(openSettings());
        assertEquals("-10", text(again, R.id.temp_wet_temp_min_value_tv));
        assertEquals(30, ((SeekBar) again.findViewById(R.id.temp_wet_temp_min_value_sb)).getProgress());
        assertEquals("90", text(again, R.id.temp_wet_wet_max_value_tv));
    }

    @Test
    public void pushSettingsLoadRefuseABadAddressAndSave() throws Exception {
        MycamSettingNewActivity settings = openSettings();
        // Without push registration the row shows the not-supported dialog, yet it still starts
        // PushSettingActivity.
        settings.findViewById(R.id.setting_push_tv).performClick();
        assertEquals(app.getString(R.string.c2dm_unsupport_str), shadowOf(latestDialog()).getMessage().toString()); // not registered
        PushSettingActivity push = open(PushSettingActivity.class, shadowOf(app).getNextStartedActivity());
        // Loaded state: mobile push and motion events on, email off.
        assertTrue(((CompoundButton) push.findViewById(R.id.push_mobile_box)).isChecked());
        assertTrue(((CompoundButton) push.findViewById(R.id.setting_localfunc_audio_box0)).isChecked()); // motion events
        assertFalse(((CompoundButton) push.findViewById(R.id.push_email_box)).isChecked());
        ((EditText) push.findViewById(R.id.push_email_et2)).setText("owner@example");
        // owner@example is refused with the email-format dialog.
        push.findViewById(R.id.navbar_next_button_tv).performClick();
        assertEquals(app.getString(R.string.util_err_email_format_str), shadowOf(latestDialog()).getMessage().toString());
        ((EditText) push.findViewById(R.id.push_email_et2)).setText("owner@example.com");
        // The email row turns email alerts on; after the TH box is checked and saved, the server
        // holds the address, email on, and both TH and motion events.
        push.findViewById(R.id.push_email_tv).performClick();
        ((CompoundButton) push.findViewById(R.id.TH_push_box0)).setChecked(true);
        push.findViewById(R.id.navbar_next_button_tv).performClick();
        await(push::isFinishing);
        NVDevicePNSSetting stored = NVRestFactory.getRestClient().getDevicePNSSetting(
                new NVRestAPIGetDevicePNSSettingRequest(node.deviceID)).pnsSetting;
        assertEquals("owner@example.com", stored.emailSetting.emailAddr1);
        assertTrue(stored.emailSetting.on && stored.eventsSetting.thEvent && stored.eventsSetting.motionEvent);
        // A new PushSettingActivity loads the same values back from the server.
        PushSettingActivity again = open(PushSettingActivity.class, new Intent(app, PushSettingActivity.class));
        assertEquals("owner@example.com", text(again, R.id.push_email_et2));
        assertTrue(((CompoundButton) again.findViewById(R.id.push_email_box)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.TH_push_box0)).isChecked());
    }

    @Test
    public void wifiChangeMovesTheCameraAndWaitsUntilItIsOnlineAgain() throws Exception {
        MycamSettingNewActivity settings = openSettings();
        // The Wi-Fi row starts the network list for a result; that intent is kept so the list's
        // result can be returned to settings.
        settings.findViewById(R.id.setting_camera_wifi_rl).performClick();
        Intent toList = shadowOf(settings).getNextStartedActivityForResult().intent;
        ConfigWifiWifiListActivity list = Robolectric.buildActivity(ConfigWifiWifiListActivity.class, toList).setup().get();
        ListView networks = (ListView) list.findViewById(R.id.wifilist_listview_id);
        // Each round moves the looper clock by 100 ms and sleeps 100 ms, so timed main-thread work
        // runs until three networks are listed.
        await(() -> networks.getAdapter() != null && networks.getAdapter().getCount() == 3, Duration.ofMillis(100));
        // The second network brings up a password dialog titled with its SSID.
        networks.performItemClick(null, 1, 1);
        AlertDialog password = latestDialog();
        assertEquals("Neighbours", shadowOf(password).getTitle().toString());
        ((CompoundButton) password.findViewById(R.id.rempasswprd)).setChecked(true); // show the password
        // Checking the box makes the password field plain text.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, android.text.InputType.TYPE_MASK_CLASS
                & ((EditText) password.findViewById(R.id.wifi_password)).getInputType());
        ((EditText) password.findViewById(R.id.wifi_password)).setText("their-password");
        // OK sends the password, and the list then starts the help screen for a result.
        clickOk(password);
        await(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent toHelp = shadowOf(list).getNextStartedActivityForResult().intent;
        await(() -> "Neighbours".equals(camera.ssid()) && !camera.isOnline()); // it leaves the network to join the new one
        ConfigWifiHelpActivity help = Robolectric.buildActivity(ConfigWifiHelpActivity.class, toHelp).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the first step's count; then it asks the service
        // The help screen then polls in 100 ms looper steps until it finishes with status true.
        await(help::isFinishing, Duration.ofMillis(100));
        assertTrue(shadowOf(help).getResultIntent().getBooleanExtra("status", false));
        // The help result is handed back to the list, which finishes; the list's result then goes
        // to settings, which shows the camera online and a success toast.
        shadowOf(list).receiveResult(toHelp, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        assertTrue(list.isFinishing());
        shadowOf(settings).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(app.getString(R.string.camera_status_online), text(settings, R.id.camera_status_tv));
        assertEquals(app.getString(R.string.succ_str), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundAndQrSetUpOpenTheWifiScreenWhenTheFirmwareCan() throws Exception {
        MycamSettingNewActivity settings = openSettings();
        // Each row pairs with the configtype stored in the profile's key-value store (QR with
        // qrcode, music playback with musicplay); both start GetLocalWiFiListActivity.
        String[] types = { "qrcode", "musicplay" };
        int[] rows = { R.id.setting_qrcode_rl, R.id.setting_musicplayback_rl };
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(GetLocalWiFiListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertEquals(types[i], ProfileManager.getInstance().getsKVDB().getString("configtype"));
        }
        node.currentFirmware = "3.1.0"; // a camera without a speaker
        MycamSettingNewActivity old = openSettings();
        // With 3.1.0 the music row is hidden, and QR is refused with the firmware dialog with
        // nothing started.
        assertFalse(old.findViewById(R.id.setting_musicplayback_rl).isShown());
        old.findViewById(R.id.setting_qrcode_rl).performClick();
        assertEquals(app.getString(R.string.util_firmware_not_support_str), shadowOf(latestDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        node.online = null; // not known
        // The Wi-Fi row then shows the not-online dialog.
        old.findViewById(R.id.setting_camera_wifi_rl).performClick();
        assertEquals(app.getString(R.string.error_notonline_str), shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void sharingAddsByUsernameAndRevokes() throws Exception {
        ShareDeviceListAdapter.checkBoxed = false; // the edit mode is kept class-wide
        // The owner's list starts empty.
        RevokeActivity screen = openSharing();
        ListView rows = (ListView) screen.findViewById(R.id.revoke_listview_id);
        assertEquals(0, rows.getAdapter().getCount());
        // A one-letter username is refused for its length.
        share(screen, "x");
        assertEquals(app.getString(R.string.util_err_username_length_str), shadowOf(latestDialog()).getMessage().toString());
        // Adding friend1 shows one row; sharing friend1 again brings the is_exit message.
        share(screen, "friend1");
        await(() -> rows.getAdapter().getCount() == 1);
        share(screen, "friend1");
        assertEquals(app.getString(R.string.is_exit), shadowOf(latestDialog()).getMessage().toString());
        // As friend1, the device appears under shared.
        logIn("friend1");
        assertEquals(SERIAL, devices(NVGetDevicesCallType.shared).get(0).serialNumber); // the "shared with me" tab
        RevokeActivity refused = openSharing(); // not the owner: the list is refused
        // Back as owner1, sharing from the screen opened as friend1 fills its list with the one
        // friend.
        logIn("owner1");
        share(refused, "friend1");
        ListView none = (ListView) refused.findViewById(R.id.revoke_listview_id);
        await(() -> none.getAdapter() != null && none.getAdapter().getCount() == 1);

        // A new sharing screen lists one friend; back enters edit mode, and next deletes the
        // checked row.
        RevokeActivity again = openSharing();
        ListView listed = (ListView) again.findViewById(R.id.revoke_listview_id);
        assertEquals(1, listed.getAdapter().getCount());
        again.findViewById(R.id.navbar_back_button_tv).performClick(); // Edit
        // The row's checkbox is reached through the adapter's getView for position 0.
        listed.getAdapter().getView(0, null, listed).findViewById(R.id.revoke_item_friend_cb).performClick();
        again.findViewById(R.id.navbar_next_button_tv).performClick(); // Delete
        awaitToast(R.string.error_ok_str);
        assertEquals(0, listed.getAdapter().getCount());
        logIn("friend1");
        // friend1 no longer sees the device.
        assertTrue(devices(NVGetDevicesCallType.shared).isEmpty());
    }

    // Screens

    private MycamSettingNewActivity openSettings() throws InterruptedException {
        return open(MycamSettingNewActivity.class, new Intent(app, MycamSettingNewActivity.class)); // as the camera menu does
    }

    private RevokeActivity openSharing() throws InterruptedException {
        return open(RevokeActivity.class, new Intent(app, RevokeActivity.class));
    }

    private TemperatureAndWetSettingActivity openThresholds(MycamSettingNewActivity settings) throws InterruptedException {
        settings.findViewById(R.id.setting_temp_wet_tv).performClick();
        return open(TemperatureAndWetSettingActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** Starts the screen and waits until its load has ended. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        // The load counts as ended once the latest dialog is no longer a showing ProgressDialog; a
        // screen that never shows one returns at once.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        return screen;
    }

    private static void rename(MycamSettingNewActivity screen, String name) {
        screen.findViewById(R.id.setting_caminfo_rl).performClick();
        // The rename dialog's content view is the EditText.
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        clickOk(dialog);
    }

    private static void share(RevokeActivity screen, String username) {
        ((EditText) screen.findViewById(R.id.share_fname_id)).setText(username);
        screen.findViewById(R.id.share_addshare_id).performClick();
    }

    /** A drag on the bar: touch, move to the position, let go. */
    private static void drag(Activity screen, int id, int progress) {
        SeekBar bar = (SeekBar) screen.findViewById(id);
        // The screen's own listener is called around setProgress, so it sees start, change and
        // stop in that order.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Service

    private static void logIn(String username) throws Exception {
        // Creating a token is the login; the later requests through the same REST client act as
        // that user, which the sharing test relies on.
        NVRestFactory.getRestClient().createUserToken(new NVRestAPICreateUserTokenRequest(username,
                NVBusinessUtilA.getMD5("secret1"), "phone", "en"));
    }

    /**
     * Lists the logged-in user's devices of the given call type (owned or shared) with version v1.
     */
    private static List<NVDeviceNode> devices(NVGetDevicesCallType type) throws Exception {
        return NVRestFactory.getRestClient().getDevices(new NVRestAPIGetDevicesRequest(type, NVGetDevicesCallVersion.v1)).devices;
    }

    // Waiting

    private static AlertDialog latestDialog() {
        // Idles first, so a dialog posted by the last click is showing; the cast fails if the
        // latest dialog is not an AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickOk(AlertDialog dialog) {
        // Idles after OK, so the work its handler posted runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitToast(int text) throws InterruptedException {
        // Resetting first keeps a success toast from an earlier step from satisfying this wait.
        ShadowToast.reset();
        String wanted = RuntimeEnvironment.getApplication().getString(text);
        await(() -> wanted.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void awaitDialog(String message) throws InterruptedException {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The message goes through String.valueOf, so a dialog without a message reads as
            // "null" and does not match.
            return d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        });
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // With a zero step the looper runs only work already due, and each round sleeps 10 ms of
        // real time.
        await(condition, Duration.ZERO);
    }

    /** Runs the main looper, its clock moving by step each round, until the condition holds (20 s at most). */
    private static void await(BooleanSupplier condition, Duration step) throws InterruptedException {
        // The deadline is 20 s of real time; the looper clock moves by step each round, so with
        // 100 ms steps it keeps pace with real time.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(step.isZero() ? 10 : step.toMillis());
        }
    }
}
