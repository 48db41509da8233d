/*
 * Walks the app the way a user would for up to five screens, printing each screen's visible text.
 * Along the way it types the server name on enrolment, fills the login from system properties,
 * presses next where shown and follows whatever activity the current screen started. It stops when
 * a screen starts nothing.
 */
package com.jalraria.mobiledetective;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalraria.mobiledetective.activity.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Not a test: starts the app in Robolectric from its launcher activity against the server named
 * by -Dserver (see README), follows the screens it opens and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * Walks the view tree depth-first, skipping any view that is not visible along with its
     * children; an empty text view shows its hint in brackets.
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append("  ").append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), out);
    }

    private static void show(Activity activity) throws InterruptedException {
        // The sleep lets worker threads progress; waitFor with a condition that is always true
        // then idles the main looper once, so posted updates are on screen before printing.
        Thread.sleep(1000);
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + ":\n");
        AppTestSupport.waitFor(() -> true);
        print(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(Login.class).setup().get();
        for (int step = 0; step < 5; step++) {
            show(screen);
            if (screen.findViewById(R.id.servername) != null)
                AppTestSupport.type(screen, R.id.servername, System.getProperty("server", "localhost:8443"));
            // A Login that has already started another activity is skipped, as when an earlier
            // login is still valid.
            if (screen.findViewById(R.id.login_user_name) != null && shadowOf(screen).peekNextStartedActivity() == null) {
                View login = screen.findViewById(R.id.login);
                AppTestSupport.waitFor(() -> login.getVisibility() == View.VISIBLE);
                AppTestSupport.fillLogin((Login) screen, System.getProperty("user", "officer@example.org"),
                        System.getProperty("password", "secret"));
                AppTestSupport.click(screen, R.id.login);
                Activity from = screen;
                // Login ends in either a new activity or an answering dialog; a dialog's message
                // is printed, since the walk then stops.
                AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                        || ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
                if (shadowOf(from).peekNextStartedActivity() == null)
                    System.out.println("Dialog:\n  " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            }
            View next = screen.findViewById(R.id.next);
            if (next != null) {
                AppTestSupport.waitFor(() -> next.getVisibility() == View.VISIBLE);
                AppTestSupport.click(screen, R.id.next);
            }
            if (shadowOf(screen).peekNextStartedActivity() == null)
                return;
            String type = shadowOf(screen).peekNextStartedActivity().getComponent().getClassName();
            // The started class is loaded by name, so any screen can be followed.
            screen = AppTestSupport.next(screen, Class.forName(type).asSubclass(Activity.class));
        }
    }
}
