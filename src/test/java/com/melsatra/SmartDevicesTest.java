/*
 * Robolectric tests that open each smart-device screen with the current device node and launch
 * flag set, then wait for its background work by spinning the main looper. Before each test,
 * start() launches a local CloudService on the port named in rest_base_url, points the JVM's
 * plain-HTTP proxy at that port, signs up and logs in one user, and loads five owned devices.
 * Tests compare what a screen shows against device state read back through an NVIOTClient from
 * client(). They also reset shared static flags, such as MyCamFragment.needRefresh, before the
 * action that should change them. stop() clears the proxy settings and stops the service, so each
 * test begins with fresh state.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.fragmet.MyCamFragment;
import com.melsatra.iot.client.NVIOTClient;
import com.melsatra.iot.client.NVIOTClientFactory;
import com.melsatra.iot.client.exception.NVIOTServiceException;
import com.melsatra.iot.client.exception.NVIOTUserAuthFailedException;
import com.melsatra.iot.common.device.units.impl.IndicatorBody;
import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.iot.products.handler.AirPollutionDetectorHandler;
import com.melsatra.iot.products.handler.PIRHandler;
import com.melsatra.iot.products.handler.WeatherStationHandler;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.NVIOTClientKeyManager;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudService;

/**
 * The smart-device jobs, each screen opened as the main list opens it (current node + the flag it
 * sets), against the cloud stand-in, which also serves the IoT service and the socket relay (the
 * relay host reached through the JVM's HTTP proxy setting).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartDevicesTest {

    /**
     * The password hash is computed once and reused for user creation, token creation and every
     * client key manager, including the second user's.
     */
    private static final String PASSHASH = NVBusinessUtilA.getMD5("secret1");
    private Application app;
    private CloudService cloud;
    /**
     * The REST port is kept here because the socket test points the proxy elsewhere and must
     * restore it afterwards.
     */
    private int port;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The service has to listen on the exact port the app's REST base URL names, because the
        // app's own REST calls go there.
        port = Uri.parse(app.getString(R.string.rest_base_url)).getPort();
        cloud = CloudService.start(port);
        // Plain-HTTP traffic, including the relay host the socket screen uses, goes through this
        // proxy to the same local service.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // The user is created before its token is requested; later REST calls such as getDevices
        // in node() then list this user's devices.
        NVRestFactory.getRestClient().createUser(new NVRestAPICreateUserRequest("ivyiot", PASSHASH, "ivy@example.com", "phone", "en"));
        NVRestFactory.getRestClient().createUserToken(new NVRestAPICreateUserTokenRequest("ivyiot", PASSHASH, "phone", "en"));
        JSONArray devices = new JSONArray();
        // The serial prefixes pick devices for the tests: 2000 the switch, 2001 the weather
        // station, 2002 air quality, 2003 the PIR and 0300 the socket.
        for (String serial : new String[] { "2000SW01", "2001WS01", "2002AQ01", "2003PR01", "0300SK01" }) {
            devices.put(new JSONObject().put("serialNumber", serial).put("owner", "ivyiot"));
        }
        cloud.loadDevices(devices);
        // After the reset, getLatestAlertDialog sees only this test's dialogs, which noProgress
        // and awaitDialog depend on.
        ShadowAlertDialog.reset();
    }

    @After
    public void stop() {
        // The properties are cleared so that a later test in the same JVM does not send HTTP to a
        // port nobody listens on.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        cloud.stop();
    }

    @Test
    public void pirShowsItsUnitsSendsAChangeAndRefreshes() throws Exception {
        PIRActivity pir = open("2003", PIRActivity.class);
        ToggleButton beep = pir.findViewById(R.id.beep), tone = pir.findViewById(R.id.tone), led2 = pir.findViewById(R.id.led2),
                workmode = pir.findViewById(R.id.workmode);
        Spinner bell = pir.findViewById(R.id.bell_sp), led1 = pir.findViewById(R.id.led1_sp);
        // The first load has finished when the stored units are shown and the progress dialog is
        // gone.
        await(() -> beep.isChecked() && led2.isChecked() && bell.getSelectedItemPosition() == 1 && noProgress());
        assertFalse(tone.isChecked() || workmode.isChecked() || led1.getSelectedItemPosition() != 0);
        tone.performClick();
        // A click passes only once the device itself holds the new value, polled with a separate
        // client.
        awaitUnits("2003", units -> { PIRHandler h = new PIRHandler(); h.setUnits(units); return h.getTone().status == 1; });
        led1.setSelection(1);
        awaitUnits("2003", units -> { PIRHandler h = new PIRHandler(); h.setUnits(units); return h.getLED1().status == 1; });
        IndicatorBody on = new IndicatorBody(); // the work mode is changed elsewhere; a refresh shows it
        on.status = 1;
        // The change is written straight to the device through the client, so the open screen can
        // learn of it only by refreshing.
        client().updateDeviceUnits(id("2003"), new PIRHandler().actionSet("18:0", on));
        pir.findViewById(R.id.refresh_bt).performClick();
        await(() -> workmode.isChecked() && noProgress());
        // The refresh must keep the tone and LED changes made through the screen earlier.
        assertTrue(tone.isChecked() && beep.isChecked() && led1.getSelectedItemPosition() == 1);
        ActivityController<PIRActivity> closed = Robolectric.buildActivity(PIRActivity.class).setup(); // closed while refreshing
        // Its first load finishes before the refresh click, so the dialog being checked belongs to
        // the refresh.
        await(() -> noProgress());
        closed.get().findViewById(R.id.refresh_bt).performClick();
        closed.destroy();
        // Destroying the screen mid-refresh must not leave a progress dialog showing.
        assertTrue(noProgress());
    }

    @Test
    public void weatherStationShowsReadingsThenNewOnesAfterARefresh() throws Exception {
        WeatherStationActivity ws = open("2001", WeatherStationActivity.class);
        // After loading, PM2.5 reads 115; after a refresh, every reading below is one step higher,
        // for example CO2 500 becomes 501 and temperature 21.0 becomes 21.1.
        await(() -> text(ws, R.id.weather_pm25_tv).equals("115") && noProgress());
        assertReadings(ws, "500", "21.0", "49.2%", "1013.2", 100, 300);
        ws.findViewById(R.id.weather_refresh).performClick();
        await(() -> text(ws, R.id.weather_pm25_tv).equals("116") && noProgress());
        assertReadings(ws, "501", "21.1", "49.3%", "1013.3", 101, 301);
        // The shown time is the newest lastSync among the device's units, formatted in the default
        // time zone; with no units it would stay at 0.
        long last = 0;
        for (UnitObj unit : client().getDevice(id("2001")).getUnits()) {
            last = Math.max(last, unit.getLastSync());
        }
        assertEquals(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date(last)), text(ws, R.id.weather_time_tv));
    }

    @Test
    public void airQualityShowsFormaldehydeAndTvocWithNeedlesAndRefreshes() throws Exception {
        AirQualityActivity aq = open("2002", AirQualityActivity.class);
        // The raw values 40 and 200 from the decoder test appear as 0.4ppm and 0.20mg/m3.
        await(() -> text(aq, R.id.airquality_fo_percentage_tv).equals("0.4ppm") && noProgress());
        assertEquals("0.20mg/m3", text(aq, R.id.airquality_tvoc_percentage_tv));
        assertEquals(-90f, needle(aq, R.id.airquality_fo_pointer), 0.01f);
        assertEquals(-120f, needle(aq, R.id.airquality_tvoc_pointer), 0.01f);
        aq.findViewById(R.id.airquality_refresh).performClick();
        await(() -> text(aq, R.id.airquality_fo_percentage_tv).equals("0.41ppm") && noProgress());
        // The needle angle comes from the animation's target angle: formaldehyde going from 0.4 to
        // 0.41ppm moves it from -90 to -88.5, or 1.5 degrees per 0.01ppm.
        assertEquals(-88.5f, needle(aq, R.id.airquality_fo_pointer), 0.01f);
        assertEquals(-119.85f, needle(aq, R.id.airquality_tvoc_pointer), 0.01f);
    }

    @Test
    @Config(qualifiers = "de")
    public void airQualityReadsUnderACommaLocaleAndClosesWithNoDevice() throws Exception {
        AirQualityActivity aq = open("2002", AirQualityActivity.class);
        // Under a German locale the reading is still expected with a decimal point, so parsing and
        // formatting must not depend on the locale.
        await(() -> text(aq, R.id.airquality_fo_percentage_tv).equals("0.4ppm") && noProgress());
        ProfileManager.getInstance().setCurrentDeviceNode(null);
        // With no current device node, the screen must still run its whole lifecycle without
        // throwing.
        Robolectric.buildActivity(AirQualityActivity.class).setup().destroy();
    }

    @Test
    public void smartDeviceSettingsRenameReconfigureAndShare() throws Exception {
        AirQualityActivity aq = open("2002", AirQualityActivity.class);
        aq.findViewById(R.id.airquality_setting).performClick();
        Activity settings = startNext(MySmartDeviceSettingActivity.class);
        settings.findViewById(R.id.my_smartdevice_setting_devicename_rl).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Kitchen air");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast shows the rename has completed, so the label and the stored name can
        // now be checked.
        await(() -> app.getString(R.string.succ_str).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(settings, R.id.my_smartdevice_setting_devicename_tv).endsWith(" Kitchen air"));
        // node() asks the service again, so this checks the name the service stored.
        assertEquals("Kitchen air", node("2002").deviceName);

        settings.findViewById(R.id.my_smartdevice_setting_wifi_rl).performClick();
        Activity config = startNext(ConfigSmartDevicesActivity.class);
        // The flag is cleared first so the assertion below shows whether this configuration set
        // it.
        MyCamFragment.needRefresh = false;
        configure(config, R.id.config_smartdevice_ssid_et, R.id.config_smartdevice_password_et, R.id.navbar_next_button_tv);
        assertFalse(MyCamFragment.needRefresh); // re-configuring adds nothing to the list

        settings.findViewById(R.id.my_smartdevice_setting_share_rl).performClick();
        // Tapping the share row should start the screen that revokes shares.
        startNext(RevokeActivity.class);
    }

    @Test
    public void socketSwitchesBothOutletsShowsARelayFailureAndSendsItsWifiSetup() throws Exception {
        MySocketActivity socket = open("0300", MySocketActivity.class);
        ImageView one = socket.findViewById(R.id.mysocket_switch1_iv), two = socket.findViewById(R.id.mysocket_switch2_iv);
        // The second outlet's image is visible only after the first load, so both states are known
        // once it is.
        await(() -> shows(one, R.drawable.switch_off) && shows(two, R.drawable.switch_off) && two.getVisibility() == View.VISIBLE);
        one.performClick();
        await(() -> shows(one, R.drawable.switch_on) && one.getVisibility() == View.VISIBLE);
        two.performClick();
        await(() -> shows(two, R.drawable.switch_on) && two.getVisibility() == View.VISIBLE);
        two.performClick();
        await(() -> shows(two, R.drawable.switch_off) && two.getVisibility() == View.VISIBLE);
        // A new screen reads the states again, proving they were stored rather than only drawn.
        MySocketActivity again = open("0300", MySocketActivity.class); // the relay kept the states
        await(() -> shows(again.findViewById(R.id.mysocket_switch1_iv), R.drawable.switch_on)
                && again.findViewById(R.id.mysocket_switch2_iv).getVisibility() == View.VISIBLE);
        assertTrue(shows(again.findViewById(R.id.mysocket_switch2_iv), R.drawable.switch_off));

        // Binding port 0 takes a free port; closing it at once leaves a port where connections are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) { // a relay that cannot be reached
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        one.performClick();
        two.performClick();
        // Both clicks fail and produce the network error dialog, and the images must keep their
        // last stored states.
        awaitDialog(app.getString(R.string.error_net_str));
        await(() -> two.getVisibility() == View.VISIBLE);
        assertTrue(shows(one, R.drawable.switch_on) && shows(two, R.drawable.switch_off));
        // The real port is restored before the Wi-Fi setup, which sends over HTTP again.
        System.setProperty("http.proxyPort", String.valueOf(port));

        socket.findViewById(R.id.navbar_next_button_tv).performClick();
        Activity wifi = startNext(GetLocalWiFiListActivity.class);
        configure(wifi, R.id.qrconfig_ssid_et, R.id.qrconfig_password_et, R.id.navbar_next_button_tv);
    }

    @Test
    public void smartSwitchTurnsOnAndKeepsATimerSetInTheTimerScreen() throws Exception {
        SmartSwitchActivity sw = open("2000", SmartSwitchActivity.class);
        ImageView button = sw.findViewById(R.id.smartswitch_switch_iv);
        button.performClick();
        await(() -> shows(button, R.drawable.switch_on));
        sw.findViewById(R.id.smartswitch_timer_rl).performClick();
        // The same intent is used below to deliver the timer screen's result, so the switch screen
        // matches it to its own request.
        Intent edit = shadowOf(app).getNextStartedActivity();
        Activity timer = Robolectric.buildActivity(SettingSwitchTimerActivity.class, edit).setup().get();
        TimePicker picker = timer.findViewById(R.id.timePicker1);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        // These taps choose "on", turn on repeat, tick Monday and Friday, then confirm, which sets
        // the timer screen's result.
        for (int id : new int[] { R.id.setting_switch_on_tv, R.id.setting_switch_repeat_iv, R.id.setting_switch_timer_mon_tv,
                R.id.setting_switch_timer_fri_tv, R.id.setting_switch_timer_select_bt }) {
            timer.findViewById(id).performClick();
        }
        shadowOf(sw).receiveResult(edit, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        // The label combines the picker's time and the chosen action and days: 7 and 30 give
        // "07:30 switch on, Mon Fri".
        await(() -> text(sw, R.id.smartswitch_timer_tv).equals("07:30 switch on, Mon Fri"));
        SmartSwitchActivity again = open("2000", SmartSwitchActivity.class); // read back from the device
        await(() -> text(again, R.id.smartswitch_timer_tv).equals("07:30 switch on, Mon Fri")
                && shows(again.findViewById(R.id.smartswitch_switch_iv), R.drawable.switch_on));
    }

    @Test
    public void theSmartDeviceSetupAddsTheDeviceAndRefreshesTheList() throws Exception {
        MyCamFragment.needRefresh = false;
        // With bind_flag true the screen adds a new device, so a successful send must set
        // needRefresh.
        configure(startNext(ConfigSmartDevicesActivity.class, new Intent(app, ConfigSmartDevicesActivity.class).putExtra("bind_flag", true)),
                R.id.config_smartdevice_ssid_et, R.id.config_smartdevice_password_et, R.id.navbar_next_button_tv);
        assertTrue(MyCamFragment.needRefresh); // the main list reloads to show the new device
    }

    @Test
    public void clientDecodesEachProductAndMapsRefusals() throws Exception {
        PIRHandler pir = new PIRHandler();
        // The handlers decode raw unit values without scaling: the weather station reports
        // temperature 1500 and humidity 452 as integers.
        pir.setUnits(client().getDevice(id("2003")).getUnits());
        assertEquals(1, pir.getBell().status);
        assertEquals(0, pir.getWorkMode().workMode);
        assertFalse(pir.getAlarm().on);
        assertEquals(90, pir.getBattery().battery);
        WeatherStationHandler ws = new WeatherStationHandler();
        ws.setUnits(client().getDevice(id("2001")).getUnits());
        assertEquals(115, ws.getPM25().pm25);
        assertEquals(300, ws.getCO2().co2);
        assertEquals(1500, ws.getTemperature().temperature);
        assertEquals(452, ws.getHumidity().humidity);
        assertEquals(10132, ws.getAtm().atm);
        AirPollutionDetectorHandler aq = new AirPollutionDetectorHandler();
        aq.setUnits(client().getDevice(id("2002")).getUnits());
        assertEquals(40, aq.getFormaldehyde().value.intValue());
        assertEquals(200, aq.getTVOC().value.intValue());

        NVRestFactory.getRestClient().createUser(new NVRestAPICreateUserRequest("jackiot", PASSHASH, "jack@example.com", "phone", "en"));
        // A wrong app id and a wrong password both fail authentication before any device is looked
        // up.
        expect(NVIOTUserAuthFailedException.class, client("another-app", "ivyiot", PASSHASH), "2003");
        expect(NVIOTUserAuthFailedException.class, client("f57ad0e472", "ivyiot", NVBusinessUtilA.getMD5("wrong")), "2003");
        // A real user asking for another user's device gets a service error rather than an
        // authentication error.
        expect(NVIOTServiceException.class, client("f57ad0e472", "jackiot", PASSHASH), "2003"); // not his device
        expect(NVIOTServiceException.class, client(), "0300"); // not a smart device
    }

    // Helpers

    /** Opens the screen as the main list does for a tap on the device with this serial prefix. */
    private <T extends Activity> T open(String prefix, Class<T> screen) throws Exception {
        // Both values are set before setup() runs onCreate, matching what the main list does
        // before it starts a screen.
        ProfileManager.getInstance().setCurrentDeviceNode(node(prefix));
        MySmartDeviceSettingActivity.invokeFromMycameraList = true;
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Each call sends a fresh request for owned devices and returns the first serial that matches;
     * no match fails the test.
     */
    private static NVDeviceNode node(String prefix) throws Exception {
        for (NVDeviceNode node : NVRestFactory.getRestClient().getDevices(new NVRestAPIGetDevicesRequest(
                NVRestAPIGetDevicesRequest.NVGetDevicesCallType.owned, NVRestAPIGetDevicesRequest.NVGetDevicesCallVersion.v1)).devices) {
            if (node.serialNumber.startsWith(prefix)) {
                return node;
            }
        }
        throw new AssertionError("no device " + prefix);
    }

    private static String id(String prefix) throws Exception {
        // The client addresses devices by the numeric deviceID passed as a string, not by serial
        // number.
        return String.valueOf(node(prefix).deviceID);
    }

    private NVIOTClient client() {
        return client("f57ad0e472", "ivyiot", PASSHASH);
    }

    private NVIOTClient client(String appId, String username, String passhash) {
        // The factory is initialised again on every call, with the given app id and a key manager
        // for these credentials, before a client is requested.
        NVIOTClientFactory.init(appId, NVIOTClientKeyManager.getInstance(app, username, passhash));
        return NVIOTClientFactory.getInstance().getClient(NVRegion.fromName(""));
    }

    private static void expect(Class<? extends Exception> type, NVIOTClient client, String prefix) throws Exception {
        // fail throws an AssertionError, which catch(Exception) does not catch, so a call that
        // succeeds fails with "no refusal".
        try {
            client.getDevice(id(prefix));
            fail("no refusal");
        } catch (Exception e) {
            // Only an exact class match passes; a subclass of the expected exception fails.
            assertEquals(type, e.getClass());
        }
    }

    private void awaitUnits(String prefix, java.util.function.Predicate<List<UnitObj>> test) throws Exception {
        // The id and client are set up once, so each poll costs one getDevice call.
        String id = id(prefix);
        NVIOTClient client = client();
        await(() -> {
            try {
                return test.test(client.getDevice(id).getUnits());
            } catch (Exception e) {
                // Checked exceptions are wrapped so the lambda fits BooleanSupplier; a failing
                // call ends the wait at once instead of being retried.
                throw new IllegalStateException(e);
            }
        });
    }

    private Activity startNext(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once; if none was started the intent is null and the next call throws.
        return startNext(screen, shadowOf(app).getNextStartedActivity());
    }

    private static Activity startNext(Class<? extends Activity> screen, Intent intent) {
        // Checking the intent's target first gives a clear failure when a tap opened some other
        // screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Enters a Wi-Fi network on a SmartConfig screen (the phone on Wi-Fi) and sends it. */
    private void configure(Activity screen, int ssid, int password, int send) throws Exception {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        ((EditText) screen.findViewById(ssid)).setText("HomeNet");
        ((EditText) screen.findViewById(password)).setText("home-secret");
        screen.findViewById(send).performClick();
        // The send counts as complete only when the success dialog appears; a send that never
        // succeeds times out inside await.
        awaitDialog(app.getString(R.string.alert_successfully_connected));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertReadings(Activity ws, String co2, String temp, String humidity, String atm, int pm25Bar, int co2Bar) {
        assertEquals(co2, text(ws, R.id.weather_co2_tv));
        assertEquals(temp, text(ws, R.id.weather_temp_tv));
        assertEquals(humidity, text(ws, R.id.weather_humi_tv));
        assertEquals(atm, text(ws, R.id.weather_atm_tv));
        assertEquals(pm25Bar, ((SeekBar) ws.findViewById(R.id.weather_pm25_sb)).getProgress());
        assertEquals(co2Bar, ((SeekBar) ws.findViewById(R.id.weather_co2_sb)).getProgress());
    }

    private static float needle(Activity screen, int id) {
        // The needle angle is the target angle of the view's current rotation animation, read from
        // its private field because no getter is used.
        return ReflectionHelpers.getField(screen.findViewById(id).getAnimation(), "mToDegrees");
    }

    private static boolean shows(ImageView view, int drawable) {
        // The switch state is judged by the resource the drawable was inflated from, not by its
        // pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
    }

    private static boolean noProgress() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Only the newest dialog is checked: no dialog, some other kind of dialog, or a dismissed
        // progress dialog all count as idle.
        return !(latest instanceof ProgressDialog && latest.isShowing());
    }

    private static void awaitDialog(String message) throws InterruptedException {
        await(() -> {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing message into "null", so the check fails instead of
            // throwing.
            return shown != null && shown.isShowing() && message.equals(String.valueOf(shadowOf(shown).getMessage()));
        });
    }

    /** Runs the main looper until the condition holds (background work posts its results to it). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // There are at most 1000 rounds of running the posted main-thread tasks and sleeping 10
        // ms, about ten seconds plus task time, while background threads proceed.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The last check runs after the final idle, so a condition met in the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
