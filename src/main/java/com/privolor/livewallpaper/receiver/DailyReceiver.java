/*
 * Keeps a repeating wake-up alarm every two days and, when it fires, shows a reminder notification
 * unless the keyboard package is installed. scheduleNext arms the first alarm one interval from
 * now. scheduleAlarm replaces any earlier alarm for this receiver and records last_time_scheduled.
 * After a reboot, which clears alarms, onReceive uses that value to re-arm at the next point of
 * the original two-day cycle.
 */
package com.privolor.livewallpaper.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.a.f;
import com.facebook.h;
import com.privolor.livewallpaper.analytics.ApiUrls;
import com.privolor.livewallpaper.analytics.PrefsCounter;
import com.privolor.livewallpaper.landoflovelivewallpaper.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DailyReceiver extends BroadcastReceiver {

    /**
     * Two days in milliseconds, used both as the first delay and as the repeat period.
     */
    public static final long repeatInterval = TimeUnit.DAYS.toMillis(2);

    private static Calendar getCalendar(final long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(timeInMillis);

        return calendar;
    }

    public static void scheduleNext(final Context context) {
        Log.d("DailyReceiver", "scheduleNext ");
        final long timeInMillis = System.currentTimeMillis() + repeatInterval;

        scheduleAlarm(context, timeInMillis);
    }

    /**
     * Cancelling with an equal PendingIntent (same component, request code 0) first leaves at most
     * one repeating alarm for this receiver. RTC_WAKEUP counts wall-clock time and wakes the
     * device. Example: a fromTimeMillis of T plus two days stores T.
     */
    private static void scheduleAlarm(Context context, final long fromTimeMillis) {
        final Calendar calendar = getCalendar(fromTimeMillis);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, DailyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatInterval, pendingIntent);
        // Stores the start of the interval that ends at the first alarm. The boot path measures
        // elapsed time from this value.
        Log.d("DailyReceiver", "schedule in " + TimeUnit.MILLISECONDS.toHours(calendar.getTimeInMillis() - System.currentTimeMillis()) + " hours ");
        // Save schedule in SharedPreferences
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("last_time_scheduled", fromTimeMillis - repeatInterval).apply();
    }

    /**
     * Any installed version counts; only NameNotFoundException gives false.
     */
    private boolean isPackageInstalled(Context context, String pckName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(pckName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public void showReminder(Context context) {
        android.support.v4.app.ae.d mBuilder =
                new android.support.v4.app.ae.d(context)
                        .a(R.drawable.icon)
                        .a(true)
                        .a(context.getString(R.string.reminder_title))
                        .b(context.getString(R.string.reminder_subtitle));
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);

        // The referrer is percent-encoded by hand: %3D and %26 stand for = and &, so the whole
        // source and medium pair stays inside one referrer parameter.
        resultIntent.setData(Uri.parse(ApiUrls.marketKeyboardUrl +
                "&referrer=" + "utm_source%" + "3D" + context.getPackageName()+"%26utm_medium%3Diwavereminder"));

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.a(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 123 makes each new reminder replace the previous one instead of stacking.
        mNotificationManager.notify(123, mBuilder.a());

        h.a(context);
        f logger = f.c(context);
        PrefsCounter counter = new PrefsCounter(context, "reminder_count");
        final Bundle params = new Bundle();
        // The value is read before incrementCount, so it reflects the state before this
        // reminder.
        params.putString("reminder_count", "reminder_" + counter.getCount());

        logger.a("Show_InstallWave_Reminder", params);
        counter.incrementCount();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DailyReceiver", "onReceive action: " + intent.getAction());
        // This reads 0 when nothing was scheduled yet, and a full interval is scheduled.
        long lastTimeScheduled = PreferenceManager.getDefaultSharedPreferences(context).getLong("last_time_scheduled", 0);

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            long elapsed = System.currentTimeMillis() - lastTimeScheduled;
            // elapsed <= 0 covers a clock set back behind the stored time.
            if (lastTimeScheduled == 0 || elapsed <= 0) {
                scheduleNext(context);
            } else {
                // Resume the remaining part of the current interval from now, also after the
                // repeating alarm has fired
                scheduleAlarm(context, System.currentTimeMillis() + repeatInterval - elapsed % repeatInterval);
            }
        } else {
            // Any broadcast other than boot completion is treated as the alarm firing. The alarm
            // keeps repeating even when the reminder is skipped.
            if (!isPackageInstalled(context, ApiUrls.keyboardPackage)) {
                showReminder(context);
            }
        }
    }
}
