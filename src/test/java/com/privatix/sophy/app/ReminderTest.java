/*
 * Tests the daily exercise reminder: which MainActivity launches schedule a repeating RTC_WAKEUP
 * alarm, how NotificationActivity's on/off rows and time picker change it, and that firing it
 * posts a notification. Each test signs in and opens My programs first, so the programs are stored
 * locally before any launch reads them. All checks go through the shared alarms shadow.
 * assertNextReminderAt checks the hour and minute of the earliest alarm and that it falls in the
 * coming day.
 */
package com.privatix.sophy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class ReminderTest extends AppTestCase {

    /**
     * The application context, so system services come from the same instance the app uses.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every alarm the app sets through AlarmManager is recorded on this shadow.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private static void tapRow(NotificationActivity activity, int position) {
        // The sticky list wraps a plain ListView, and rows and item clicks go through that inner
        // list.
        ListView rows = ((StickyListHeadersListView) activity.findViewById(R.id.listView)).getWrappedList();
        shadowOf(rows).populateItems();
        // Position is passed both as the position and as the row id.
        rows.performItemClick(rows.getChildAt(position), position, position);
    }

    @Test
    public void aDailyReminderWhileAProgramRunsAndNotificationsAreOn() throws Exception {
        signIn("anna@example.com", "anna1234");
        MyProgramsTest.openMyPrograms(2);
        // The next launch knows the programs, one of them with days left.
        Robolectric.buildActivity(MainActivity.class).setup();
        // peekNextScheduledAlarm gives the earliest scheduled alarm, or null when there is none,
        // as later checks rely on.
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, daily.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        // With no time picked, the reminder is at 19:00.
        assertNextReminderAt(19, 0);

        // Turned off in NotificationActivity, the alarm is gone and the next launch sets none.
        NotificationActivity settings = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Row 0 checked means reminders are on.
        assertEquals(0, ((StickyListHeadersListView) settings.findViewById(R.id.listView)).getCheckedItemPosition());
        // Row 1 turns them off and cancels the alarm at once.
        tapRow(settings, 1);
        assertNull(alarms.peekNextScheduledAlarm());
        // The app then starts again at MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class).setup();
        // A launch after turning reminders off schedules nothing, even though a program still has
        // days left.
        assertNull(alarms.peekNextScheduledAlarm());

        // Turned on again, the alarm comes back and MyReceiver posts the reminder.
        tapRow(Robolectric.buildActivity(NotificationActivity.class).setup().get(), 0);
        // Firing sends the alarm's pending intent, and idling the main looper lets the receiver
        // run and post.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Time for your exercises", shadowOf(reminder).getContentTitle());
        assertEquals("Don't forget to do your exercises today.", shadowOf(reminder).getContentText());
    }

    /** A time picked in the afternoon is the reminder's, for this alarm and the next launch's. */
    @Test
    public void thePickedTimeIsTheReminderTime() throws Exception {
        signIn("anna@example.com", "anna1234");
        MyProgramsTest.openMyPrograms(2);
        NotificationActivity settings = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The test wires the time button itself before tapping it.
        settings.addButtonClickListener();
        Button button = settings.findViewById(R.id.btnClick);
        button.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(15, 30);
        // The positive button applies the time set by updateTime; without the tap nothing changes.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("3:30 PM", button.getText().toString());
        assertNextReminderAt(15, 30);
        // A fresh launch reschedules at 15:30 too, so the picked time must have been stored.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNextReminderAt(15, 30);
    }

    private void assertNextReminderAt(int hour, int minute) {
        long at = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(at);
        // Both sides are unpadded, so 19:00 compares as 19:0 on each side.
        assertEquals(hour + ":" + minute, calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        long untilThen = at - System.currentTimeMillis();
        // The trigger must lie in the future and no more than a day plus one hour away.
        assertTrue(untilThen > 0 && untilThen <= AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
    }

    @Test
    public void noReminderForAnEndedProgram() throws Exception {
        // This account's only program has ended, so a launch must set no alarm.
        signIn("clara@example.com", "clara123");
        MyProgramsTest.openMyPrograms(1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
