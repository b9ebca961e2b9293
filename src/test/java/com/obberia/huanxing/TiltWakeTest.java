/*
 * Checks tilt-to-wake. setUp resets BrightScreen's static instance, registers proximity,
 * orientation and gyroscope sensors with Robolectric's SensorManager shadow, creates LocalService
 * and sends it screenOpen. Tests broadcast screen on and off, push sensor readings straight to the
 * registered listeners, and judge a wake by whether ShadowPowerManager saw a wake lock. service
 * and screen each advance the main looper 100 ms, so queued work runs before the next step.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.BrightScreen;
import com.obberia.huanxing.presenters.service.LocalService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;

/** Tilt to wake, BrightScreen through LocalService screenOpen/screenClose and the phone's sensors. */
@RunWith(RobolectricTestRunner.class)
public class TiltWakeTest {

    private Application app;
    private ShadowSensorManager sensors;
    /**
     * Each sensor must be added before LocalService starts, so listeners can register on it.
     */
    private Sensor proximity, tilt, spin;
    private ServiceController<LocalService> local;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // BrightScreen is a singleton that keeps the first context: a fresh one for this test's app
        Field f = BrightScreen.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clears the static field reflectively; without this, an instance built for an earlier
        // test's context would be reused.
        f.set(null, null);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        tilt = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        spin = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(proximity);
        sensors.addSensor(tilt);
        sensors.addSensor(spin);
        // create runs only onCreate; commands are sent separately through startCommand.
        local = Robolectric.buildService(LocalService.class, new Intent(app, LocalService.class)).create();
        service("screenOpen");
    }

    private void service(String command) {
        // The "service" extra selects the command; flags 0 and start id 1 are passed for every
        // command.
        local.withIntent(new Intent(app, LocalService.class).putExtra("service", command)).startCommand(0, 1);
        idle(100);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        idle(100);
    }

    private void sense(Sensor sensor, float... values) {
        // Delivers the event only to listeners registered for that sensor.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    /** out of the pocket (or not), tilted (pitch, roll) and turned: did the screen wake? */
    private boolean wokeBy(boolean uncovered, float pitch, float roll, float turn) {
        // Cleared so the result reflects only the readings sent by this call.
        ShadowPowerManager.clearWakeLocks();
        // Every call starts from a covered reading (0), then uncovers (5) only when asked, so a
        // covered-to-uncovered change happens only in that case.
        sense(proximity, 0);
        if (uncovered) sense(proximity, 5);
        // Orientation values are azimuth, pitch, roll; azimuth stays 0.
        sense(tilt, 0, pitch, roll);
        // The turn goes on the gyroscope's first axis only.
        sense(spin, turn, 0, 0);
        return ShadowPowerManager.getLatestWakeLock() != null;
    }

    @Test
    public void tiltWakesOncePerScreenOffWithShortVibrationAndCloseStops() {
        SharedPre.getInstance().setVibrat(true);
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(wokeBy(true, -30, 0, 1));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern {0, 12}: no delay, then a 12 ms pulse.
        assertArrayEquals(new long[]{0, 12}, shadowOf(v).getPattern());
        idle(50);
        // After 50 ms more the wake lock has been released.
        assertFalse(lock.isHeld());
        // A second tilt within the same screen-off does not wake again.
        assertFalse(wokeBy(true, -30, 0, 1));
        screen(Intent.ACTION_SCREEN_ON);
        // Turning the screen on and off re-arms the wake.
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(wokeBy(true, -30, 0, 1));

        service("screenClose");
        assertFalse(SharedPre.getInstance().isTaiqi());
        // screenClose unregisters every sensor listener as well as clearing isTaiqi.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void noWakeWhenCoveredOutOfBoundsOrScreenNotOff() {
        assertFalse(wokeBy(true, -30, 0, 1)); // the screen is on
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(wokeBy(false, -30, 0, 1)); // covered (in a pocket)
        // Pitch too steep (-70) or too shallow (-5), roll of 40, and a turn of only 0.3 each fail
        // to wake, while -30, 0, 1 does.
        assertFalse(wokeBy(true, -70, 0, 1));
        assertFalse(wokeBy(true, -5, 0, 1));
        assertFalse(wokeBy(true, -30, 40, 1));
        assertFalse(wokeBy(true, -30, 0, 0.3f));
        assertTrue(wokeBy(true, -30, 0, 1));
        Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // No vibration pattern was set during this test.
        assertNull(shadowOf(v).getPattern()); // the vibration setting is off
        // isGuang: uncovering alone wakes
        SharedPre.getInstance().setGuang(true);
        screen(Intent.ACTION_SCREEN_ON);
        screen(Intent.ACTION_SCREEN_OFF);
        // With isGuang set, no tilt or turn is needed.
        assertTrue(wokeBy(true, 0, 0, 0));
    }
}
