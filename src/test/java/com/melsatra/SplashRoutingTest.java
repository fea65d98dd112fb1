/*
 * Checks where SplashScreenActivity sends the user once its delay has passed, under Robolectric.
 * Each routing test builds the splash, advances the main looper's clock past the delay, then reads
 * which activity the application was next asked to start. Reading both first-run flags first puts
 * the app in its later-launch state, and whether a credential is stored decides between login and
 * the main screen.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.melsatra.app.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The splash's routing after its 2 s delay on later launches (the first launch: AccountScreensTest). */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String nextFrom(Class<? extends Activity> type) {
        Robolectric.buildActivity(type).setup();
        // Three seconds of looper time covers the splash's two-second delay; without idling, the
        // delayed start never runs, getNextStartedActivity returns null and getComponent fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void laterLaunchWithoutCredentialOpensLogin() {
        // NVAppConfigTest shows each flag is true only on its first read, so reading both here
        // leaves them false and the splash takes its later-launch path.
        NVAppConfig.isShowHelp(app);
        NVAppConfig.isFirstEnter(app);
        assertEquals(LoginNewActivity.class.getName(), nextFrom(SplashScreenActivity.class));
    }

    @Test
    public void laterLaunchWithStoredCredentialOpensMain() {
        NVAppConfig.isShowHelp(app);
        NVAppConfig.isFirstEnter(app);
        NVRestFactory.getKeyManager().storeUserCredential(new NVUserCredential(7L, "ann", "0c9669ec677a29edba9daea8a68227df", "ann@example.com"));
        assertEquals(NetViewActivity.class.getName(), nextFrom(SplashScreenActivity.class));
    }

    @Test
    public void backDuringTheDelayOpensNothing() {
        // Destroying the activity before the looper advances acts like leaving during the delay,
        // so the start that was pending must not fire.
        Robolectric.buildActivity(SplashScreenActivity.class).create().start().resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
