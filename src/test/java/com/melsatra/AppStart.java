package com.melsatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import standin.camera.CameraStandIn;
import standin.cloud.CloudService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the stand-ins the app talks to (the cloud service, with the IoT
 * service and the socket relay, on the port of the app's settings; a camera answering LAN discovery), then the app in Robolectric as Android
 * does (the manifest's Application, then its launcher activity), lets each screen's handlers run, follows the activity
 * each screen starts, prints the screens reached and saves a PNG of each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudService cloud = CloudService.start(8080);
        CameraStandIn.Options options = new CameraStandIn.Options();
        options.discoveryPort = 18808;
        CameraStandIn camera = CameraStandIn.start(options);
        cloud.followCamera(options.serialNumber, camera::isOnline);
        // the smart socket's relay host is reached through the cloud stand-in (README, Settings)
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8080");
        try {
            run();
        } finally {
            camera.stop();
            cloud.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ShadowChoreographer.setPaused(true); // frames follow the clock, as on a device
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; intent != null && screen <= Integer.getInteger("screens", 5); screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            save(activity.getWindow().getDecorView(), png); // the first frame starts the screen's animations
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
            save(activity.getWindow().getDecorView(), png);
            System.out.println("Screen " + screen + ": " + type.getName() + " -> " + png);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void save(View view, File png) throws Exception {
        // Views animate by the frame's drawing time: a frame drawn here takes the clock's time.
        ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
