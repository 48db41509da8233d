/*
 * Robolectric tests of the enrolment screens and the crypto helper: a fresh install opening the
 * server-name screen, that screen's input check, a full enrolment against the stub server,
 * cancelling key generation, and server replies forged by a local HTTPS server. Enrolment's saved
 * state lives in the JalraRiaMobileDetective preferences, which the tests read to tell whether a
 * device key was stored.
 */
package com.jalraria.mobiledetective;

import static com.jalraria.mobiledetective.AppTestSupport.click;
import static com.jalraria.mobiledetective.AppTestSupport.next;
import static com.jalraria.mobiledetective.AppTestSupport.type;
import static com.jalraria.mobiledetective.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.jalraria.mobiledetective.activity.Login;
import com.jalraria.mobiledetective.activity.setup.EnrollGenerateKeys;
import com.jalraria.mobiledetective.activity.setup.EnrollSetupBasics;
import com.jalraria.mobiledetective.crypto.OpenSSLFIPS;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EnrolmentTest {

    /**
     * On a fresh install Login starts EnrollSetupBasics straight away; next asserts this and
     * builds that screen.
     */
    private static EnrollSetupBasics openBasics() {
        return next(Robolectric.buildActivity(Login.class).setup().get(), EnrollSetupBasics.class);
    }

    @Test
    public void freshInstallOpensEnrollSetupBasics() {
        assertNotNull(openBasics());
    }

    @Test
    public void shortServerNameShowsErrorAndStays() {
        EnrollSetupBasics basics = openBasics();
        // Padded text with spaces and a slash must be refused with the missing-server message,
        // leaving the screen open and starting nothing.
        type(basics, R.id.servername, " a b/c ");
        click(basics, R.id.next);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(basics.getString(R.string.enroll_setup_basics_servername_missing), shadowOf(dialog).getMessage());
        assertFalse(basics.isFinishing());
        assertNull(shadowOf(basics).getNextStartedActivity());
    }

    @Test
    public void enrolmentStoresKeysAndEndsOnLogin() throws Exception {
        Login login = AppTestSupport.enrol();
        SharedPreferences preferences = login.getSharedPreferences("JalraRiaMobileDetective", 0);
        // A finished enrolment leaves a device nickname starting with device, the server's public
        // key, the local key pair, and the self-test message on Login.
        assertTrue(preferences.getString("NickName", "").startsWith("device"));
        assertNotNull(preferences.getString("RemotePublicKey", null));
        assertNotNull(preferences.getString("LocalKeyPair", null));
        assertEquals(login.getString(R.string.FIPS140SelfTestPassed), ((android.widget.TextView) login.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void cancelStopsTheWorkerAndAStoppedEnrolmentResumesAtKeyGeneration() throws Exception {
        EnrollSetupBasics basics = openBasics();
        type(basics, R.id.servername, AppTestSupport.serverName());
        click(basics, R.id.next);
        EnrollGenerateKeys keys = next(basics, EnrollGenerateKeys.class);
        // Cancel shows its message at once; then the worker stops and the screen finishes with no
        // nickname saved.
        click(keys, R.id.cancel);
        assertEquals(keys.getString(R.string.enroll_generate_keys_cancel), ((android.widget.TextView) keys.findViewById(R.id.message)).getText().toString());
        waitFor(keys::isFinishing);
        assertNull(keys.getSharedPreferences("JalraRiaMobileDetective", 0).getString("NickName", null));
        // The basics were entered but no device key was made: the basics screen goes on to the keys.
        EnrollSetupBasics again = openBasics();
        assertTrue(again.isFinishing());
        next(again, EnrollGenerateKeys.class);
    }

    /** Enrols against a server that answers register with the given body. */
    private static String enrolAgainst(String reply) throws Exception {
        // Builds an HTTPS server on a free port from the test keystore under target, so the app
        // connects to it as it would to a real server.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream("target/test-tls.p12"), "changeit".toCharArray());
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509");
        managers.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            // Drains the request; every path gets the same 200 reply.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, reply.length());
            exchange.getResponseBody().write(reply.getBytes());
            exchange.close();
        });
        server.start();
        try {
            EnrollSetupBasics basics = openBasics();
            type(basics, R.id.servername, "localhost:" + server.getAddress().getPort());
            click(basics, R.id.next);
            EnrollGenerateKeys keys = next(basics, EnrollGenerateKeys.class);
            // Any dialog means enrolment stopped, and the missing nickname in the preferences
            // confirms that no device key was kept.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertNull(keys.getSharedPreferences("JalraRiaMobileDetective", 0).getString("NickName", null));
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        } finally {
            // Stopped even when an assertion fails, so the port is freed for the next call.
            server.stop(0);
        }
    }

    @Test
    public void badServerSignatureAndMalformedReplyShowErrors() throws Exception {
        OpenSSLFIPS fips = OpenSSLFIPS.getInstance();
        // The server key and the signing pair come from two different generated pairs, so the
        // signature over device1 cannot match the key sent with it.
        fips.setPublicKey("server");
        String serverKey = fips.exportPublicKey(fips.generateKeyPair());
        String badSignature = fips.sign(fips.generateKeyPair(), "device1");
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.enroll_generate_keys_invalid_signature),
                enrolAgainst("device1," + serverKey + "," + badSignature));
        // enrolAgainst waits for any dialog, so the first call's dialog must be cleared; otherwise
        // the second call would return at once with the old message.
        ShadowAlertDialog.reset();
        // A reply with two comma-separated parts instead of the three above is expected to give
        // the invalid-response message.
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.enroll_generate_keys_invalid_response), enrolAgainst("device1,key"));
    }

    @Test
    public void cryptoRules() {
        OpenSSLFIPS.selfTest();
        OpenSSLFIPS fips = OpenSSLFIPS.getInstance();
        fips.setPublicKey("device key");
        String pair = fips.generateKeyPair();
        String signature = fips.sign(pair, "challenge");
        // A signature checks against the pair that made it and fails once the text changes by one
        // character.
        assertTrue(fips.verifySignature(pair, "challenge", signature));
        assertFalse(fips.verifySignature(pair, "challenge!", signature));
        // checkSignature takes an exported public key; one from another pair, or text that is no
        // key, gives false rather than an exception.
        assertFalse(fips.checkSignature(fips.exportPublicKey(fips.generateKeyPair()), "challenge", signature));
        assertFalse(fips.checkSignature("not a key", "challenge", signature));
        // The pair opens only under the passphrase it was sealed with.
        fips.setPassword("other key");
        try {
            fips.sign(pair, "challenge");
            // AssertionError is no CryptoException, so this line fails the test when sign
            // succeeds.
            throw new AssertionError("opened with the wrong password");
        } catch (com.jalraria.mobiledetective.crypto.CryptoException expected) {
        }
    }
}
