/*
 * Inflates every layout resource listed in the generated R.layout class, reading each id by
 * reflection. The first layout that throws fails the test under its own name.
 */
package com.melsatra;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.melsatra.dorel.safety1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Every layout of the app inflates: no missing resource or view class. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        for (Field layout : R.layout.class.getFields()) {
            try {
                // The FrameLayout parent lets root layout params resolve, while false keeps the
                // view unattached.
                assertNotNull(inflater.inflate(layout.getInt(null), new FrameLayout(RuntimeEnvironment.getApplication()), false));
            } catch (RuntimeException e) {
                // Wrapping the error puts the failing layout's field name in the message.
                throw new AssertionError("layout " + layout.getName(), e);
            }
        }
    }
}
