/*
 * Drives the main screen's device lists and More tab against a local cloud service on the REST
 * URL's port and a local camera found through LAN discovery. Setup points NVCameraLanFinder at
 * that camera's discovery port through a system property, which stop clears again. Each test first
 * calls account, which signs up, signs in and loads devices owned by that user, then opens
 * NetViewActivity and acts through clicks, adapter calls and dialog buttons. Loads and REST calls
 * finish in the background, so checks go through await or awaitDialog, which advance the main
 * looper in 10 ms steps until the state appears or ten seconds pass.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NVAppConfig;
import com.melsatra.clientj.camera.control.impl.NVCameraLanFinder;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIRemoveDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserToken;
import com.melsatra.dorel.safety1.R;
import com.melsatra.fragmet.MoreFragment;
import com.melsatra.fragmet.MyCamFragment;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.MycamList;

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

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.camera.CameraStandIn;
import standin.cloud.CloudService;

/** The main screen's jobs (device lists and the More tab) against the cloud and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Serial the LAN camera answers with; a cloud device with the same serial is joined to that
     * camera, as the first test checks.
     */
    private static final String LAN_SERIAL = "NV0001LAN";
    private Application app;
    private CloudService cloud;
    private CameraStandIn camera;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudService.start(Uri.parse(app.getString(R.string.rest_base_url)).getPort());
        CameraStandIn.Options options = new CameraStandIn.Options();
        options.serialNumber = LAN_SERIAL;
        options.name = "Hall";
        camera = CameraStandIn.start(options);
        // Points discovery at the local camera; the property is process-wide, so stop clears it
        // for later tests.
        System.setProperty(NVCameraLanFinder.TARGET_PROPERTY, "127.0.0.1:" + camera.discoveryPort());
        // The flag is static, so setting it makes each new main screen fetch its list again
        // instead of reusing an earlier test's.
        MyCamFragment.needRefresh = true;
    }

    @After
    public void stop() {
        camera.stop();
        cloud.stop();
        System.clearProperty(NVCameraLanFinder.TARGET_PROPERTY);
    }

    @Test
    public void myDevicesMergesTheLanTwinAndPullRefetches() throws Exception {
        // Hall exists both as a cloud record and on the LAN with the same serial.
        account("alice", "{serialNumber:'" + LAN_SERIAL + "', deviceName:'Hall', serverAddr:'127.0.0.1:1'}", "{serialNumber:'NV0002', deviceName:'Garden'}");
        ListView list = deviceList(main());
        String lanAddress = "127.0.0.1:" + camera.cameraPort();
        // The condition taps Hall on every poll and holds only once the current device's address
        // is the LAN camera's, which happens after discovery has joined the twin to the cloud
        // record.
        await(() -> rowOf(list, "Garden") > 0 && rowOf(list, "Hall") > 0 && list.performItemClick(null, rowOf(list, "Hall"), 0)
                && lanAddress.equals(ProfileManager.getInstance().getCurrentDeviceNode().address));
        // The joined device keeps the cloud's deviceID while taking the LAN address.
        assertEquals(idOf("Hall"), ProfileManager.getInstance().getCurrentDeviceNode().deviceID);
        assertEquals(3, list.getAdapter().getCount()); // header, Hall (cloud and LAN as one), Garden
        // Porch is added on the service only; the list shows it after the pull gesture.
        cloud.loadDevices(new JSONArray("[{serialNumber:'NV0003', deviceName:'Porch', owner:'alice'}]"));
        long t = SystemClock.uptimeMillis();
        // A 600-pixel downward drag: down at y 10, twelve moves of 50, up at 610.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 610, 0));
        await(() -> rowOf(list, "Porch") > 0 && rowOf(list, "Hall") > 0);
        // One more position than the 3 before the refresh.
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aTapOpensTheScreenOfTheDeviceKind() throws Exception {
        // Parallel arrays: the device with serials[i] must open screens[i].
        String[] serials = { "NV0009", "200300A", "200100A", "200200A", "030000A", "200000A", "NV0010" };
        Class<?>[] screens = { OwnCameraActivity.class, PIRActivity.class, WeatherStationActivity.class, AirQualityActivity.class,
                MySocketActivity.class, SmartSwitchActivity.class, PhoneCamLiveActivity.class };
        String[] devices = new String[serials.length];
        for (int i = 0; i < serials.length; i++) {
            // Only D6 gets an explicit deviceID; sharing the NV prefix with D0, it must still open
            // the phone-camera screen rather than the own-camera one.
            devices[i] = "{serialNumber:'" + serials[i] + "', deviceName:'D" + i + "'" + (i == 6 ? ", deviceID: 2100001}" : "}");
        }
        account("bruno", devices);
        ListView list = deviceList(main());
        await(() -> rowOf(list, "D6") > 0);
        for (int i = 0; i < serials.length; i++) {
            list.performItemClick(null, rowOf(list, "D" + i), 0);
            // Each click's intent is taken off the queue, so the next round sees only its own.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void longPressRemovesAnOwnDeviceButNotALanOne() throws Exception {
        // Only Garden is in the cloud; Hall appears because the LAN camera is discovered.
        account("carla", "{serialNumber:'NV0002', deviceName:'Garden'}"); // as in the README's devices example
        ListView list = deviceList(main());
        await(() -> rowOf(list, "Garden") > 0 && rowOf(list, "Hall") > 0);
        longPress(list, "Hall");
        // A LAN-only device cannot be removed; its long press shows this error instead of a
        // confirmation.
        assertEquals(app.getString(R.string.err_local_camera_delete), messageOf(ShadowAlertDialog.getLatestAlertDialog()));
        list.performItemClick(null, rowOf(list, "Hall"), 0); // a LAN camera still opens
        assertEquals(OwnCameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        longPress(list, "Garden");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Hall stays listed, while rowOf gives -1 once Garden is gone.
        await(() -> rowOf(list, "Hall") > 0 && rowOf(list, "Garden") < 0);
        assertEquals(0, devices(NVRestAPIGetDevicesRequest.NVGetDevicesCallType.owned).size());
    }

    @Test
    public void upgradeShowsUpdatingOrTheErrorOnTheUiThread() throws Exception {
        // Old and Gone report a newest firmware and New does not, which decides whether the update
        // button shows.
        account("dora", "{serialNumber:'NV0002', deviceName:'Old', online:true, newestFirmware:'1.0.1'}",
                "{serialNumber:'NV0003', deviceName:'Gone', online:true, newestFirmware:'1.0.1'}",
                "{serialNumber:'NV0004', deviceName:'New', online:true}");
        ListView list = deviceList(main());
        await(() -> rowOf(list, "New") > 0 && rowOf(list, "Old") > 0 && rowOf(list, "Gone") > 0 && rowOf(list, "Hall") > 0);
        assertEquals(View.GONE, row(list, "New").findViewById(R.id.update_btn).getVisibility());
        // Passing Old's row as the view to reuse checks that a LAN-found device's row hides a
        // button the recycled view had shown.
        View reused = list.getAdapter().getView(rowOf(list, "Hall"), row(list, "Old"), list); // LAN-found: no upgrade state
        assertEquals(View.GONE, reused.findViewById(R.id.update_btn).getVisibility());
        View old = row(list, "Old");
        TextView button = (TextView) old.findViewById(R.id.update_btn);
        assertEquals(app.getString(R.string.str_update), button.getText().toString());
        // Clicking switches this same row view to the updating state.
        button.performClick();
        TextView state = (TextView) old.findViewById(R.id.update_tv);
        await(() -> state.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.str_updateing), state.getText().toString());
        View gone = row(list, "Gone");
        // Gone is removed on the service before its button is clicked, so the upgrade request
        // fails.
        NVRestFactory.getRestClient().removeDevice(new NVRestAPIRemoveDeviceRequest(idOf("Gone"))); // removed from another phone
        gone.findViewById(R.id.update_btn).performClick();
        awaitDialog(app.getString(R.string.rr_err_no_permission_str));
        // After the no-permission dialog the update button is still shown.
        assertEquals(View.VISIBLE, gone.findViewById(R.id.update_btn).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws: each row reads its picture file
    public void sharedWithMeListsOpensInShareModeAndRemoves() throws Exception {
        // eddie must exist before the share below names it.
        signUp("eddie");
        // account signs in as olga, so idOf finds Nursery among olga's owned devices and the
        // sharing request runs as olga.
        account("olga", "{serialNumber:'NV0005', deviceName:'Nursery'}");
        NVRestFactory.getRestClient().createDeviceSharing(new NVRestAPICreateDeviceSharingRequest(idOf("Nursery"), "eddie", true));
        // Signing in again as eddie makes the main screen load eddie's lists.
        logIn("eddie");
        NetViewActivity main = main();
        main.findViewById(R.id.radio_button1).performClick();
        ListView list = (ListView) main.findViewById(R.id.friendcam_listview_id);
        await(() -> rowOf(list, "Nursery") > 0);
        // The shared row names the device's owner.
        assertEquals("olga", ((TextView) row(list, "Nursery").findViewById(R.id.friendcam_item_oname_id)).getText().toString());
        // Position 1 is the first row under the header, Nursery.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OwnCameraActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(OwnCameraActivity.CAMERA_MODE_SHARE, open.getIntExtra(OwnCameraActivity.KEY_FOR_CAMERA_MODE, 0));
        longPress(list, "Nursery");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the header position remains.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, devices(NVRestAPIGetDevicesRequest.NVGetDevicesCallType.shared).size());
    }

    @Test
    public void moreShowsTheUserAndOpensItsPagesChecksUpdatesAndStoresTheUnit() throws Exception {
        account("fiona");
        NetViewActivity main = more();
        // Only the ending is compared, since the label may carry text before the name.
        assertTrue(((TextView) main.findViewById(R.id.more_username_id)).getText().toString().endsWith("fiona"));
        int[] rows = { R.id.more_about_rl, R.id.more_agreement_rl, R.id.more_partners_rl };
        Class<?>[] pages = { AboutActivity.class, AgreementActivity.class, PartnersActivity.class };
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            // Each page is built from its started intent so its back button can be checked.
            Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), intent).setup().get();
            page.findViewById(R.id.navbar_back_button_tv).performClick();
            assertTrue(page.isFinishing());
        }
        // A client version equal to the app's gives the up-to-date message; one above it gives the
        // update notice.
        cloud.setClientVersion(NVBusinessUtilA.getAppVersionCode(app));
        main.findViewById(R.id.more_version_check_rl).performClick();
        awaitDialog(app.getString(R.string.more_version_latest));
        cloud.setClientVersion(NVBusinessUtilA.getAppVersionCode(app) + 1);
        main.findViewById(R.id.more_version_check_rl).performClick();
        awaitDialog(app.getString(R.string.more_update_notice));
        main.findViewById(R.id.more_temp_unit_rl).performClick();
        // Item 1 of the unit dialog is Fahrenheit, as the label check after it shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(((TextView) main.findViewById(R.id.more_temp_unit_pre_tv)).getText().toString().endsWith(app.getString(R.string.more_temp_unit_f)));
        assertFalse(NVBusinessUtilA.getConfigKVDB(app).getBoolean("isCelsius"));
        // The static field is private, so reflection is used to reset it.
        java.lang.reflect.Field isCelsius = MoreFragment.class.getDeclaredField("isCelsius");
        isCelsius.setAccessible(true);
        isCelsius.set(null, true); // as a new process starts
        // A new More tab still shows Fahrenheit, so the shown unit comes from the stored setting,
        // not the static field.
        assertTrue(((TextView) more().findViewById(R.id.more_temp_unit_pre_tv)).getText().toString().endsWith(app.getString(R.string.more_temp_unit_f)));
    }

    @Test
    public void theAddButtonOpensTheChooserOfACameraOrASmartDevice() throws Exception {
        account("kate");
        int[] entries = { R.id.addcam_addcamera, R.id.addcam_add_weather_station };
        Class<?>[] next = { AddCameraStep1Activity.class, ConfigSmartDevicesActivity.class };
        for (int i = 0; i < entries.length; i++) {
            // Each round opens a new main screen, whose navigation-bar button starts the chooser.
            main().findViewById(R.id.navbar_next_button_tv).performClick();
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(AddCameraStep0Activity.class.getName(), chooser.getComponent().getClassName());
            Robolectric.buildActivity(AddCameraStep0Activity.class, chooser).setup().get().findViewById(entries[i]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(next[i].getName(), opened.getComponent().getClassName());
            // bind_flag is true only for the smart-device entry, i == 1.
            assertEquals(i == 1, opened.getBooleanExtra("bind_flag", false));
        }
    }

    @Test
    public void removeAdsShowsOnceTheBannerHasAnAdAndTurnsAdsOff() throws Exception {
        account("liam");
        NetViewActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.remove_ads).getVisibility());
        main.findViewById(R.id.remove_ads).performClick();
        // Removing ads hides the ad layout and records the choice in the profile.
        assertEquals(View.GONE, main.findViewById(R.id.ocam_layout_ad_ll).getVisibility());
        assertFalse(ProfileManager.getInstance().isShowAds());
    }

    @Test
    public void changePasswordChecksThenLogsOutAndTheNewOneLogsIn() throws Exception {
        account("gina");
        more().findViewById(R.id.more_repassword_rl).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        // Each row fills old, new and repeated new password; the first three must be refused and
        // the fourth accepted.
        String[][] inputs = { { "wrong1", "secret2", "secret2" }, { "secret1", "secret2", "secret3" }, { "secret1", "", "" }, { "secret1", "secret2", "secret2" } };
        // refusals[i] is the message expected for inputs[i]; the empty password's text comes from
        // the code validatePassword returns for "".
        String[] refusals = { app.getString(R.string.changepassword_error_old_password_incorrect),
                app.getString(R.string.changepassword_error_two_new_password_unmatch), NVBusinessUtilA.getMessageByUtilCode(
                        com.netview.business.NVBusinessUtil.validatePassword(""), app), app.getString(R.string.succ_str) };
        int[] fields = { R.id.more_username_old, R.id.more_username_new, R.id.more_username_new2 };
        for (int i = 0; i < inputs.length; i++) {
            for (int f = 0; f < fields.length; f++) {
                ((EditText) screen.findViewById(fields[f])).setText(inputs[i][f]);
            }
            screen.findViewById(R.id.navbar_next_button_tv).performClick();
            // Each submission shows a dialog; awaitDialog waits for the one with this round's
            // message.
            awaitDialog(refusals[i]);
        }
        // OK on the success dialog logs out to the splash screen.
        clickOk(ShadowAlertDialog.getLatestAlertDialog());
        await(() -> isStarted(SplashScreenActivity.class));
        assertNull(NVRestFactory.getKeyManager().loadUserCredential());
        LoginNewActivity login = Robolectric.setupActivity(LoginNewActivity.class);
        ((EditText) login.findViewById(R.id.username_et)).setText("gina");
        ((EditText) login.findViewById(R.id.password_et)).setText("secret2");
        // The new password, secret2, must now sign in.
        login.findViewById(R.id.login_bar_rl).performClick();
        await(() -> isStarted(NetViewActivity.class));
    }

    @Test
    public void logoutConfirmsWipesTheKeysAndTheNextStartShowsLogin() throws Exception {
        NVAppConfig.isShowHelp(app); // a first run has shown the checklist and the register screen
        NVAppConfig.isFirstEnter(app);
        account("hana");
        NetViewActivity main = more();
        main.findViewById(R.id.more_logout_rl).performClick();
        clickOk(ShadowAlertDialog.getLatestAlertDialog());
        await(main::isFinishing);
        assertNull(NVRestFactory.getKeyManager().loadUserCredential());
        Robolectric.setupActivity(SplashScreenActivity.class);
        // Advancing the clock three seconds lets the splash screen's delayed start run; with no
        // credential it opens login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(isStarted(LoginNewActivity.class));
    }

    @Test
    public void anInvalidTokenShowsTheDialogWhoseOkLogsOutToTheSplash() throws Exception {
        account("ivan");
        // A token the service does not know replaces the valid one, so the main screen's first
        // request is refused.
        NVRestFactory.getKeyManager().storeUserToken(new NVUserToken("expired-token", 1L, Long.MAX_VALUE));
        main();
        AlertDialog dialog = awaitDialog(app.getString(R.string.rr_err_user_pwd_not_match_login));
        clickOk(dialog);
        await(() -> isStarted(SplashScreenActivity.class));
        assertNull(NVRestFactory.getKeyManager().loadUserCredential());
        // After logout a list refresh returns false instead of throwing.
        assertFalse(new MycamList(app).refreshCameraList(null)); // a failed request, not a crash
    }

    @Test
    public void anUpdateCheckEndingAfterTheScreenIsGoneShowsNothing() throws Exception {
        account("jack");
        // The controller is kept so the screen can be taken through pause, stop and destroy.
        ActivityController<NetViewActivity> main = Robolectric.buildActivity(NetViewActivity.class).setup();
        main.get().findViewById(R.id.radio_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.more_version_check_rl).performClick();
        CountDownLatch checked = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only after
        // any task queued there before it, such as an AsyncTask started with execute().
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        checked.await();
        // The screen is destroyed before the check's posted result reaches the looper.
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the check's spinner, so no result dialog appeared after the
        // screen was gone.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    /** Creates the account, logs in as it and gives it these devices (JSON objects). */
    private void account(String username, String... devices) throws Exception {
        signUp(username);
        JSONArray list = new JSONArray();
        for (String device : devices) {
            // Each device's owner is set to this user, replacing any owner in the given JSON; with
            // no devices an empty array is loaded.
            list.put(new JSONObject(device).put("owner", username));
        }
        cloud.loadDevices(list);
    }

    private static void signUp(String username) throws Exception {
        // Every account uses the MD5 of "secret1", which the change-password test enters as the
        // old password.
        NVRestFactory.getRestClient().createUser(new NVRestAPICreateUserRequest(username, NVBusinessUtilA.getMD5("secret1"),
                username + "@example.com", "phone", "en"));
        logIn(username);
    }

    private static void logIn(String username) throws Exception {
        // A new token makes later REST calls in the test act as this user.
        NVRestFactory.getRestClient().createUserToken(new NVRestAPICreateUserTokenRequest(username, NVBusinessUtilA.getMD5("secret1"), "phone", "en"));
    }

    private static List<NVDeviceNode> devices(NVRestAPIGetDevicesRequest.NVGetDevicesCallType type) throws Exception {
        return NVRestFactory.getRestClient().getDevices(new NVRestAPIGetDevicesRequest(type, NVRestAPIGetDevicesRequest.NVGetDevicesCallVersion.v1)).devices;
    }

    private static Long idOf(String deviceName) throws Exception {
        // Only owned devices are searched, so a device is found only while its owner is signed in;
        // null when no name matches.
        for (NVDeviceNode node : devices(NVRestAPIGetDevicesRequest.NVGetDevicesCallType.owned)) {
            if (node.deviceName.equals(deviceName)) {
                return node.deviceID;
            }
        }
        return null;
    }

    private static NetViewActivity main() {
        // setupActivity takes the activity through create, start and resume.
        return Robolectric.setupActivity(NetViewActivity.class);
    }

    private static NetViewActivity more() {
        NetViewActivity main = main();
        main.findViewById(R.id.radio_button2).performClick();
        // Idling commits the More tab's fragment before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static ListView deviceList(Activity main) {
        return (ListView) main.findViewById(R.id.mycam_listview_id);
    }

    /** The list position of the row showing this name (the header is position 0), or -1. */
    private static int rowOf(ListView list, String name) {
        // Starting at 1 skips the header; rows are built through getView, so names are found even
        // for rows not laid out on screen.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // Both the own list's and the shared list's name views are tried, so one helper serves
            // both lists.
            for (int id : new int[] { R.id.mycam_item_dname_id, R.id.friendcam_item_dname_id }) {
                View text = row(list, i).findViewById(id);
                if (text != null && name.equals(((TextView) text).getText().toString())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The row the list's adapter makes for this position. */
    private static View row(ListView list, int position) {
        // A null view to reuse asks the adapter for a freshly built row.
        return list.getAdapter().getView(position, null, list);
    }

    private static View row(ListView list, String name) {
        return row(list, rowOf(list, name));
    }

    private static void longPress(ListView list, String name) {
        int position = rowOf(list, name);
        // The long-click listener is called directly with a fresh row and id 0, without any touch
        // timing.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
    }

    private boolean isStarted(Class<?> type) {
        Intent next;
        // Drains the started-activity queue up to the first match; intents taken off are gone for
        // later calls, and false comes back once the queue is empty so await can ask again.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    private static String messageOf(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null", which matches no expected text.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for a shown dialog (not a spinner) with this message. */
    private static AlertDialog awaitDialog(String message) throws InterruptedException {
        // The one-element array lets the lambda hand back the dialog it read.
        AlertDialog[] shown = new AlertDialog[1];
        // ProgressDialog extends AlertDialog, so spinners are ruled out explicitly.
        await(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(shown[0] instanceof ProgressDialog)
                && shown[0].isShowing() && message.equals(messageOf(shown[0])));
        return shown[0];
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work the click posted, such as the logout that follows OK.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts its results to it). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idleFor also advances the looper's clock 10 ms each round, so runnables posted with
            // a delay come due as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
