/*
 * Checks that a credential and a token stored through one NVClientKeyManager are read back by a
 * new instance on the same Context, and that wipeAll leaves nothing for instances made afterwards.
 * It also asserts that a null credential is not valid.
 */
package com.melsatra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NVClientKeyManagerTest {

    @Test
    public void storedCredentialSurvivesANewInstanceAndIsGoneAfterWipeAll() {
        Context context = RuntimeEnvironment.getApplication();
        NVClientKeyManager first = new NVClientKeyManager(context);
        first.storeUserCredential(new NVUserCredential(42L, "bob", "passhash", "bob@example.com"));
        first.storeUserToken(new NVUserToken("token-1", 42L, 1000L));

        // A separate instance has to read back what the first one stored.
        NVClientKeyManager second = new NVClientKeyManager(context);
        NVUserCredential credential = second.loadUserCredential();
        assertEquals(Long.valueOf(42L), credential.userID);
        assertEquals("bob", credential.username);
        assertEquals("passhash", credential.passhash);
        assertEquals("token-1", second.loadUserToken().token);

        second.wipeAll();
        // Checking fresh instances after wipeAll shows the wipe reached what new instances load,
        // not just the state of the instance that called it.
        assertNull(new NVClientKeyManager(context).loadUserCredential());
        assertNull(new NVClientKeyManager(context).loadUserToken());
        assertFalse(second.isCredentialValid(null));
    }
}
