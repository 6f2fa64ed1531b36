/*
 * Robolectric tests of start-up and the daily reminder. The first starts the launcher through the
 * package's launch intent, checks the stored open date and the repeating alarm with its broadcast
 * target, then advances the main looper's clock to show the splash handing over to the home screen
 * between 2.9 and 3 s. The second calls the reminder receiver twice over the same preferences: a
 * stored date suppresses the notification and is cleared, so the next call notifies.
 */
package com.mitero.leetterphotocollageapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mitero.leetterphotocollageapp.extra.PopupNotification;
import com.mitero.leetterphotocollageapp.pages.BaseActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** The launcher activity stores today's date, sets the daily 11:00 alarm and opens home after 3 s. */
    @Test
    public void launcherSetsDailyAlarmAndOpensHomeAfterSplash() {
        // Started as Android's launcher does, from the manifest's MAIN and LAUNCHER entry
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so this proves which
        // activity users start.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), main.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the splash delay is
        // pending once it returns.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, main).setup().get();

        // Same day-month-year pattern with dashes as the stored value; any other pattern fails
        // even on the right day.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today, launch.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("notification", null));

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) launch.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Only hour and minute are checked, so the trigger may fall today or on a later day.
        assertEquals(11, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(PopupNotification.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The main looper runs on a simulated clock: idleFor advances it and runs what came due,
        // so 2900 ms and then 100 ms more bracket the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertFalse(launch.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent home = shadowOf(launch).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, home).setup().get();
        // isShown needs the view and all its ancestors visible and attached, so this checks the
        // home layout really came up.
        assertTrue(base.findViewById(R.id.imgStart).isShown());
        System.out.println("Home screen up: " + base.getClass().getSimpleName());
    }

    /** The reminder notifies only when no date is stored; otherwise it clears the date. */
    @Test
    public void reminderNotifiesOnlyWhenAppWasNotOpenedSinceLastAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // commit() writes before returning, so the receiver reads the date.
        prefs.edit().putString("notification", "01-01-2026").commit();
        new PopupNotification().onReceive(app, new Intent(app, PopupNotification.class));
        assertTrue(notifications.getAllNotifications().isEmpty());
        // The receiver removed the key after finding it.
        assertNull(prefs.getString("notification", null));

        new PopupNotification().onReceive(app, new Intent(app, PopupNotification.class));
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(BaseActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
