/*
 * Checks how the REST client from NVRestFactory reports failures as NVAPIException codes, against
 * a CloudService started before every test on the port taken from the app's rest_base_url. Each
 * failing call goes through refusal(), which returns the thrown exception or fails the test if the
 * call completed. The cases are a wrong password when creating a token, a token the service never
 * issued, and a request made after the service has stopped.
 */
package com.melsatra.clientj.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.NVRestAPIReturnErrorCode;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.pojo.user.NVUserToken;
import com.melsatra.dorel.safety1.R;
import com.netview.util.common.ReturnResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudService;

@RunWith(RobolectricTestRunner.class)
public class NVRestClientErrorTest {

    private CloudService cloud;

    @Before
    public void startCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Using the port of the configured base URL lets the client reach this local service
        // without any change to its settings.
        cloud = CloudService.start(Uri.parse(app.getString(R.string.rest_base_url)).getPort());
    }

    @After
    public void stopCloud() {
        // The field is null when a test has already stopped the service itself.
        if (cloud != null) {
            cloud.stop();
        }
    }

    @Test
    public void refusedCredentialIsCredentialInvalid() throws Exception {
        // The user is created with a passhash of 'a' characters, and the token is then requested
        // with 'b' characters, so the password does not match.
        NVRestFactory.getRestClient().createUser(new NVRestAPICreateUserRequest("alice", md5('a'), "alice@example.com", "udid", "en"));
        NVAPIException e = refusal(() -> NVRestFactory.getRestClient()
                .createUserToken(new NVRestAPICreateUserTokenRequest("alice", md5('b'), "udid", "en")));
        assertEquals(NVRestAPIReturnErrorCode.CREDENTIAL_INVALID, e.getReturnErrorCode());
        assertEquals(ReturnResult.ERR_USER_PWD_NOT_MATCH, e.getReturnResult());
    }

    @Test
    public void unknownTokenIsTokenInvalidAndNoServiceIsNetworkError() throws Exception {
        // Stores a token string the service never issued, so the request below reaches the server
        // and is rejected.
        NVRestFactory.getKeyManager().storeUserToken(new NVUserToken("not-issued", 1L, Long.MAX_VALUE));
        NVRestAPIGetDevicesRequest owned = new NVRestAPIGetDevicesRequest(NVRestAPIGetDevicesRequest.NVGetDevicesCallType.owned,
                NVRestAPIGetDevicesRequest.NVGetDevicesCallVersion.v1);
        assertEquals(NVRestAPIReturnErrorCode.TOKEN_INVALID, refusal(() -> NVRestFactory.getRestClient().getDevices(owned)).getReturnErrorCode());
        // Stopping the service makes the next identical request fail to connect; nulling the field
        // stops stopCloud from stopping it a second time.
        cloud.stop();
        cloud = null;
        assertEquals(NVRestAPIReturnErrorCode.NETWORK_ERROR, refusal(() -> NVRestFactory.getRestClient().getDevices(owned)).getReturnErrorCode());
    }

    private interface Call {
        void run() throws NVAPIException;
    }

    private static NVAPIException refusal(Call call) {
        try {
            call.run();
        } catch (NVAPIException e) {
            return e;
        }
        fail("the call was not refused");
        // fail always throws, so this line is never reached; Java still needs a return on every
        // path.
        return null;
    }

    /**
     * Gives a 32-character string of one repeated character, as long as a hex MD5 digest, without
     * hashing anything.
     */
    private static String md5(char c) {
        return String.valueOf(c).repeat(32);
    }
}
