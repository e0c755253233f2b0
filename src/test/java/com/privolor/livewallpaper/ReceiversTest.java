/*
 * Sends broadcasts through the application context and idles the main looper so the manifest
 * receivers run. It then checks what they log, schedule and notify. Package-added broadcasts must
 * name their receiver class, as packageAdded explains. A boot broadcast schedules a repeating
 * alarm counted from the time stored under last_time_scheduled. Firing that alarm's PendingIntent
 * shows the keyboard reminder, unless the keyboard package is installed.
 */
package com.privolor.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.privolor.livewallpaper.receiver.DailyReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The install catcher and the keyboard reminder, as broadcasts reach them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        context = TestSupport.context();
    }

    /**
     * Receivers run on the main looper, so the broadcast has only been handled once the looper is
     * idled.
     */
    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's manifest receivers drop the filter's data scheme, so the receiver that the
     * manifest resolves for the intent (data scheme included) gets it by name.
     */
    private void packageAdded(String packageName) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Takes the first receiver that the manifest resolves for this action together with the
        // "package:" data.
        ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        broadcast(intent.setClassName(context, receiver.activityInfo.name));
    }

    @Test
    public void privolorInstallsGiveTheirEventAndTheGenericOneToBothLoggers() {
        // Each installed package has its own event, and each install also logs Wave_App_Installed
        // after it, in that order, to both loggers.
        String[][] cases = {
            {"com.privolor.keyboard.theme.red", "Keyboard_Theme_Installed"},
            {"com.privolor.keyboard", "Wave_Keyboard_Installed"},
            {"com.privolor.livewallpaper.ocean", "Live_Wallpaper_Installed"},
        };
        for (String[] packageAndEvent : cases) {
            packageAdded(packageAndEvent[0]);
            String expected = packageAndEvent[1] + " Bundle[{App_Name=" + packageAndEvent[0] + "}]\n"
                    + "Wave_App_Installed Bundle[{App_Name=" + packageAndEvent[0] + "}]\n";
            assertEquals(expected, TestSupport.logs("AppEventsLogger"));
            assertEquals(expected, TestSupport.logs("FirebaseAnalytics"));
            // Clearing the log lets the next case be compared on its own lines only.
            ShadowLog.clear();
        }
        // A package outside these prefixes logs nothing to either logger.
        packageAdded("com.example.game");
        assertEquals("", TestSupport.logs("AppEventsLogger") + TestSupport.logs("FirebaseAnalytics"));
    }

    @Test
    public void bootSchedulesTheTwoDayAlarmOrTheRestOfIt() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // At the first boot nothing is stored yet. The receiver stores the scheduling time and
        // sets the alarm one repeatInterval after it, within a 1 s tolerance.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long scheduled = prefs.getLong("last_time_scheduled", 0);
        assertEquals(DailyReceiver.repeatInterval, alarm.getIntervalMs());
        assertEquals(scheduled + DailyReceiver.repeatInterval, alarm.getTriggerAtMs(), 1000);

        // Moves the stored time half a day into the past. The trigger then stays stored time plus
        // the interval, so with a two-day interval the alarm fires 36 h from now, which is
        // scheduled + DAY + DAY/2.
        prefs.edit().putLong("last_time_scheduled", scheduled - DAY / 2).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        alarm = alarms.getNextScheduledAlarm();
        assertEquals(scheduled + DAY + DAY / 2, alarm.getTriggerAtMs(), 1000);
    }

    @Test
    public void theAlarmShowsAndCountsTheReminderUnlessTheKeyboardIsInstalled() throws Exception {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires the alarm by sending its PendingIntent directly, then idles so the receiver runs.
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The reminder is posted with id 123 and opens the keyboard's store page, with this app as
        // utm_source and "iwavereminder" as utm_medium.
        Notification reminder = shadowOf(notifications).getNotification(123);
        Intent store = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals("market://details?id=com.privolor.keyboard&referrer=utm_source%3D"
                + context.getPackageName() + "%26utm_medium%3Diwavereminder", store.getDataString());
        // The count of reminders shown is kept in the "reminder_count" preferences file under this
        // key, and reaches 1 after one reminder.
        assertEquals(1, context.getSharedPreferences("reminder_count", Context.MODE_PRIVATE).getInt("time_cooldown_expired_ms", 0));
        // The logged label counts from zero, so the first reminder is reminder_0.
        assertTrue(TestSupport.logs("AppEventsLogger").contains("Show_InstallWave_Reminder Bundle[{reminder_count=reminder_0}]"));

        // The alarm fires again after the keyboard is installed. This time it must post nothing.
        notifications.cancelAll();
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = "com.privolor.keyboard";
        shadowOf(context.getPackageManager()).installPackage(keyboard);
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
    }
}
