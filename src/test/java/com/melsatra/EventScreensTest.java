/*
 * Exercises the motion-event list, the picture pager, event deletion, push notifications and
 * logout against a local cloud service started on the port of the app's configured REST URL. Each
 * test starts with a new account signed in as Owner9 and one owned camera set as the profile's
 * current device. It then opens MoveListActivity with a plain intent and drives it through clicks,
 * touch events and adapter calls. Loads finish in the background, so every check goes through
 * await, which idles the main looper until the expected state appears or ten seconds pass. The
 * event manager singleton is cleared after each test so events do not carry over.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceEventsRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.NVDeviceEventManager;
import com.melsatra.manager.ProfileManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudService;

/**
 * The motion-event jobs, opened as the camera screen's "events" does (no extras, the camera as the
 * current node), against the cloud stand-in and its picture store; and the push of an event.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventScreensTest {

    /**
     * Serial of the single camera every test registers; the event calls and the picture folder
     * both key on it.
     */
    private static final String SERIAL = "NV0009EVT";
    private Application app;
    private CloudService cloud;
    private NVDeviceNode node;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The service listens on the port taken from rest_base_url, so the app's own REST client
        // reaches it unchanged.
        cloud = CloudService.start(Uri.parse(app.getString(R.string.rest_base_url)).getPort());
        // Storage is reported as mounted for the whole test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The field is static, so it outlives a test in the same JVM; clearing it lets the list
        // screen set it again for this test's account.
        MoveListActivity.clientManager = null; // kept by the class over the last test's preferences
        // Creating the user and then a token signs in, so later REST calls in setup and in
        // serviceEvents act as this user; the password is the MD5 of "secret1".
        NVRestFactory.getRestClient().createUser(new NVRestAPICreateUserRequest("Owner9", NVBusinessUtilA.getMD5("secret1"),
                "owner9@example.com", "phone", "en"));
        NVRestFactory.getRestClient().createUserToken(new NVRestAPICreateUserTokenRequest("Owner9", NVBusinessUtilA.getMD5("secret1"), "phone", "en"));
        cloud.loadDevices(new JSONArray("[{serialNumber:'" + SERIAL + "', deviceName:'Nursery', owner:'owner9', serverAddr:'127.0.0.1:1'}]"));
        // Reading the owned devices back gives node the service-assigned deviceID that
        // serviceEvents needs; get(0) is the only device loaded.
        node = NVRestFactory.getRestClient().getDevices(new NVRestAPIGetDevicesRequest(NVRestAPIGetDevicesRequest.NVGetDevicesCallType.owned,
                NVRestAPIGetDevicesRequest.NVGetDevicesCallVersion.v1)).devices.get(0);
        ProfileManager.getInstance().setCurrentDeviceNode(node); // as the camera list does
    }

    @After
    public void stop() {
        // The manager is a singleton, so without this the next test would start with this test's
        // events.
        NVDeviceEventManager.getinstance().clear();
        cloud.stop();
    }

    @Test
    public void listShowsTheNewestWithPicturesRefreshesAndLoadsMore() throws Exception {
        // Twelve events leave two beyond the first page, which openList expects to hold at most
        // ten.
        MoveListActivity screen = openList(12);
        ListView list = list(screen);
        NVDeviceEvent newest = events(screen).get(0);
        TextView time = (TextView) list.getChildAt(1).findViewById(R.id.movelist_item_time_id); // row 1: under the header
        // SimpleDateFormat uses the default time zone, matching how the row formats the event's
        // millisecond time.
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(newest.time)), time.getText().toString());
        // A width of 320 means the row holds a real bitmap rather than a placeholder; the file
        // check after it shows the download was also written to the cache path.
        await(() -> picture(list.getChildAt(1).findViewById(R.id.movelist_item_image_id)) == 320);
        assertTrue(new File(path(newest)).length() > 0);

        // The new event exists only on the service, so the list shows it only after the refresh
        // below.
        cloud.addEvent(SERIAL); // the camera reports motion
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 10 and moves in twelve steps of 50 pixels to y 610, a 600-pixel
        // pull downward that refreshes the list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 610, 0));
        // Event ids grow with each added event, so a larger id at position 0 shows the refreshed
        // list starts with the new event.
        await(() -> events(screen).get(0).eventID > newest.eventID);

        // The footer is the adapter's last position; getView with a null view builds it fresh, and
        // its first child is the load-more control.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.getChildAt(0).performClick(); // "load more"
        // The service now holds 12 + 1 = 13 events, and after load more the list must hold all of
        // them.
        await(() -> events(screen).size() == 13);
        // Loaded events are appended in descending id order, so position 12 is older than position
        // 9.
        assertTrue(events(screen).get(12).eventID < events(screen).get(9).eventID);
        // The loading area is hidden once the list has content; the deletion test shows the same
        // view as the empty notice.
        assertEquals(View.GONE, screen.findViewById(R.id.movelist_loading_ll).getVisibility());
    }

    @Test
    public void theLastEventOpensInThePagerWithTheOthersInOrderAndIsSharedAndSaved() throws Exception {
        // Three events fit one page, so positions 1 to 3 hold events 0 to 2 under the header,
        // newest first.
        MoveListActivity screen = openList(3);
        ListView list = list(screen);
        List<NVDeviceEvent> events = events(screen);
        // Waiting on the last row means its picture has been cached before the folder is emptied.
        await(() -> picture(list.getChildAt(3).findViewById(R.id.movelist_item_image_id)) == 320);
        // The folder is NVAppConfig.IMAGE_PATH plus owner and serial, the same layout path()
        // builds.
        for (File f : new File(NVAppConfig.IMAGE_PATH, "owner9/" + SERIAL).listFiles()) {
            f.delete(); // the pager downloads what is not cached
        }
        // Position 3 is the oldest of the three events, list index 2.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent shown = shadowOf(app).getNextStartedActivity();
        // The pager is given the clicked picture's path even though that file was just deleted.
        assertEquals(path(events.get(2)), shown.getStringExtra("imagepath"));
        Activity pager = Robolectric.buildActivity(CaptureShareActivity.class, shown).setup().get();
        ViewPager pages = (ViewPager) pager.findViewById(R.id.vPager);
        // Pages are found by id, each page view carrying its page index; page 0 shows the clicked
        // event.
        await(() -> picture(pages.findViewById(0)) == 320);
        assertEquals(path(events.get(2)), share(pager).getPath());
        pages.setCurrentItem(1); // then the others in order
        await(() -> picture(pages.findViewById(1)) == 320);
        // Page 1 holds the newest event, events.get(0), so the remaining events follow the clicked
        // one from the top of the list.
        assertEquals(path(events.get(0)), share(pager).getPath());
        // Saving inserts a row through the content resolver; the last recorded insert must name
        // the current page's file.
        pager.findViewById(R.id.capture_opt_save_id).performClick();
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertTrue(inserts.get(inserts.size() - 1).getContentValues().toString().contains(events.get(0).param + ".jpg")); // the gallery's row
    }

    @Test
    public void oneThenSeveralSelectedEventsAreDeletedFromTheService() throws Exception {
        MoveListActivity screen = openList(3);
        ListView list = list(screen);
        // The newest event, at row 1, is the one deleted first.
        Long first = events(screen).get(0).eventID;
        View edit = screen.findViewById(R.id.navbar_next_button_tv);
        edit.performClick(); // Delete: the rows get checkboxes
        // Idling lets the list redraw in edit mode before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.movelist_item_cb).getVisibility());
        // In edit mode an item click selects the row rather than opening the pager.
        list.performItemClick(list.getChildAt(1), 1, 1);
        edit.performClick(); // Done
        await(() -> events(screen).size() == 2);
        // The service is checked too, so a delete that only removed the row from the screen would
        // fail here.
        assertTrue(serviceEvents().stream().noneMatch(e -> e.eventID.equals(first)));
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two selections made by the two paths: an item click on row 1 and a direct click on row
        // 2's checkbox.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.getChildAt(2).findViewById(R.id.movelist_item_cb).performClick();
        edit.performClick();
        await(() -> events(screen).isEmpty());
        assertTrue(serviceEvents().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.movelist_loading_ll).getVisibility()); // the empty notice
    }

    @Test
    public void aPushedEventShowsANotificationThatOpensTheApp() throws Exception {
        // The push carries an alert text and the event time in milliseconds as a string; the
        // notification must show both.
        Bundle push = new Bundle();
        push.putString("alert", "Motion at Nursery");
        push.putString("time", "1700000000000");
        GCMRegistrar.deliver(app, push);
        // Delivery only starts the service's intent, so the service is built from that started
        // intent and run for one command.
        Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getNotification(0);
        String text = shadowOf(shown).getContentText().toString();
        assertTrue(text.contains("Motion at Nursery")
                && text.contains(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L))));
        // Sending the notification's pending intent opens the main screen.
        shown.contentIntent.send();
        assertEquals(NetViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With no events openList still waits for the first load; opening the list is what removes
        // the notification.
        openList(0);
        assertEquals(0, shadowOf(notifications).size()); // the events list clears them
    }

    @Test
    public void logoutWipesThePictureStoreCredentials() throws Exception {
        openList(0);
        // The list screen builds the picture-store client on open; waiting for it gives logout
        // something to clear.
        await(() -> MoveListActivity.clientManager.s3() != null);
        NetViewActivity main = Robolectric.setupActivity(NetViewActivity.class);
        // Idling after the tab click commits the More fragment before its rows are looked up.
        main.findViewById(R.id.radio_button2).performClick(); // More
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.more_logout_rl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(main::isFinishing);
        assertNull(MoveListActivity.clientManager.s3());
        // Logout must clear both the static client and the stored credential preferences.
        assertTrue(NVBusinessUtilA.getAWSCredentialSP(app).getAll().isEmpty());
    }

    /** The camera reports this many events, then its events list is opened and its first page awaited. */
    private MoveListActivity openList(int count) throws Exception {
        // Events are added before the screen opens so its first load already includes them.
        for (int i = 0; i < count; i++) {
            cloud.addEvent(SERIAL);
        }
        MoveListActivity screen = Robolectric.buildActivity(MoveListActivity.class, new Intent(app, MoveListActivity.class)).setup().get();
        // The first load shows a ProgressDialog; once the latest dialog is that spinner and no
        // longer showing, the load has finished.
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        // The first page holds at most ten, so openList(12) expects 10 and openList(0) expects 0.
        assertEquals(Math.min(count, 10), events(screen).size());
        return screen;
    }

    private static ListView list(MoveListActivity screen) {
        return (ListView) screen.findViewById(R.id.movelist_listview_id);
    }

    private static List<NVDeviceEvent> events(MoveListActivity screen) {
        // Reads the adapter's data, the whole loaded list, not only the rows currently laid out.
        return screen.mAdapter.getData();
    }

    private static String path(NVDeviceEvent event) {
        // The folder uses lowercase owner9 as the device record gives it, not Owner9 from sign-up.
        return NVAppConfig.IMAGE_PATH + "owner9/" + SERIAL + "/" + event.param + ".jpg";
    }

    private List<NVDeviceEvent> serviceEvents() throws Exception {
        // Reads the camera's events straight from the service in descending order, so deletes are
        // checked where they are stored.
        return NVRestFactory.getRestClient().getDeviceEvents(new NVRestAPIGetDeviceEventsRequest(node.deviceID,
                NVRestAPIGetDeviceEventsRequest.NVGetDeviceEventsCallOrder.desc, 0L, 10L,
                NVRestAPIGetDeviceEventsRequest.NVGetDeviceEventsCallVersion.v1)).events;
    }

    private Uri share(Activity pager) {
        pager.findViewById(R.id.navbar_next_button_tv).performClick();
        // The share button starts a chooser; the intent wrapped in its EXTRA_INTENT carries the
        // picture's uri in EXTRA_STREAM.
        return ((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** The width of the picture shown, 0 for none or a placeholder. */
    private static int picture(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        // Any drawable that is not a bitmap, or none at all, counts as 0.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper so results posted by background threads run, then
        // sleeps 10 ms to let those threads progress; after 10 seconds the assertion fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
