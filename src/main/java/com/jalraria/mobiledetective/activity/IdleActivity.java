/*
 * Activity base that, on every resume, listens for the "IDLER" broadcast on handler and schedules
 * an RTC alarm that sends it. The intent and request code never change, so each resume replaces
 * the earlier alarm rather than adding another. onPause hides the window and unregisters the
 * receiver, which keeps each registration paired with the onResume that made it.
 */
package com.jalraria.mobiledetective.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.jalraria.mobiledetective.util.Session;

public class IdleActivity extends Activity {

    private final String action = "IDLER";

    private final Handler handler = new Handler();

    private final BroadcastReceiver idleReceiver = new IdleReceiver(this);

    final void postCheck(Context context) {
        handler.post(new IdleLogoutRunnable(this, context));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(action);
        registerReceiver(idleReceiver, intentfilter, null, handler);
        // Fire the idle broadcast 30 minutes from now.
        PendingIntent pendingintent = PendingIntent.getBroadcast(this, 0, new Intent(action), 0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 1800000L, pendingintent);
        // An expired Session leaves the window hidden and posts IdleLogoutRunnable instead;
        // otherwise the window is shown.
        if (Session.isExpired())
            postCheck(this);
        else
            setVisible(true);
    }

    @Override
    protected void onPause() {
        setVisible(false);
        super.onPause();
        unregisterReceiver(idleReceiver);
    }
}
