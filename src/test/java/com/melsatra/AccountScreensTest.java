/*
 * Runs the account screens under Robolectric against a CloudService that listens on the port of
 * the app's rest_base_url string. Each test types into views and clicks them. Where a check
 * happens on the main thread, it reads the latest alert dialog at once. Where the screen calls the
 * service in the background, it polls with awaitDialog or awaitMainScreen, which idle the main
 * looper until the posted result shows. Accounts a test needs beforehand are made by createAccount
 * straight through the REST client, so only the screen under test is driven through its views.
 * startCloud and stopCloud bracket every test with its own service.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.dorel.safety1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudService;

/** The account jobs through the real screens, against the cloud service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The Robolectric application, used for string resources and, through its shadow, for the
     * queue of started activities and services.
     */
    private Application app;
    /**
     * Started in startCloud and stopped in stopCloud for each test.
     */
    private CloudService cloud;

    @Before
    public void startCloud() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port is read from the app's own rest_base_url, so the service listens where the
        // screens' REST calls are expected to arrive.
        cloud = CloudService.start(Uri.parse(app.getString(R.string.rest_base_url)).getPort());
    }

    @After
    public void stopCloud() {
        // JUnit runs this after every test, passed or failed, so each test's service is stopped
        // before the next test starts one on the same port.
        cloud.stop();
    }

    @Test
    public void registerChecksInOrderThenCreatesTheAccount() throws Exception {
        // setupActivity takes the screen through create, start and resume, so its form is laid out
        // and findViewById can reach the fields.
        RegisterNewActivity screen = Robolectric.setupActivity(RegisterNewActivity.class);
        // expected[i] is the message for inputs[i]. Each row clears the previous row's error and
        // trips the next check. For example, row 1's "ali" passes the empty check but gets the
        // length message, and row 2 passes the username but sends two different passwords.
        String[] expected = { app.getString(R.string.util_err_username_empty_str), app.getString(R.string.util_err_username_length_str),
                app.getString(R.string.password_not_match), app.getString(R.string.util_err_email_format_str),
                app.getString(R.string.read_agreeto_terms_str) };
        // Each row gives username, password, verify password and email, in the order of fields.
        // The last row is fully valid, so only the unticked terms box is left to fail.
        String[][] inputs = { { "", "", "", "" }, { "ali", "", "", "" }, { "alice", "secret1", "secret2", "" },
                { "alice", "secret1", "secret1", "alice@example" }, { "alice", "secret1", "secret1", "alice@example.com" } };
        int[] fields = { R.id.login_user_id, R.id.login_password_id, R.id.login_verify_password_id, R.id.reg_email };
        // These checks finish inside performClick, so the latest dialog is read without any
        // waiting.
        for (int i = 0; i < inputs.length; i++) {
            for (int f = 0; f < fields.length; f++) {
                ((EditText) screen.findViewById(fields[f])).setText(inputs[i][f]);
            }
            screen.findViewById(R.id.navbar_next_button_tv).performClick();
            assertEquals(expected[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        ((CheckBox) screen.findViewById(R.id.term_cb)).setChecked(true);
        // With the box ticked every check passes and the account is created through the service,
        // so the success dialog must be awaited.
        screen.findViewById(R.id.navbar_next_button_tv).performClick();
        AlertDialog done = awaitDialog(app.getString(R.string.succ_str));
        // What registration saved is read back from the key manager: the stored passhash is the
        // MD5 of the typed password, and a token is present.
        NVUserCredential stored = NVRestFactory.getKeyManager().loadUserCredential();
        assertEquals("alice", stored.username);
        assertEquals(NVBusinessUtilA.getMD5("secret1"), stored.passhash);
        assertNotNull(NVRestFactory.getKeyManager().loadUserToken().token);
        // The next screen is looked for only after OK has been pressed on the success dialog.
        clickOk(done);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFreshInstallsSignUpOffersTheInstallationOptionsAndALaterOneTheMainList() throws Exception {
        Robolectric.setupActivity(SplashScreenActivity.class);
        // idleFor moves the main looper's clock ahead 3 s, running the delayed start the splash
        // screen posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent checklist = shadowOf(app).getNextStartedActivity();
        assertEquals(ChecklistActivity.class.getName(), checklist.getComponent().getClassName());
        // Next on the checklist is expected to start registration.
        Robolectric.buildActivity(ChecklistActivity.class, checklist).setup().get().findViewById(R.id.navbar_next_button_tv).performClick();
        Intent register = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterNewActivity.class.getName(), register.getComponent().getClassName());
        // Two sign-ups through the same register intent. The first is expected to lead to
        // InstallationOptionsActivity and the second to NetViewActivity, as next pairs them by
        // index.
        String[] users = { "maya", "noah" };
        Class<?>[] next = { InstallationOptionsActivity.class, NetViewActivity.class };
        for (int i = 0; i < users.length; i++) {
            // A new screen each round from the same intent, so both see identical extras.
            RegisterNewActivity screen = Robolectric.buildActivity(RegisterNewActivity.class, register).setup().get();
            String[] inputs = { users[i], "secret1", "secret1", users[i] + "@example.com" };
            int[] fields = { R.id.login_user_id, R.id.login_password_id, R.id.login_verify_password_id, R.id.reg_email };
            for (int f = 0; f < fields.length; f++) {
                ((EditText) screen.findViewById(fields[f])).setText(inputs[f]);
            }
            ((CheckBox) screen.findViewById(R.id.term_cb)).setChecked(true);
            screen.findViewById(R.id.navbar_next_button_tv).performClick();
            clickOk(awaitDialog(app.getString(R.string.succ_str)));
            assertEquals(next[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void termsLinkShowsThePageTheServiceServes() throws Exception {
        Robolectric.setupActivity(RegisterNewActivity.class).findViewById(R.id.terms_tv).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        Activity terms = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        // The WebView shadow records the URL the screen asked it to load without fetching it.
        String url = shadowOf((WebView) terms.findViewById(R.id.webwiew)).getLastLoadedUrl();
        assertEquals(app.getString(R.string.terms_url), url);
        // The recorded URL is then fetched directly. The test passes only if terms_url is answered
        // by the running service with the terms page.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        // The \A delimiter makes Scanner return the whole body as one token.
        assertTrue(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("Terms of use"));
    }

    @Test
    public void loginRefusesAWrongPasswordThenOpensTheMainScreenAndRegistersPush() throws Exception {
        // The account is made through REST, so only the login screen is driven through its views.
        createAccount("bobby", "secret1");
        LoginNewActivity screen = Robolectric.setupActivity(LoginNewActivity.class);
        // With both fields empty the click gives the empty-username message at once, before any
        // service call.
        screen.findViewById(R.id.login_bar_rl).performClick();
        assertEquals(app.getString(R.string.util_err_username_empty_str), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        logIn(screen, "bobby", "wrong-one");
        // The wrong password is refused by the service, so that message arrives in a dialog posted
        // later and must be awaited.
        awaitDialog(app.getString(R.string.rr_err_user_pwd_not_match_str));
        logIn(screen, "bobby", "secret1");
        awaitMainScreen();
        assertEquals("bobby", NVRestFactory.getKeyManager().loadUserCredential().username);
        // The shadow only records the started service. It is built and started here by hand, and
        // await then polls until GCMRegistrar reports the device registered on the server.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        await(() -> GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void recoverPasswordRefusesAnUnknownUserThenSendsTheReset() throws Exception {
        RecoverPasswordActivity screen = Robolectric.setupActivity(RecoverPasswordActivity.class);
        ((EditText) screen.findViewById(R.id.getpd_username)).setText("carol");
        ((EditText) screen.findViewById(R.id.getpd_mail)).setText("carol@example.com");
        screen.findViewById(R.id.navbar_next_button_tv).performClick();
        // carol does not exist yet, so the service refuses. The account is then created and the
        // same screen is resubmitted with its fields unchanged.
        awaitDialog(app.getString(R.string.rr_err_user_not_exist_str));
        createAccount("carol", "secret1");
        screen.findViewById(R.id.navbar_next_button_tv).performClick();
        clickOk(awaitDialog(app.getString(R.string.recoverpassword_success_str)));
        // Pressing OK on the success dialog is expected to finish the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recoverPasswordLeftWhileSendingShowsNoDialog() throws Exception {
        createAccount("cora", "secret1");
        ActivityController<RecoverPasswordActivity> screen = Robolectric.buildActivity(RecoverPasswordActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.getpd_username)).setText("cora");
        ((EditText) screen.get().findViewById(R.id.getpd_mail)).setText("cora@example.com");
        screen.get().findViewById(R.id.navbar_next_button_tv).performClick();
        // The latch task is queued behind any work already on AsyncTask's serial executor. Waiting
        // on it lets work the click queued there finish before the screen is torn down.
        CountDownLatch sent = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        sent.await();
        // The screen is destroyed before the main looper has run anything the background work
        // posted.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the progress dialog, so nothing posted after the screen went
        // away opened a result dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void welcomeSignsUpResetsThePasswordAndLogsIn() throws Exception {
        WelcomeActivity screen = Robolectric.setupActivity(WelcomeActivity.class);
        // One screen serves sign-up, reset and login. fill writes all four fields each time, with
        // blanks for the ones a step does not use.
        screen.findViewById(R.id.wel_tosignup_tv).performClick();
        fill(screen, "dave", "secret1", "secret1", "dave@example.com");
        screen.findViewById(R.id.wel_signup_tv).performClick();
        clickOk(awaitDialog(app.getString(R.string.succ_str)));
        screen.findViewById(R.id.wel_forgetpass_tv).performClick();
        fill(screen, "dave", "", "", "");
        screen.findViewById(R.id.wel_submit_tv).performClick();
        awaitDialog(app.getString(R.string.recoverpassword_success_str));
        // Cancel leaves the reset form before the switch to login.
        screen.findViewById(R.id.wel_cancel_tv).performClick();
        screen.findViewById(R.id.wel_tologin_tv).performClick();
        fill(screen, "dave", "secret1", "", "");
        screen.findViewById(R.id.wel_login_tv).performClick();
        awaitMainScreen();
    }

    @Test
    public void afterALoginTheSplashGoesStraightToTheMainScreen() throws Exception {
        NVAppConfig.isShowHelp(app); // a first run has shown the checklist and the register screen
        NVAppConfig.isFirstEnter(app);
        createAccount("erin", "secret1");
        logIn(Robolectric.setupActivity(LoginNewActivity.class), "erin", "secret1");
        awaitMainScreen();
        // Clears the queue, so the assertion below sees only what the second splash starts and not
        // the NetViewActivity from the login.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.setupActivity(SplashScreenActivity.class);
        // With a login on record, the splash is expected to open the main screen once 2.1 s of
        // looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(NetViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Creates the account straight through the REST client. The password is hashed with the same
     * MD5 helper the registration test checks the stored passhash against, and the email is made
     * from the username.
     */
    private void createAccount(String username, String password) throws Exception {
        NVRestFactory.getRestClient().createUser(new NVRestAPICreateUserRequest(username, NVBusinessUtilA.getMD5(password),
                username + "@example.com", "another-phone", "en"));
    }

    /**
     * Fills the login form and clicks the login bar. The result arrives later, so callers await
     * it.
     */
    private static void logIn(LoginNewActivity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.username_et)).setText(username);
        ((EditText) screen.findViewById(R.id.password_et)).setText(password);
        screen.findViewById(R.id.login_bar_rl).performClick();
    }

    private static void fill(WelcomeActivity screen, String username, String password, String password2, String email) {
        ((EditText) screen.findViewById(R.id.wel_username_et)).setText(username);
        ((EditText) screen.findViewById(R.id.wel_password_et)).setText(password);
        ((EditText) screen.findViewById(R.id.wel_password2_et)).setText(password2);
        ((EditText) screen.findViewById(R.id.wel_email_et)).setText(email);
    }

    /**
     * Polls until any activity start is recorded, then asserts it was NetViewActivity. The
     * one-element array lets the lambda hand the intent out, because a lambda can only capture
     * effectively final locals.
     */
    private void awaitMainScreen() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(NetViewActivity.class.getName(), started[0].getComponent().getClassName());
    }

    /** Waits for the background call to end in a dialog (not the progress spinner) with this message. */
    private static AlertDialog awaitDialog(String message) throws InterruptedException {
        AlertDialog[] shown = new AlertDialog[1];
        // Kept apart from the message test so await can also use it to build its timeout text. A
        // message is reported only when a showing, non-progress dialog exists.
        BooleanSupplier dialogShown = () -> {
            shown[0] = ShadowAlertDialog.getLatestAlertDialog();
            return shown[0] != null && !(shown[0] instanceof ProgressDialog) && shown[0].isShowing();
        };
        // Both parts are true only once the showing dialog is the real result and its message
        // matches, so a progress spinner or an earlier dialog never satisfies it.
        await(() -> dialogShown.getAsBoolean() && message.equals(String.valueOf(shadowOf(shown[0]).getMessage())), dialogShown);
        return shown[0];
    }

    /**
     * Presses the positive button, then idles the main looper so the click's follow-up work, such
     * as starting the next screen, has run before this returns.
     */
    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // With no dialog test, a timeout message always reads "none".
        await(condition, () -> false);
    }

    /**
     * Checks once before looping, so a condition already met costs no wait. Each round idles the
     * main looper to run posted results, then sleeps 10 ms to give background threads time. 500
     * rounds allow at least about 5 s.
     */
    private static void await(BooleanSupplier condition, BooleanSupplier dialogShown) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 500 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        // Read before the assertion but used only when dialogShown holds, so a progress dialog is
        // never reported.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("timed out; last dialog: " + (dialogShown.getAsBoolean() ? shadowOf(last).getMessage() : "none"), met);
    }
}
