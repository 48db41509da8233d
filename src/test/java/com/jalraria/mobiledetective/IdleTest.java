/*
 * Robolectric tests of logging out on idleness: the IDLER broadcast that the idle alarm sends, the
 * check for an expired Session on resume, and forms that ignore the broadcast while paused.
 */
package com.jalraria.mobiledetective;

import static com.jalraria.mobiledetective.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalraria.mobiledetective.activity.Login;
import com.jalraria.mobiledetective.activity.MainActivity;
import com.jalraria.mobiledetective.activity.XMLQueryActivity;
import com.jalraria.mobiledetective.util.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class IdleTest {

    /**
     * Sends the alarm's broadcast by hand and idles the looper so receivers run before the test
     * checks.
     */
    private static void idler(Activity activity) {
        activity.sendBroadcast(new Intent("IDLER"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void idleAlarmLogsOutToLogin() throws Exception {
        MainActivity main = AppTestSupport.logIn();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // The alarm is due 30 minutes after login; the lower bound leaves a minute for the time
        // the test spent after it was scheduled.
        long wait = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 29 * 60 * 1000L && wait <= 30 * 60 * 1000L);
        // The alarm's pending intent carries the same IDLER action that idler sends.
        assertEquals("IDLER", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        idler(main);
        assertTrue(Session.isExpired());
        assertTrue(main.isFinishing());
        next(main, Login.class);
    }

    @Test
    public void formsLogOutWhenIdleOrExpiredAndStopListeningWhenPaused() throws Exception {
        AppTestSupport.serverName();
        Session.onLoginSucceeded();
        Session.password = "secret";
        ActivityController<XMLQueryActivity> form = Robolectric.buildActivity(XMLQueryActivity.class,
                new Intent().putExtra("xmlQueryList", "<queries/>")).setup();
        // While paused the form does not finish on the broadcast; after resume it does, and the
        // password is cleared along with the session.
        form.pause();
        idler(form.get());
        assertFalse(form.get().isFinishing());
        form.resume();
        idler(form.get());
        assertTrue(form.get().isFinishing());
        assertNull(Session.password);
        next(form.get(), Login.class);
        // Resuming once the session has expired goes back to Login too.
        Session.onLoginSucceeded();
        // Created and paused while the login is fresh, then cleared, so only the resume sees an
        // expired session.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
        Session.clear();
        MainActivity main = controller.resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        next(main, Login.class);
    }
}
