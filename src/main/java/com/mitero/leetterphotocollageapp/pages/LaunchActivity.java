/*
 * Shows a full-screen splash screen and saves today's date as dd-MM-yyyy under "notification" in
 * the private "pref" preferences. It schedules a daily wake-up broadcast to PopupNotification at
 * 11:00 local time. After three seconds it opens BaseActivity and finishes itself.
 */
package com.mitero.leetterphotocollageapp.pages;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.mitero.leetterphotocollageapp.R;
import com.mitero.leetterphotocollageapp.extra.PopupNotification;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Class: LaunchActivity
 * Purpose: Used to show splash screen and to do some initialization methods
 */
public class LaunchActivity extends Activity {

    public static final int defaultValue = 0;

    /**
     * This method is triggered on first creation of {@link LaunchActivity}.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);

        /***For Getting the notification***/
        Calendar calendar = Calendar.getInstance();
        Date currentDay = calendar.getTime(); ////get current date

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

        String currentDate = dateFormat.format(currentDay);

        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("notification", currentDate);
        // commit writes synchronously on the main thread, unlike apply.
        editor.commit();

        // Moves today's date to 11:00:00. If that time has already passed, AlarmManager fires the
        // first alarm right away and then repeats every day.
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Intent intent = new Intent(LaunchActivity.this, PopupNotification.class);

        // The fixed request code 0 and the same intent match the previous PendingIntent, so each
        // launch replaces the existing alarm rather than adding another. From Android 12 a
        // mutability flag is required.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LaunchActivity.this, BaseActivity.class));
                // Finishing removes the splash screen from the back stack, so pressing back from
                // BaseActivity does not return to it.
                finish();
            }
        }, 3000L);
    }

}
