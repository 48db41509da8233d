package com.jalraria.mobiledetective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.QueryServer;

/** Drives the app from its launcher activity against the stub query server. */
public final class AppTestSupport {

    private static QueryServer server;

    private AppTestSupport() {
    }

    public static synchronized String serverName() throws Exception {
        if (server == null)
            server = QueryServer.start(0);
        Session.clear();
        return "localhost:" + server.port();
    }

    /** Runs the main looper until the condition holds, waiting for worker threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
        }
        fail("timed out");
    }

    /** Waits for the dialog that answers a request: the latest one that is no progress dialog. */
    public static AlertDialog answerDialog() throws InterruptedException {
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the activity that the given one started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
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
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }
}
