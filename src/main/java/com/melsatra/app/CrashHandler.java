/*
 * Installs itself through init as the default handler for uncaught exceptions on every thread,
 * keeping whichever handler was installed before. init must run first, because saveReport reads
 * the stored Context to find the files directory.
 */
package com.melsatra.app;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melsatra.android.common.NVBusinessUtilA;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default handler for uncaught exceptions: it writes the stack trace with app and device info to
 * files/crash/crash-&lt;time&gt;.txt, then hands the exception on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // The old handler must be read before this instance replaces it. Read afterwards, it would
        // be this instance, and uncaughtException would call itself without end.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveReport(thread, ex);
        } catch (IOException e) {
            // A report that cannot be written is only logged, so the exception is still passed on
            // below.
            Log.e(TAG, "crash report not written", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private void saveReport(Thread thread, Throwable ex) throws IOException {
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        // The name has whole seconds, so two crashes in the same second write to one name, and
        // FileWriter overwrites the earlier report.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
        try {
            writer.println("app: " + NVBusinessUtilA.getAppVersionName(context) + " (" + NVBusinessUtilA.getAppVersionCode(context) + ")");
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL);
            writer.println("android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
            writer.println("thread: " + thread.getName());
            writer.println();
            ex.printStackTrace(writer);
        } finally {
            // Closing in finally flushes whatever was printed, even if a line above throws.
            writer.close();
        }
    }
}
