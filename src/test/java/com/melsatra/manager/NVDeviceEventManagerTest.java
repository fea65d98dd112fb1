/*
 * Drives NVDeviceEventManager's paging against a local CloudService holding two devices, one with
 * 13 events and one with none. Results come back as Handler messages on the main looper, so
 * await() keeps idling that looper until a condition holds and then clears the recorded messages
 * before the next wait. The test checks a first page of 10 in descending eventID, a second page
 * appended after it, an empty list for the other device, and that clear() during a pending load
 * neither crashes a thread nor lets the list refill.
 */
package com.melsatra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.dorel.safety1.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import standin.cloud.CloudService;

/** Paging of a device's events, newest first, 10 at a time, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NVDeviceEventManagerTest {

    private CloudService cloud;
    /**
     * The what of each message posted to the handler, in order; await() empties it after each
     * successful wait.
     */
    private final List<Integer> messages = new ArrayList<>();
    private final NVDeviceEventManager manager = NVDeviceEventManager.getinstance();

    @After
    public void stop() {
        manager.clear();
        cloud.stop();
    }

    @Test
    public void firstPageThenTheNextFromTheLastIdThenAnEmptyList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = CloudService.start(Uri.parse(app.getString(R.string.rest_base_url)).getPort());
        // A user and a token are created so the manager's requests run as the owner of both
        // devices loaded next.
        NVRestFactory.getRestClient().createUser(new NVRestAPICreateUserRequest("pager1", NVBusinessUtilA.getMD5("secret1"), "p@example.com", "phone", "en"));
        NVRestFactory.getRestClient().createUserToken(new NVRestAPICreateUserTokenRequest("pager1", NVBusinessUtilA.getMD5("secret1"), "phone", "en"));
        // Device 501 receives the 13 events added below, and device 502 gets none.
        cloud.loadDevices(new JSONArray("[{deviceID:501, serialNumber:'NV0501', owner:'pager1'}, {deviceID:502, serialNumber:'NV0502', owner:'pager1'}]"));
        for (int i = 0; i < 13; i++) {
            cloud.addEvent("NV0501");
        }
        AmazonClientManager pictures = new AmazonClientManager(NVBusinessUtilA.getAWSCredentialSP(app));
        // The handler only records what; it runs only when await() idles the main looper.
        manager.init(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        }, pictures);
        await(() -> pictures.s3() != null); // the picture store's credentials come first

        // Of the 13 events, the first page holds 10, newest first by eventID.
        manager.reset(501L);
        await(() -> messages.contains(NVDeviceEventManager.REQUEST_LIST_SUCCESS));
        List<NVDeviceEvent> page = new ArrayList<>(manager.getData());
        assertEquals(10, page.size());
        for (int i = 1; i < page.size(); i++) {
            assertTrue(page.get(i - 1).eventID > page.get(i).eventID);
        }
        // Iterators over java.util lists usually fail fast after a structural change, so stepping
        // this one after the append checks that getData() tolerates the change.
        Iterator<NVDeviceEvent> shown = manager.getData().iterator(); // a screen going through the rows
        manager.next(501L);
        await(() -> messages.contains(NVDeviceEventManager.REQUEST_LIST_SUCCESS));
        shown.next(); // the page added meanwhile does not break it
        // The second page holds the remaining 3, giving 10 + 3 = 13; the first 10 are unchanged
        // and the eleventh is older than the old last one.
        assertEquals(13, manager.getData().size());
        assertEquals(page, manager.getData().subList(0, 10));
        assertTrue(manager.getData().get(10).eventID < page.get(9).eventID);
        // Device 502 has no events, so the reset must replace the list with an empty one rather
        // than keep device 501's events.
        manager.reset(502L);
        await(() -> messages.contains(NVDeviceEventManager.REQUEST_LIST_SUCCESS));
        assertTrue(manager.getData().isEmpty());

        // A default uncaught-exception handler gathers exceptions from any background thread, so a
        // crash in the pending load lands in crashes instead of going unseen; the previous handler
        // is restored afterwards.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new Vector<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        manager.reset(501L);
        manager.clear(); // the screen is left while its list loads
        Thread.sleep(500);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertTrue(manager.getData().isEmpty()); // not refilled for a screen that is gone
    }

    /** Runs the main looper until the condition holds; a list message is then taken off. */
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit; each round runs every due main-looper task, then sleeps 10 ms so
        // background threads can make progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Clearing here means the next wait for REQUEST_LIST_SUCCESS needs a new message rather
        // than the one just seen.
        messages.clear();
    }
}
