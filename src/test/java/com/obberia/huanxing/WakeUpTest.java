/*
 * Robolectric tests feed wake words in through EventManagerFactory.hear and check how LocalService
 * reacts: wake locks, FlashService and player starts and stops, volume, vibration and a synthesis
 * request to a local HTTP server. listenWithScreenOff starts LocalService and sends SCREEN_OFF,
 * after which the engine listens. screen() and ringer() send the phone broadcasts the service
 * reacts to and then run the main looper. heard() reports whether a word was acted on through the
 * change in SharedPre's wake-up count, and started() drains Robolectric's service queues to find
 * the last start or stop of one class. setUp pins the default time zone to GMT+8 and resets the
 * wake switches, and tearDown restores the zone.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;

import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.FlashService;
import com.obberia.huanxing.presenters.service.LocalService;
import com.obberia.huanxing.presenters.service.MusicPlayer;
import com.obberia.huanxing.presenters.service.Player;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Base64;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The wake word heard through the engine stand-in, with LocalService and the screen broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {

    private Application app;
    private AudioManager audio;
    private ServiceController<LocalService> local;
    private TimeZone zone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The previous default zone is kept so tearDown can restore it; otherwise the GMT+8
        // setting would stay in force for later tests in the same JVM.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // GMT+8, as the code reckons
        // Every test starts with the stored mode "响铃".
        SharedPre.getInstance().SetMode("响铃");
        freshWakeUp(app);
    }

    /** 麦克风是全局的：上一个测试留下的管理器不再听；再打开唤醒的各项设置 */
    static void freshWakeUp(Application app) {
        EventManager m = EventManagerFactory.create(app, "wp");
        // Start and then stop, so this manager ends idle before the next test listens.
        m.send("wp.start", "{}", null, 0, 0);
        m.send("wp.stop", null, null, 0, 0);
        SharedPre p = SharedPre.getInstance();
        // All four mode items are on, and only the fourth switch is on; the listening test shows
        // that with all four switches off the engine does not listen.
        p.SetSaveModel(new String[]{"true", "true", "true", "true"});
        p.setSwitchsum(new String[]{"false", "false", "false", "true"});
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void idle(long ms) {
        // idleFor runs the main-looper tasks due within ms and moves the looper's clock forward by
        // that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** LocalService as the main screen starts it; the screen then goes off and the engine listens */
    private void listenWithScreenOff() {
        Intent i = new Intent(app, LocalService.class).putExtra("service", "startAlarm");
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        local = Robolectric.buildService(LocalService.class, i).create().startCommand(0, 1);
        // Listening begins only with the screen off: in the listening test a word heard before
        // this broadcast is not counted.
        screen(Intent.ACTION_SCREEN_OFF);
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        idle(100);
    }

    private int heard(String word) {
        // Getwakeup() is a running count, so the difference is 1 when the word was acted on and 0
        // when the engine was not listening.
        int before = SharedPre.getInstance().Getwakeup();
        EventManagerFactory.hear(word);
        // 100 ms lets the result posted to the main thread run.
        idle(100);
        return SharedPre.getInstance().Getwakeup() - before;
    }

    /** the last start (or stop) of a service of class c that the app asked for, as the phone would see it */
    private Intent started(Class<?> c, boolean stop) {
        Intent found = null;
        // Each getNext call removes the intent it returns, so the loop empties the whole queue of
        // starts or stops. The last match wins, later calls see only newer intents, and the result
        // is null when nothing matching was queued.
        for (Intent i; (i = stop ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(c.getName())) found = i;
        }
        return found;
    }

    /** the ringer mode as the phone reports it to PhoneReceiver */
    private void ringer(int mode) {
        audio.setRingerMode(mode);
        // The broadcast goes out after the mode change, so the receiver reads the new mode.
        app.sendBroadcast(new Intent("android.media.RINGER_MODE_CHANGED"));
        idle(100);
    }

    /** 2024-05-01 (+day) hour:minute in GMT+8; the fake clock only goes forward */
    private static void at(int day, int hour, int minute) {
        // For example, at(1, 5, 59) adds 86,400,000 + 359 × 60,000 = 107,940,000 ms to the base.
        // The L suffixes keep the products in long.
        SystemClock.setCurrentTimeMillis(1714492800000L + day * 86400000L + (hour * 60 + minute) * 60000L);
    }

    /** the screen goes on and off again: is the engine listening then? */
    private boolean listensAfterScreenOff() {
        // SCREEN_ON stops listening, and a fresh SCREEN_OFF makes setting changes take effect, so
        // each change below is followed by this call.
        screen(Intent.ACTION_SCREEN_ON);
        screen(Intent.ACTION_SCREEN_OFF);
        return heard("唤醒手机") == 1;
    }

    @Test
    public void heardWordWakesScreenFlashesSpeaksAndVibrates() throws Exception {
        // Every request body lands in forms, and the reply waits on the answer latch, so the
        // speech stays unfinished until the test releases it.
        final BlockingQueue<String> forms = new ArrayBlockingQueue<String>(10);
        final CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the OS pick a free port, which is read back for the speech.server property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
            // The body is URL-decoded twice and wrapped in '&', so any field can be matched as
            // "&key=value&" wherever it sits.
            String form = "&" + URLDecoder.decode(URLDecoder.decode(in.next(), "UTF-8"), "UTF-8") + "&";
            forms.add(form);
            // 一段很短的静音作为合成结果，测试放行后才回答
            try {
                // Blocks only the server's thread, for up to 20 s; the test thread keeps going.
                answer.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Copies the request's sn into the reply, whose JSON carries err_no 0, idx -1, percent
            // 100 and 2000 zero bytes as Base64 data.
            String sn = form.replaceAll(".*&sn=([^&]*)&.*", "$1");
            byte[] a = ("{\"err_no\":0,\"sn\":\"" + sn + "\",\"idx\":-1,\"percent\":100,\"data\":\""
                    + Base64.getEncoder().encodeToString(new byte[2000]) + "\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, a.length);
            ex.getResponseBody().write(a);
            ex.close();
        });
        server.start();
        // Sends speech requests to this server; the finally block clears it so other tests do not
        // inherit it.
        System.setProperty("speech.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            SharedPre p = SharedPre.getInstance();
            // With every switch on, one heard word triggers the wake lock, flash, speech and
            // vibration checked below.
            p.setSwitchsum(new String[]{"true", "true", "true", "true"});
            p.SetSpeech("萝莉");
            p.SetSpeak("我在这里");
            // Stored flash values are {"100","400","10","define"}; the FlashService intent below
            // carries start 100, stop 400 and num 60.
            p.Set_flash(new String[]{"100", "400", "10", "define"});
            p.SetShake("轻快");
            p.SetSaveMusic(new String[]{"play", "2", "-2", "本地"});
            // Volume 3 is the level the wake-up must restore afterwards.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
            listenWithScreenOff();

            // "手机在哪" is counted as a wake-up, just as "唤醒手机" is in the other tests.
            assertEquals(1, heard("手机在哪"));
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(lock.isHeld());
            Intent flash = started(FlashService.class, false);
            assertEquals("100 400 60", flash.getIntExtra("start", 0) + " " + flash.getIntExtra("stop", 0) + " " + flash.getIntExtra("num", 0));
            // Waits up to 10 s for the request. The voice 萝莉 goes out as per 0, spd 6 and pit 9,
            // with the stored phrase.
            String form = forms.poll(10, TimeUnit.SECONDS);
            assertTrue(form, form.contains("&tex=我在这里&") && form.contains("&per=0&")
                    && form.contains("&spd=6&") && form.contains("&pit=9&"));
            // During the wake-up the music stream is raised to its maximum.
            assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
            // The "轻快" setting gives the pattern 200, 100 three times over.
            assertArrayEquals(new long[]{200, 100, 200, 100, 200, 100}, shadowOf(v).getPattern());

            // SCREEN_ON releases the wake lock, and USER_PRESENT (the unlock) stops FlashService.
            screen(Intent.ACTION_SCREEN_ON);
            assertFalse(lock.isHeld());
            screen(Intent.ACTION_USER_PRESENT);
            assertNotNull(started(FlashService.class, true));
            // the speech ends after the unlock: the volume goes back and the saved song does not play
            answer.countDown();
            // Up to 500 rounds of a 10 ms sleep plus a 10 ms idle, about 10 s, for the volume to
            // return to 3.
            for (int i = 0; i < 500 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 3; i++) {
                Thread.sleep(10);
                idle(10);
            }
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertNull(started(MusicPlayer.class, false));
        } finally {
            server.stop(0);
            System.clearProperty("speech.server");
        }
    }

    @Test
    public void wakeLockOfAnEarlierWakeIsReleased() {
        listenWithScreenOff();
        // The second wake comes before any SCREEN_ON: it releases the first lock and holds a new
        // one, so only one lock is held at a time.
        assertEquals(1, heard("唤醒手机"));
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, heard("唤醒手机"));   // again before the screen came on
        assertFalse(first.isHeld());
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertTrue(second.isHeld());
        screen(Intent.ACTION_SCREEN_ON);
        assertFalse(second.isHeld());
    }

    @Test
    public void offlineTheSavedSongPlaysForTheMusicTimeAndUnlockStopsIt() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network; switches are {t,f,f,t}, and the saved music is
        // ["play_2","3","5","在线"].
        shadowOf(cm).setActiveNetworkInfo(null);
        SharedPre p = SharedPre.getInstance();
        p.setSwitchsum(new String[]{"true", "false", "false", "true"});
        p.SetSaveMusic(new String[]{"play_2", "3", "5", "在线"});
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        listenWithScreenOff();
        assertEquals(1, heard("唤醒手机"));
        // Player gets state "play_2", position 3 and size 5, the first three stored values.
        Intent song = started(Player.class, false);
        assertEquals("play_2 3 5", song.getStringExtra("state") + " " + song.getIntExtra("position", 0) + " " + song.getIntExtra("size", 0));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // the music time (5 minutes) ends it
        idle(5 * 60 * 1000);
        assertNotNull(started(Player.class, true));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // a local song ("-2") plays in MusicPlayer; unlocking stops it
        p.SetSaveMusic(new String[]{"play", "2", "-2", "本地"});
        // The screen cycle sets listening up again before the second wake.
        screen(Intent.ACTION_SCREEN_ON);
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, heard("唤醒手机"));
        song = started(MusicPlayer.class, false);
        // This intent carries only state and position.
        assertEquals("play 2", song.getStringExtra("state") + " " + song.getIntExtra("position", 0));
        screen(Intent.ACTION_SCREEN_ON);
        screen(Intent.ACTION_USER_PRESENT);
        assertNotNull(started(MusicPlayer.class, true));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void torchWordTurnsTorchOnAndOnlyVipTurnsItOff() throws Exception {
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" is registered with a flash unit so the shadow CameraManager can track its
        // torch.
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cm).addCamera("0", cc);
        listenWithScreenOff();
        assertEquals(1, heard("打开手电筒"));
        Intent on = started(FlashService.class, false);
        // The default true in getBooleanExtra makes this check fail if the extra is missing.
        assertFalse(on.getBooleanExtra("isStart", true));
        // Robolectric only records service starts, so the service is built from the recorded
        // intent here to actually switch the torch.
        ServiceController<FlashService> flash = Robolectric.buildService(FlashService.class, on).create().startCommand(0, 1);
        idle(1000);
        assertTrue(shadowOf(cm).getTorchMode("0"));

        assertEquals(1, heard("关闭手电筒"));
        // For a non-VIP user the off word is still counted, but no stop is issued.
        assertNull(started(FlashService.class, true));
        SharedPre.getInstance().setVIP(true);
        assertEquals(1, heard("关闭手电筒"));
        assertNotNull(started(FlashService.class, true));
        flash.destroy();
        // Destroying the service turns the torch off.
        assertFalse(shadowOf(cm).getTorchMode("0"));
    }

    @Test
    public void listensOnlyWithScreenOffMasterSwitchModeItemAndInsideNightWindow() throws Exception {
        SharedPre p = SharedPre.getInstance();
        // Day 0 at 07:00 with the ringer on vibrate, and LocalService started with no extras.
        at(0, 7, 0);
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        local = Robolectric.buildService(LocalService.class, new Intent(app, LocalService.class)).create().startCommand(0, 1);
        // The screen has not gone off yet, so nothing is heard.
        assertEquals(0, heard("唤醒手机"));
        assertTrue(listensAfterScreenOff());
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(0, heard("唤醒手机"));
        p.setSwitchsum(new String[]{"false", "false", "false", "false"});
        assertFalse(listensAfterScreenOff());
        p.setSwitchsum(new String[]{"false", "false", "false", "true"});
        // With the first mode item off, listening stops while the ringer is on vibrate and comes
        // back once it is normal.
        p.SetSaveModel(new String[]{"false", "true", "true", "true"});
        assertFalse(listensAfterScreenOff());
        ringer(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(listensAfterScreenOff());

        // night switch on: only inside the window {start h, m, end h, m}, at {day, h, m}
        p.setNight_on_of(true);
        // Each row is {start h, start m, end h, end m, day, h, m, expected 1/0}, ordered so the
        // clock only moves forward, from day 0 08:10 to day 2 09:15. For example,
        // {22,30,6,15,1,5,59,1} uses a window from 22:30 to 06:15 across midnight, and at 05:59
        // the next day that time is inside it. In {8,30,18,15,0,18,20,0}, 18:20 is after the end.
        int[][] cases = {
                {8, 30, 18, 15, 0, 8, 10, 0}, {8, 30, 18, 15, 0, 8, 45, 1}, {8, 30, 18, 15, 0, 18, 20, 0},
                {22, 30, 6, 15, 0, 22, 10, 0}, {22, 30, 6, 15, 0, 23, 5, 1}, {22, 30, 6, 15, 1, 5, 59, 1},
                {22, 30, 6, 15, 1, 6, 20, 0}, {22, 30, 6, 15, 1, 12, 0, 0}, {9, 0, 9, 30, 2, 9, 15, 0}};
        for (int[] c : cases) {
            // The fifth value, 0, is passed to setWptime as is.
            p.setWptime(new int[]{c[0], c[1], c[2], c[3], 0});
            at(c[4], c[5], c[6]);
            assertEquals(java.util.Arrays.toString(c), c[7] == 1, listensAfterScreenOff());
        }
    }
}
