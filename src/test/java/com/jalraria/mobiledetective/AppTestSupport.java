/*
 * Helpers that the Robolectric tests share to drive the app screen by screen. serverName starts
 * the stub query server once per JVM and resets Session, while enrol and logIn chain the screens
 * from Login through enrolment to the main screen. waitFor, click and press idle the main looper,
 * so work posted by handlers and worker threads runs before the test checks the result.
 */
package com.jalraria.mobiledetective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jalraria.mobiledetective.activity.Login;
import com.jalraria.mobiledetective.activity.MainActivity;
import com.jalraria.mobiledetective.activity.setup.EnrollGenerateKeys;
import com.jalraria.mobiledetective.activity.setup.EnrollSetupBasics;
import com.jalraria.mobiledetective.util.Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app from its launcher activity against the stub query server. */
public final class AppTestSupport {

    /**
     * Cached for the JVM, so every test reuses one stub process.
     */
    private static String serverName;

    private AppTestSupport() {
    }

    /** Starts the stub server once, in its own process as the README starts it, outside the app's providers. */
    public static synchronized String serverName() throws Exception {
        if (serverName == null) {
            // The argument 0 lets the stub pick a free port; the address it listens on is read
            // back from the first line it prints.
            Process stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/server/stubserver/QueryServer.java", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // Ends the stub process when the JVM exits, since nothing else here stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            assertTrue("stub server: " + line, line != null && line.startsWith("Query server on https://"));
            serverName = line.substring(line.lastIndexOf('/') + 1);
        }
        // Session is static and outlives each test, so clearing it here means every test that
        // starts through this method has no leftover credentials or login time.
        Session.clear();
        return serverName;
    }

    /** Runs the main looper until the condition holds, waiting for worker threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 30 seconds, every 20 ms; idling first runs anything that worker threads
        // posted to the main thread since the last round.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
        }
        fail("timed out");
    }

    /** Waits for the dialog that answers a request: the latest one that is no progress dialog. */
    public static AlertDialog answerDialog() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so the latest dialog is passed over while a request
        // is still showing its progress.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the activity that the given one started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume with the intent that was
        // started.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so that handlers posted by the click run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enrols from a fresh start and returns the Login screen that enrolment ends on. */
    public static Login enrol() throws Exception {
        String serverName = serverName();
        EnrollSetupBasics basics = next(Robolectric.buildActivity(Login.class).setup().get(), EnrollSetupBasics.class);
        type(basics, R.id.servername, serverName);
        click(basics, R.id.next);
        EnrollGenerateKeys keys = next(basics, EnrollGenerateKeys.class);
        // Key generation runs off the main thread; enrolment waits until the next button shows
        // before going on.
        waitFor(() -> keys.findViewById(R.id.next).getVisibility() == View.VISIBLE);
        click(keys, R.id.next);
        Login login = next(keys, Login.class);
        waitFor(() -> login.findViewById(R.id.login).getVisibility() == View.VISIBLE);
        return login;
    }

    public static Login fillLogin(Login login, String user, String password) {
        type(login, R.id.login_user_name, user);
        type(login, R.id.login_password, password);
        return login;
    }

    /** Enrols, logs in as the data file's officer and returns the main screen. */
    public static MainActivity logIn() throws Exception {
        Login login = fillLogin(enrol(), "officer@example.org", "secret");
        click(login, R.id.login);
        // Login answers on a worker thread, so the test waits until an activity has been started
        // before checking that it is the main screen.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }
}
