/*
 * Robolectric tests of the Login screen against the stub query server: a successful login and the
 * skip while one is still valid, local field checks, server refusals, the password-change page,
 * TLS suites other than AES, wiping the keys, and when SecureApiClient logs in again. Most tests
 * start from AppTestSupport.enrol, which leaves a fresh Login screen.
 */
package com.jalraria.mobiledetective;

import static com.jalraria.mobiledetective.AppTestSupport.click;
import static com.jalraria.mobiledetective.AppTestSupport.fillLogin;
import static com.jalraria.mobiledetective.AppTestSupport.next;
import static com.jalraria.mobiledetective.AppTestSupport.press;
import static com.jalraria.mobiledetective.AppTestSupport.type;
import static com.jalraria.mobiledetective.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalraria.mobiledetective.activity.Login;
import com.jalraria.mobiledetective.activity.MainActivity;
import com.jalraria.mobiledetective.activity.PasswordChangeActivity;
import com.jalraria.mobiledetective.crypto.KeyStoreHelper;
import com.jalraria.mobiledetective.crypto.SecureApiClient;
import com.jalraria.mobiledetective.util.Session;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.QueryServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Logs in with the given credentials and returns the dialog that answers. */
    private static AlertDialog refusedLogin(Login login, String user, String password) throws Exception {
        // Works for any answer that ends in a dialog, not only refusals; answerDialog skips the
        // progress dialog shown while the request runs.
        click(fillLogin(login, user, password), R.id.login);
        return AppTestSupport.answerDialog();
    }

    @Test
    public void loginOpensMainAndAnExistingLoginSkipsTheScreen() throws Exception {
        MainActivity main = AppTestSupport.logIn();
        assertFalse(Session.isExpired());
        // With the session still fresh, a new Login finishes itself and opens the main screen, and
        // the user name has been saved to preferences.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(again.isFinishing());
        next(again, MainActivity.class);
        assertEquals("officer@example.org", again.getSharedPreferences("JalraRiaMobileDetective", 0).getString("UserName", null));
        assertFalse(main.isFinishing());
    }

    @Test
    public void fieldChecks() throws Exception {
        Login login = AppTestSupport.enrol();
        // Each row holds a server name, user, password and the string resource expected as the
        // error; fields names the field that must carry it. For example, row 3's officer has no @,
        // which puts missing_at on the user name field.
        String[][] cases = { { "", "officer@example.org", "secret", "missing_servername" },
                { "x", "", "secret", "missing_username" }, { "x", "officer", "secret", "missing_at" },
                { "x", "officer@example.org", "", "missing_password" } };
        int[] fields = { R.id.login_server_name, R.id.login_user_name, R.id.login_user_name, R.id.login_password };
        for (int i = 0; i < cases.length; i++) {
            type(login, R.id.login_server_name, cases[i][0]);
            click(fillLogin(login, cases[i][1], cases[i][2]), R.id.login);
            // Turns the resource name into its id, so the rows can hold plain names.
            int message = login.getResources().getIdentifier(cases[i][3], "string", login.getPackageName());
            assertEquals(login.getString(message), ((EditText) login.findViewById(fields[i])).getError().toString());
        }
        // All four are refused before any dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedLoginShowsTheServerMessage() throws Exception {
        Login login = AppTestSupport.enrol();
        AlertDialog dialog = refusedLogin(login, "officer@example.org", "wrong");
        // The stub's own refusal text is shown unchanged; OK empties the password field, and the
        // session stays expired.
        assertEquals("Wrong user name or password.", shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        assertTrue(Session.isExpired());
    }

    @Test
    public void passwordChangeOpensTheWebPageUntilLogin() throws Exception {
        Login login = AppTestSupport.enrol();
        // The stub treats this account as needing a new password, so the answer is the
        // password-change prompt rather than a refusal.
        AlertDialog dialog = refusedLogin(login, "rookie@example.org", "temp123");
        assertEquals(login.getString(R.string.PasswordChangeDialogText), shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        PasswordChangeActivity change = next(login, PasswordChangeActivity.class);
        WebView web = (WebView) ((android.view.ViewGroup) change.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://app.service.example/"));
        // Loading the login page URL inside the web view is what closes the password-change
        // screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.service.example/mda/login");
        assertTrue(change.isFinishing());
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which still offers 3DES
    public void nonAesCipherSuiteShowsTheSslDialog() throws Exception {
        Login login = AppTestSupport.enrol();
        // A legacy suite whose name ends in _SHA is no exception.
        for (String suite : new String[] { "TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA", "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256" }) {
            QueryServer weak = QueryServer.start(0, suite);
            try {
                type(login, R.id.login_server_name, "localhost:" + weak.port());
                AlertDialog dialog = refusedLogin(login, "officer@example.org", "secret");
                assertEquals(login.getString(R.string.suspicious_ssl_error), shadowOf(dialog).getMessage().toString());
            } finally {
                weak.stop();
            }
        }
        // OK on that dialog closes the Login screen.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wipeKeysMenu() throws Exception {
        Login login = AppTestSupport.enrol();
        shadowOf(login).clickMenuItem(R.id.wipe);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.wipe_keys_message), shadowOf(dialog).getMessage().toString());
        // Yes removes the enrolment keys and closes the dialog.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertFalse(KeyStoreHelper.isEnrolled(login));
        shadowOf(login).clickMenuItem(R.id.wipe);
        // No tries the login again with what the fields hold.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(login.getString(R.string.missing_username), ((EditText) login.findViewById(R.id.login_user_name)).getError().toString());
    }

    @Test
    public void requestsLogInAgainAfterEightMinutesOrAnUnreadableAnswer() throws Exception {
        AppTestSupport.logIn();
        SecureApiClient client = SecureApiClient.getInstance();
        // The login's response is kept: a query within eight minutes reuses it, while after the
        // clock moves eight minutes the client logs in again and the stored response is a new
        // object.
        JSONObject reply = client.getLastResponse();
        assertTrue(client.sendQuery("ABC123").contains("STOLEN VEHICLE"));
        assertSame(reply, client.getLastResponse());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(8));
        assertTrue(client.sendQuery("ABC123").contains("STOLEN VEHICLE"));
        assertNotSame(reply, client.getLastResponse());
        // A refused login ends the server's session, so the next answer is unreadable.
        reply = client.getLastResponse();
        // Session.password is what the client sends, so changing it makes login() fail at the
        // server.
        Session.password = "wrong";
        assertFalse(client.login());
        Session.password = "secret";
        assertTrue(client.sendQuery("ABC123").contains("STOLEN VEHICLE"));
        // With the right password restored the query still succeeds, and the last stored response
        // reports success 1.
        assertEquals(1, client.getLastResponse().getInt("success"));
    }
}
