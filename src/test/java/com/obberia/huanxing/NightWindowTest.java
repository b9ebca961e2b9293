/*
 * Drives NightActivity's four hour and minute pickers and its save button against a fixed clock.
 * It then hands the resulting LocalService starts to one running LocalService and checks the
 * RTC_WAKEUP alarm that service schedules. Firing that alarm flips the inside/outside flag in the
 * fifth slot of getWptime() and moves the alarm to the other edge of the window. In the first
 * test, a heard wake word only counts while inside the window. Every step that posts work is
 * followed by idling the main looper, and deliver() must run after each save or fired alarm before
 * the alarms are read.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.baidu.speech.EventManagerFactory;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.LocalService;
import com.obberia.huanxing.views.activity.NightActivity;
import com.obberia.huanxing.views.myview.NumberPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TimeZone;

/** The night window picked in NightActivity, its alarm (LocalService "startAlarm") and AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obberia.huanxing.presenters") // its System.currentTimeMillis() reads the test's clock
public class NightWindowTest {

    private static final long DAY0 = 1714492800000L; // 2024-05-01 00:00 GMT+8
    private Application app;
    /**
     * Default zone saved in setUp and put back in tearDown, because setUp switches the JVM-wide
     * default to Asia/Shanghai.
     */
    private TimeZone zone;
    private NightActivity night;
    /**
     * Created by the first LocalService start that deliver() sees and reused afterwards, so every
     * later start reaches the same service instance, as on a device.
     */
    private ServiceController<LocalService> local;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // GMT+8, as the code reckons
        WakeUpTest.freshWakeUp(app);
        // Built only after the zone and shared state are set, so the activity starts from them.
        night = Robolectric.buildActivity(NightActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Epoch millis for day days after DAY0 at hour:minute in GMT+8; e.g. time(1, 6, 0) = DAY0 +
     * 86400000 + 360 × 60000 = DAY0 + 108000000.
     */
    private static long time(int day, int hour, int minute) {
        return DAY0 + day * 86400000L + (hour * 60 + minute) * 60000L;
    }

    private void idle() {
        // Runs main-looper tasks that fall due within the next 100 ms of the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** picks start and end at now = day hour:minute and taps 保存; answers the toast */
    private String save(int h1, int m1, int h2, int m2, int day, int hour, int minute) {
        // The clock is set before the tap, so the activity compares the picks with this moment.
        SystemClock.setCurrentTimeMillis(time(day, hour, minute));
        int[] ids = {R.id.picker_hour, R.id.picker_minute, R.id.picker_hour2, R.id.picker_minute2};
        int[] values = {h1, m1, h2, m2};
        for (int i = 0; i < 4; i++) {
            ((NumberPickerView) night.findViewById(ids[i])).setValue(values[i]);
        }
        // Cleared first so that a save showing no toast returns null rather than an earlier text.
        ShadowToast.reset();
        night.findViewById(R.id.button_get_info).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** hands the app's starts of LocalService, in order, to the running LocalService, as the phone would */
    private void deliver() {
        // Drains the whole started-service queue; starts of other services are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (!i.getComponent().getClassName().equals(LocalService.class.getName())) continue;
            // The first start also needs create() before startCommand; later starts reuse the same
            // controller with the new intent.
            local = local == null ? Robolectric.buildService(LocalService.class, i).create().startCommand(0, 1)
                    : local.withIntent(i).startCommand(0, 1);
            idle();
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private int heard(String word) {
        // Reads the wake counter before and after one simulated recognition of word; the
        // difference is how often the app reacted, and it is 0 when nobody listens.
        int before = SharedPre.getInstance().Getwakeup();
        EventManagerFactory.hear(word);
        idle();
        return SharedPre.getInstance().Getwakeup() - before;
    }

    @Test
    public void savedWindowSetsAlarmAndAlarmReceiverStartsAndPausesListening() {
        assertTrue(night.findViewById(R.id.button_get_info).getHeight() > 0); // 保存 shows on the default screen
        SharedPre.getInstance().setNight_on_of(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The app stores the new ringer mode on this broadcast, so vibrate is in place before the
        // window is saved.
        app.sendBroadcast(new Intent("android.media.RINGER_MODE_CHANGED"));
        idle();
        assertEquals("设置成功", save(22, 0, 6, 0, 0, 12, 0));
        // Saved at 12:00, which lies outside 22:00–06:00, so the flag in the fifth slot is 1.
        assertArrayEquals(new int[]{22, 0, 6, 0, 1}, SharedPre.getInstance().getWptime());
        deliver();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // From 12:00 the next edge is today's start, 22:00.
        assertEquals(time(0, 22, 0), alarm.triggerAtTime);
        // the screen goes off before the window: nobody listens yet
        SystemClock.setCurrentTimeMillis(time(0, 21, 0));
        // Both the power state and the broadcast are set, as when a device turns its screen off.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(0, heard("关闭手电筒"));

        // 22:00: listening starts, the next alarm is the end of the window
        SystemClock.setCurrentTimeMillis(alarm.triggerAtTime);
        // Firing runs AlarmReceiver, which marks the inside state (flag 0) and queues a
        // LocalService start that deliver() then hands over.
        alarms().fireAlarm(alarm);
        idle();
        assertEquals(0, SharedPre.getInstance().getWptime()[4]);
        deliver();
        assertEquals(1, heard("关闭手电筒"));
        alarm = alarms().peekNextScheduledAlarm();
        // 06:00 on day 1 = DAY0 + 108000000.
        assertEquals(time(1, 6, 0), alarm.triggerAtTime);

        // 06:00: listening pauses, the next alarm is 22:00
        SystemClock.setCurrentTimeMillis(alarm.triggerAtTime);
        alarms().fireAlarm(alarm);
        idle();
        assertEquals(1, SharedPre.getInstance().getWptime()[4]);
        deliver();
        assertEquals(0, heard("关闭手电筒"));
        assertEquals(time(1, 22, 0), alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void refusedOrSwitchedOffPicksSaveNothing() {
        int[] saved = SharedPre.getInstance().getWptime();
        assertEquals("开启和关闭时间不能相等哦", save(7, 15, 7, 15, 0, 12, 0));
        // Each call moves now on by a minute; here the start 12:01 equals now, 12:01.
        assertEquals("设置的开启时间或者关闭时间与当前时间相等，请重选一个时间吧", save(12, 1, 20, 0, 0, 12, 1));
        // 09:00–09:30 is refused as too close together.
        assertEquals("设置的开启与关闭时间距离太近，请重选一个时间吧", save(9, 0, 9, 30, 0, 12, 3));
        // The picks are valid, but the night switch is not turned on in this test, so nothing is
        // stored.
        assertEquals("省电功能关闭，设置将不会保存", save(22, 0, 6, 0, 0, 12, 4));
        assertArrayEquals(saved, SharedPre.getInstance().getWptime());
        // No refused save starts any service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** the inside/outside flag and the next alarm: {start h, m, end h, m, now day, h, m, flag, alarm day, h, m} */
    @Test
    public void flagAndAlarmFollowTheWindowEdges() {
        SharedPre.getInstance().setNight_on_of(true);
        // Row one: window 08:30–18:15 at 08:10 on day 0 is before the start, so flag 1 and alarm
        // at day 0 08:30. Row seven: window 22:30–06:15 at 05:59 on day 1 is inside, so flag 0 and
        // alarm at day 1 06:15.
        int[][] cases = {
                {8, 30, 18, 15, 0, 8, 10, 1, 0, 8, 30}, {8, 30, 18, 15, 0, 8, 45, 0, 0, 18, 15},
                {8, 30, 18, 15, 0, 12, 0, 0, 0, 18, 15}, {8, 30, 18, 15, 0, 18, 20, 1, 1, 8, 30},
                {22, 30, 6, 15, 0, 22, 10, 1, 0, 22, 30}, {22, 30, 6, 15, 0, 23, 5, 0, 1, 6, 15},
                {22, 30, 6, 15, 1, 5, 59, 0, 1, 6, 15}, {22, 30, 6, 15, 1, 6, 20, 1, 1, 22, 30},
                {22, 30, 6, 15, 1, 12, 0, 1, 1, 22, 30}};
        for (int[] c : cases) {
            String what = java.util.Arrays.toString(c);
            assertEquals(what, "设置成功", save(c[0], c[1], c[2], c[3], c[4], c[5], c[6]));
            assertEquals(what, c[7], SharedPre.getInstance().getWptime()[4]);
            deliver();
            // Exactly one alarm is pending after each save, so a new save replaces the old alarm
            // rather than adding one.
            assertEquals(what, 1, alarms().getScheduledAlarms().size());
            assertEquals(what, time(c[8], c[9], c[10]), alarms().peekNextScheduledAlarm().triggerAtTime);
        }
    }
}
