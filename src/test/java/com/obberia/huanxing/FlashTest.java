/*
 * Checks the flashlight pattern page, FlashService and FlashService_1 by recording every torch
 * change. The @Before method gives Robolectric's camera manager one camera, "0", with a flash, and
 * registers a torch callback that queues each change with both the real clock and the main
 * looper's clock. Services are built either from the intents the page started or from hand-made
 * intents with start, stop, num and isStart extras, and every one is destroyed after the test.
 * FlashService's blinks are measured in real milliseconds with sleeps and blocking polls, while
 * its stop and all of FlashService_1 follow the looper clock that only idle advances.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.FlashService;
import com.obberia.huanxing.presenters.service.FlashService_1;
import com.obberia.huanxing.views.activity.FlashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Flash patterns: the torch is Robolectric's camera manager with one camera that has a flash. */
@RunWith(RobolectricTestRunner.class)
public class FlashTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Torch changes as {on 1/0, real ms, main-looper ms}. */
    private final BlockingQueue<long[]> torch = new LinkedBlockingQueue<long[]>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

    @Before
    public void torch() {
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cm).addCamera("0", chars);
        // Registered with a null handler; each change is queued as {1 or 0, System.nanoTime in ms,
        // uptimeMillis}, the second for real-time blinks and the third for looper-timed work.
        cm.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean on) {
                torch.add(new long[]{on ? 1 : 0, System.nanoTime() / 1000000, SystemClock.uptimeMillis()});
            }
        }, null);
    }

    @After
    public void stopServices() {
        // Destroying each controller ends its service, so a pattern still running is stopped
        // before the next test.
        for (ServiceController<? extends Service> s : services) s.destroy();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs a service from the intent the app started it with, as the phone would. */
    private void run(Class<? extends Service> type, Intent intent) {
        // create and then startCommand with flags 0 and start id 1, the order the system uses; the
        // controller is kept for @After.
        services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
    }

    private long[] next(long ms) throws InterruptedException {
        // Returns null when no change arrives within ms, which callers read as the end of the
        // changes.
        return torch.poll(ms, TimeUnit.MILLISECONDS);
    }

    private ActivityController<FlashActivity> flashPage() {
        ActivityController<FlashActivity> page = Robolectric.buildActivity(FlashActivity.class,
                new Intent(app, FlashActivity.class)).setup();
        // Lets work the page posts during setup run, so the list's rows exist before tests read
        // them.
        idle(100);
        return page;
    }

    // A preset row blinks its pattern (off after start ms, on after stop ms) until the computed delay; leaving stops it
    @Test
    public void presetRowBlinksUntilStopDelayAndLeavingStopsIt() throws Exception {
        ActivityController<FlashActivity> page = flashPage();
        ListView list = (ListView) page.get().findViewById(R.id.list2);
        assertEquals(16, list.getAdapter().getCount());
        // Tapping row 0 only records a FlashService start, so the test must run the service itself
        // from that intent.
        list.getChildAt(0).findViewById(R.id.linear_item).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FlashService.class.getName(), started.getComponent().getClassName());
        run(FlashService.class, started);
        // Each wait allows up to 2 s of real time; the pattern begins with an off and then an on.
        long[] off = next(2000), on = next(2000);
        assertEquals(0, off[0]);
        assertEquals(1, on[0]);
        // Row 0 previews a stop of 400 ms, so the on must follow the off by at least 390 ms (ten
        // spared for clock jitter) and by well under a second.
        assertTrue("on after " + (on[1] - off[1]), on[1] - off[1] >= 390 && on[1] - off[1] < 1000);
        // stop delay (300+400)*3 + max(300,400) + 300 = 2800 ms
        idle(2799);
        // At 2799 looper ms the stop is one millisecond away, so offs are skipped until an on
        // shows the blinking still runs.
        while ((on = next(2000)) != null && on[0] == 0) { }
        assertTrue("still blinking", on != null);
        // The last millisecond reaches the 2800 ms stop delay.
        idle(1);
        torch.clear();
        // 900 ms of real time is more than two 400 ms waits, so a running pattern would have
        // switched the torch on by then; only offs may appear.
        Thread.sleep(900);
        for (long[] e : torch) assertEquals(0, e[0]);
        // Pausing the page stops the preview service.
        page.pause();
        assertEquals(FlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    // A steady light asked for mid-blink outlasts the blink's end, and blinking runs again after it
    @Test
    public void steadyLightMidBlinkStaysOnAndBlinkingResumes() throws Exception {
        // One blink of 300 ms each way.
        Intent blink = new Intent(app, FlashService.class).putExtra("start", 300).putExtra("stop", 300).putExtra("num", 1);
        ServiceController<FlashService> c = Robolectric.buildService(FlashService.class, blink).create().startCommand(0, 1);
        services.add(c);
        assertEquals(0, next(2000)[0]);
        // A second start command with isStart false asks the same service for a steady light while
        // the blink is still running.
        c.withIntent(new Intent(app, FlashService.class).putExtra("isStart", false)).startCommand(0, 2);
        idle(2000);   // past the blink's end at (300+300)*1+300+300 ms
        // Real time for the blink's own waits to pass; afterwards the newest torch change must
        // still be on.
        Thread.sleep(700);
        long[] last = null;
        // Drains the queue, keeping only the newest change.
        for (long[] e; (e = torch.poll()) != null; ) last = e;
        assertEquals(1, last[0]);
        // Sending the blink intent again must begin a new blink, whose first change is off.
        c.withIntent(blink).startCommand(0, 3);
        assertEquals(0, next(2000)[0]);
    }

    // 设置 saves the row's own pattern (not its preview) and says "已设置" once it is the saved one
    @Test
    public void presetSettingSavesRowPattern() {
        ListView list = (ListView) flashPage().get().findViewById(R.id.list2);
        // Row 2's 设置 button; Get_flash returns start, stop, a third value and the tag, here
        // "default".
        list.getChildAt(2).findViewById(R.id.setting).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"300", "600", "10", "default"}, SharedPre.getInstance().Get_flash());
        // The saved pattern already equals this row's, so only "已设置" is toasted.
        list.getChildAt(2).findViewById(R.id.setting).performClick();
        assertEquals("已设置", ShadowToast.getTextOfLatestToast());
        // row 0 previews 300/400 but saves 200/200, the fresh-install pattern
        list.getChildAt(0).findViewById(R.id.linear_item).performClick();
        // Row 0's preview intent carries 300/400 and num 3, while its 设置 saves 200/200.
        Intent preview = shadowOf(app).getNextStartedService();
        assertEquals(300, preview.getIntExtra("start", 0));
        assertEquals(400, preview.getIntExtra("stop", 0));
        assertEquals(3, preview.getIntExtra("num", 0));
        list.getChildAt(0).findViewById(R.id.setting).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"200", "200", "10", "default"}, SharedPre.getInstance().Get_flash());
    }

    /** Taps a seek bar at the given fraction of its width. */
    private static void tap(SeekBar bar, float at) {
        // x is the given fraction of the bar's laid-out width and y is its vertical middle, so 1f
        // lands on the far end.
        float x = bar.getWidth() * at, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, move the thumb straight to the tapped
        // place.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int shown(View page, int id, String prefix) {
        String s = ((TextView) page.findViewById(id)).getText().toString();
        assertTrue(s, s.startsWith(prefix) && s.endsWith("毫秒"));
        // The number sits between the one-character prefix and the two-character 毫秒 suffix:
        // "开1000毫秒" has length 7, and substring(1, 5) gives "1000".
        return Integer.parseInt(s.substring(1, s.length() - 2));
    }

    // The seek bars show 开N/关N毫秒 (300-2000); 开始 previews those timings, 保存 saves them tagged "define"
    @Test
    public void customFlashShowsStartsAndSavesChosenTimings() {
        View page = flashPage().get().findViewById(R.id.flash_define);
        assertEquals("开1000毫秒", ((TextView) page.findViewById(R.id.text1)).getText().toString());
        // A quarter of the way along the 300 to 2000 range, padding included, gives an on time
        // above 300 and below the starting 1000.
        tap((SeekBar) page.findViewById(R.id.seekBar1), 0.25f);
        // The far end gives the top value, 2000.
        tap((SeekBar) page.findViewById(R.id.seekBar2), 1f);
        int on = shown(page, R.id.text1, "开"), off = shown(page, R.id.text2, "关");
        assertTrue(on + "", on > 300 && on < 1000);
        assertEquals(2000, off);
        // login is the 开始 button: it previews the shown timings with num 3.
        page.findViewById(R.id.login).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FlashService.class.getName(), started.getComponent().getClassName());
        assertEquals(on, started.getIntExtra("start", 0));
        assertEquals(off, started.getIntExtra("stop", 0));
        assertEquals(3, started.getIntExtra("num", 0));
        // register is 保存: it saves the timings tagged "define", and a second press finds them
        // already saved.
        page.findViewById(R.id.register).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{on + "", "2000", "10", "define"}, SharedPre.getInstance().Get_flash());
        page.findViewById(R.id.register).performClick();
        assertEquals("已设置", ShadowToast.getTextOfLatestToast());
    }

    private Intent flash1(int start, int stop, int num, boolean isStart) {
        return new Intent(app, FlashService_1.class).putExtra("start", start).putExtra("stop", stop)
                .putExtra("num", num).putExtra("isStart", isStart);
    }

    /** Torch calls so far as "ms+"/"ms-" from t0 on the main looper's clock. */
    private String calls(long t0) {
        // Drains the queue, so each call reports only the changes since the previous call; the
        // offsets use the looper clock, so they are exact.
        StringBuilder s = new StringBuilder();
        for (long[] t; (t = torch.poll()) != null; ) s.append(t[2] - t0).append(t[0] == 1 ? "+ " : "- ");
        return s.toString().trim();
    }

    // FlashService_1 blinks the extras through AndroidUtil (lit 200, dark 300, in turn), stops, then goes steady
    // once; a steady request mid-blink ends the blinking there
    @Test
    public void flashService1BlinksStopsAndGoesSteadyOnce() {
        // t0 is the looper clock before the start, so offsets in calls begin at 0.
        long t0 = SystemClock.uptimeMillis();
        ServiceController<FlashService_1> c = Robolectric.buildService(FlashService_1.class, flash1(200, 300, 3, true))
                .create().startCommand(0, 1);
        // 3000 ms is past the pattern's end at 1510.
        idle(3000);
        // on at once; off at 200, on at 500, off at 700 ...; ends at 300*(3*2-1)+10
        assertEquals("0- 0+ 0+ 0+ 0+ 0+ 200- 500+ 700- 1000+ 1200- 1510-", calls(t0));
        // Two steady requests in a row; the single expected "3000+" shows that the second adds no
        // torch change.
        c.withIntent(flash1(0, 0, 0, false)).startCommand(0, 2);
        c.withIntent(flash1(0, 0, 0, false)).startCommand(0, 3);
        assertEquals("3000+", calls(t0));
        t0 = SystemClock.uptimeMillis();
        c.withIntent(flash1(200, 300, 3, true)).startCommand(0, 4);
        // Stops at 600, after the on at 500.
        idle(600);
        // A steady request at 600 turns the torch on at that moment and ends the blinking; nothing
        // follows in the next 3000 ms.
        c.withIntent(flash1(0, 0, 0, false)).startCommand(0, 5);
        idle(3000);
        assertEquals("0- 0+ 0+ 0+ 0+ 0+ 200- 500+ 600+", calls(t0));
        // Ends this service before the next run; torch.clear then drops any change its destroy
        // made.
        c.destroy();
        // the longer on time decides the end: 500*(2*2-1)+20
        torch.clear();
        t0 = SystemClock.uptimeMillis();
        run(FlashService_1.class, flash1(500, 200, 2, true));
        idle(3000);
        // 500*(2*2-1)+20 = 1520; each off comes after a 500 ms on and each on after a 200 ms off:
        // 500-, 700+, 1200-.
        assertEquals("0- 0+ 0+ 0+ 500- 700+ 1200- 1520-", calls(t0));
    }
}
