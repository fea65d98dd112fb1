/*
 * Asserts that isShowHelp and isFirstEnter each return true on their first call and false on the
 * next, and that reading one flag leaves the other untouched, using Robolectric's application
 * context.
 */
package com.melsatra.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NVAppConfigTest {

    @Test
    public void firstRunFlagsAreTrueOnceAndIndependent() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NVAppConfig.isShowHelp(context));
        assertFalse(NVAppConfig.isShowHelp(context));
        assertTrue(NVAppConfig.isFirstEnter(context));
        assertFalse(NVAppConfig.isFirstEnter(context));
    }
}
