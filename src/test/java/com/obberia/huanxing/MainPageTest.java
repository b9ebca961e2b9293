/*
 * Covers the main page that MainActivity builds: ringer-mode items, response switches, the
 * vibration and reminder dialogs, the row menu, the promotion bar and the promoted-app download.
 * main() stores the guide and help-count flags, builds the launcher PromateActivity and opens
 * MainActivity from the intent it started. It then idles and drains the start-up LocalService
 * commands, so services() later returns only the "service" extras sent by a test's own clicks.
 * Text alpha tells an active item (255) from a dimmed one (100). The download test runs a local
 * HttpServer that answers ranged requests and binds FileDownloader's service in the test process,
 * so the dialog can fetch, report and open a real file.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.LocalService;
import com.obberia.huanxing.views.activity.BroadActivity;
import com.obberia.huanxing.views.activity.FlashActivity;
import com.obberia.huanxing.views.activity.FlashnoticeActivity;
import com.obberia.huanxing.views.activity.MainActivity;
import com.obberia.huanxing.views.activity.MusicActivity;
import com.obberia.huanxing.views.activity.PromateActivity;
import com.obberia.huanxing.views.activity.SettingActivity;
import com.obberia.huanxing.views.activity.UnusualActivity;
import com.obberia.huanxing.views.activity.UserActivity;
import com.obberia.huanxing.views.dialog.ShareDialog;
import com.obberia.huanxing.views.dialog.VibrationDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** GalleryAdapter's main page (ViewHolder1) in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /** MainActivity as the launcher page opens it once the guide is done (the hand overlay already seen). */
    static MainActivity main() {
        // Both flags are set before the launcher page is built, so the start it makes sees them.
        SharedPre.getInstance().setGuide(true);
        SharedPre.getInstance().setHelpCount(1);
        PromateActivity start = Robolectric.buildActivity(PromateActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // One second of looper time lets posted start-up work finish.
        idle(1000);
        // Discards the LocalService commands sent during start-up.
        services();
        return main;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The "service" commands sent to LocalService since the last call. */
    static List<String> services() {
        List<String> sent = new ArrayList<String>();
        Intent i;
        // Every started service is drained; starts of other services are dropped and are not seen
        // later either.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (LocalService.class.getName().equals(i.getComponent().getClassName())) {
                sent.add(i.getStringExtra("service"));
            }
        }
        return sent;
    }

    /** The next activity started of this type, skipping others. */
    static Intent started(Activity from, Class<?> type) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            // Starts without an explicit component are skipped; each skipped start is consumed,
            // and null comes back when none match.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    static int alpha(Activity a, int text) {
        // Tests read 255 for an active item and 100 for a dimmed one.
        return Color.alpha(((TextView) a.findViewById(text)).getCurrentTextColor());
    }

    @Test
    public void modeItemsToggleSaveAndPauseForTheRingerMode() {
        ((AudioManager) app().getSystemService(AudioManager.class)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The phone is already in vibrate mode, so line1's item is the one matching it, and
        // switching that item pauses or restarts LocalService.
        MainActivity m = main();
        m.findViewById(R.id.line1).performClick();
        // Lets the click's posted work run before the saved model and the commands are read.
        idle(700);
        // GetSaveModel holds "true" or "false" per item; index 0 belongs to line1.
        assertEquals("false", SharedPre.getInstance().GetSaveModel()[0]);
        assertEquals(100, alpha(m, R.id.textview1));
        assertEquals(Arrays.asList("pause"), services());
        // 响铃 is not the phone's mode: saved and dimmed, LocalService left alone
        m.findViewById(R.id.line2).performClick();
        assertEquals("false", SharedPre.getInstance().GetSaveModel()[1]);
        assertEquals(100, alpha(m, R.id.textview2));
        assertEquals(0, services().size());
        m.findViewById(R.id.line1).performClick();
        idle(700);
        assertEquals("true", SharedPre.getInstance().GetSaveModel()[0]);
        assertEquals(255, alpha(m, R.id.textview1));
        assertEquals(Arrays.asList("oncreate"), services());
    }

    @Test
    public void responseSwitchesAreSavedAndMasterSwitchGreysTheItems() {
        MainActivity m = main();
        // Each click flips that switch's saved value; the expected array shows the first now
        // "false" and the next two "true".
        m.findViewById(R.id.switch1).performClick();
        m.findViewById(R.id.switch2).performClick();
        m.findViewById(R.id.switch3).performClick();
        assertArrayEquals(new String[]{"false", "true", "true", "true"}, SharedPre.getInstance().getSetSwitchsum());
        // switch4 is the master switch: off, it pauses LocalService, toasts, makes line1
        // unclickable, dims the items and relabels the time text from "时长" to "开关".
        m.findViewById(R.id.switch4).performClick();
        assertEquals("false", SharedPre.getInstance().getSetSwitchsum()[3]);
        assertEquals(Arrays.asList("pause"), services());
        assertEquals("总开关已关闭！", ShadowToast.getTextOfLatestToast());
        assertFalse(m.findViewById(R.id.line1).isClickable());
        assertEquals(100, alpha(m, R.id.textview4));
        assertEquals("开关", ((TextView) m.findViewById(R.id.time)).getText().toString());
        // Back on, LocalService gets "oncreate", and the items and the label return.
        m.findViewById(R.id.switch4).performClick();
        assertEquals("true", SharedPre.getInstance().getSetSwitchsum()[3]);
        assertEquals(Arrays.asList("oncreate"), services());
        assertTrue(m.findViewById(R.id.line1).isClickable());
        assertEquals(255, alpha(m, R.id.textview4));
        assertEquals("时长", ((TextView) m.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void masterSwitchOffKeepsTheItemsGreyOnTheNextStart() {
        // The master switch is saved as off before the page opens.
        SharedPre.getInstance().setSwitchsum(new String[]{"true", "false", "false", "false"});
        MainActivity m = main();
        // So the items start out unclickable and dim.
        assertFalse(m.findViewById(R.id.line2).isClickable());
        assertEquals(100, alpha(m, R.id.textview2));
        m.findViewById(R.id.switch4).performClick();
        // back on: each item from its saved model, the other switches keep their values
        assertEquals(255, alpha(m, R.id.textview2));
        // Only the fourth value flips; the other switches keep their saved values.
        assertArrayEquals(new String[]{"true", "false", "false", "true"}, SharedPre.getInstance().getSetSwitchsum());
    }

    @Test
    public void vibrationStyleVibratesSavesAndStopsOnTheSameRow() {
        MainActivity m = main();
        // Opens the VibrationDialog.
        m.findViewById(R.id.line3_vibration).performClick();
        idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof VibrationDialog && d.isShowing());
        ListView list = d.findViewById(R.id.list);
        // Five styles, the last named "狂暴".
        assertEquals(5, list.getChildCount());
        assertEquals("狂暴", ((TextView) list.getChildAt(4).findViewById(R.id.name)).getText().toString());
        Vibrator vibrator = m.getSystemService(Vibrator.class);
        // Tapping row 0 and then row 1 saves row 1's style, "轻快", and starts vibrating with the
        // pattern checked below.
        list.getChildAt(0).performClick();
        idle(100);
        list.getChildAt(1).performClick();
        idle(100);
        assertEquals("轻快", SharedPre.getInstance().GetShake());
        assertArrayEquals(new long[]{200, 100, 200, 100, 200, 100}, shadowOf(vibrator).getPattern());
        assertTrue(shadowOf(vibrator).isVibrating());
        // Tapping the row that is vibrating stops it.
        list.getChildAt(1).performClick();
        idle(100);
        assertFalse(shadowOf(vibrator).isVibrating());
        // Row 2 is chosen, then yes closes the dialog.
        list.getChildAt(2).performClick();
        d.findViewById(R.id.yes).performClick();
        assertFalse(d.isShowing());
        // opened again nothing is marked, so the row chosen last vibrates again
        m.findViewById(R.id.line3_vibration).performClick();
        idle(100);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(2).performClick();
        idle(100);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void reminderLengthDialogOpensWithTheNewspaperEffect() {
        MainActivity m = main();
        // Runs twice, so both button1 and button2 are shown to close the dialog.
        for (int button : new int[]{R.id.button1, R.id.button2}) {
            m.findViewById(R.id.line4_time).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("提醒时长", ((TextView) d.findViewById(R.id.title)).getText().toString());
            View panel = d.findViewById(R.id.parentPanel);
            // One millisecond lets the opening animation start, so its first frame can be read;
            // 1000 ms more is past its end.
            idle(1);
            // NewsPaper starts turned, small and clear, and ends upright and whole
            assertEquals(1080f, panel.getRotation(), 0.01f);
            assertEquals(0.1f, panel.getScaleX(), 0.01f);
            assertEquals(0f, panel.getAlpha(), 0.01f);
            idle(1000);
            assertEquals(0f, panel.getRotation(), 0.01f);
            assertEquals(1f, panel.getScaleX(), 0.01f);
            assertEquals(1f, panel.getAlpha(), 0.01f);
            // Either button dismisses the dialog.
            d.findViewById(button).performClick();
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void menuAndRowsOpenTheirPages() {
        MainActivity m = main();
        ListView list = m.findViewById(R.id.list);
        // Four menu rows.
        assertEquals(4, list.getChildCount());
        Class<?>[] pages = {FlashnoticeActivity.class, BroadActivity.class, UserActivity.class, SettingActivity.class};
        for (int i = 0; i < 4; i++) {
            // performItemClick drives the list's item listener directly, with position and id both
            // i.
            list.performItemClick(list.getChildAt(i), i, i);
            // Row 2 starts UserActivity plainly; rows 0, 1 and 3 are started for a result with
            // request code 2 and "state" 0, where the default -5 would show a missing extra.
            if (i == 2) {
                assertEquals(UserActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
            } else {
                ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
                assertEquals(pages[i].getName(), r.intent.getComponent().getClassName());
                assertEquals(2, r.requestCode);
                assertEquals(0, r.intent.getIntExtra("state", -5));
            }
        }
        // The music and flash entries start their pages directly.
        m.findViewById(R.id.line1_music).performClick();
        assertEquals(MusicActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        m.findViewById(R.id.line2_flash).performClick();
        assertEquals(FlashActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startedWithoutExtrasTheMainPageStillBuilds() {
        // as FlashnoticeActivity's img1 and WakeUpService open it
        MainActivity m = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class)).setup().get();
        idle(1000);
        ListView list = m.findViewById(R.id.list);
        // Built from a bare intent without the launcher's extras, row 3 must still send "state" 0.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(0, shadowOf(m).getNextStartedActivityForResult().intent.getIntExtra("state", -5));
    }

    @Test
    public void promotionBarFollowsVipAndTheSnakerFlag() {
        MainActivity m = main();
        TextView bar = m.findViewById(R.id.snakebar);
        // The bar's first text; a tap hides it, clears the snaker flag, leaves Getwho at 2 and
        // opens UnusualActivity.
        assertEquals("唤醒功能异常？点击查看解决办法", bar.getText().toString());
        bar.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(SharedPre.getInstance().isSnaker());
        assertEquals(2, SharedPre.getInstance().Getwho());
        // started skips other starts until it finds UnusualActivity.
        assertTrue(started(m, UnusualActivity.class) != null);

        // once tapped, a non-VIP user sees the offer, which does nothing when tapped
        m = main();
        // Opened again with the flag cleared, the bar shows the offer, and a tap neither hides it
        // nor starts anything.
        bar = m.findViewById(R.id.snakebar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getText().toString().startsWith("安装开发者全新作品"));
        bar.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(null, shadowOf(m).getNextStartedActivity());

        // With VIP set, the bar stays hidden.
        SharedPre.getInstance().setVIP(true);
        m = main();
        assertEquals(View.GONE, m.findViewById(R.id.snakebar).getVisibility());
    }

    @Test
    public void downloadDialogFetchesThePromotedApkAndOpensIt() throws Exception {
        // 200 KiB of zero bytes: 204,800 bytes, sent as ten 20,480-byte chunks.
        byte[] apk = new byte[200 * 1024];
        // True until the first request, which then gets 503 with no body; every later request is
        // served.
        AtomicBoolean down = new AtomicBoolean(true);
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/promoted.apk", ex -> {
            if (down.getAndSet(false)) {
                ex.sendResponseHeaders(503, -1);
                ex.close();
                return;
            }
            // answers ranges as a download server does, slowly enough to show progress
            String[] range = ex.getRequestHeaders().getFirst("Range").replaceAll("[^0-9-]", "").split("-", -1);
            // Expects a Range header: "bytes=0-" is stripped to "0-" and split with limit -1,
            // which keeps the trailing empty part, giving ["0", ""].
            int from = Integer.parseInt(range[0]);
            // An open end means the last byte: "0-" becomes 0 to 204,799, sent as "bytes
            // 0-204799/204800" with status 206 and a length of 204,800.
            int to = range[1].isEmpty() ? apk.length - 1 : Integer.parseInt(range[1]);
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
            ex.sendResponseHeaders(206, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                // Ten chunks with 60 ms pauses take at least 0.6 s, long enough for the bar to
                // show a partial value.
                for (int at = from; at <= to; at += 20480) {
                    out.write(apk, at, Math.min(20480, to + 1 - at));
                    out.flush();
                    sleep(60);
                }
            }
        });
        server.start();
        // The download's target, deleted in finally so the file does not outlive the test.
        File saved = new File("/mnt/sdcard/huanxingshouji/" + app().getString(R.string.app_name1) + ".apk");
        try {
            // the promoted url as the server's FristInfor record gives it
            File store = new File(app().getFilesDir(), "bmob/FristInfor.json");
            store.getParentFile().mkdirs();
            try (FileWriter w = new FileWriter(store)) {
                w.write("[{\"objectId\":\"uPkFnnn3\",\"Apkurl\":\"http://127.0.0.1:"
                        + server.getAddress().getPort() + "/promoted.apk\"}]");
            }
            // Bound before the page opens, so the download has a service to bind to.
            bindDownloadService();
            // the phone's storage has room for it
            ShadowStatFs.registerStats("/mnt/sdcard", 100000, 100000, 100000);
            // Shown in the dialog as "    7 次".
            SharedPre.getInstance().Setwakeup(7);
            // the third launch of a non-VIP user who has not installed the promoted app
            SharedPre.getInstance().SetCount(2);
            MainActivity m = main();
            // DownLdialog looks the record up on its own thread and answers on the main one
            for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(20);
            }
            // The loop above waits up to 100 × 20 ms of real time for anything to reach the main
            // looper; this then runs it so the dialog shows.
            idle(100);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("    7 次", ((TextView) d.findViewById(R.id.wakeUpCount)).getText().toString());
            ProgressBar bar = d.findViewById(R.id.progressBar);
            // the first try meets a server error: it is said, and the next tap starts again
            bar.performClick();
            // The first tap meets the 503; up to 100 rounds of sleep and idle wait for "下载失败".
            for (int i = 0; i < 100 && !"下载失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                idle(50);
            }
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            // The second tap is served and toasts the start.
            bar.performClick();
            assertEquals("软件已开始下载", ShadowToast.getTextOfLatestToast());
            TextView result = d.findViewById(R.id.result);
            boolean partly = false;
            // Up to 200 rounds of 50 ms sleep and 50 ms idle; partly records whether the bar ever
            // showed a value between 0 and the full byte count.
            for (int i = 0; i < 200 && !result.getText().toString().equals("下 载 完 成"); i++) {
                Thread.sleep(50);
                idle(50);
                partly |= bar.getProgress() > 0 && bar.getProgress() < apk.length;
            }
            assertTrue(partly);
            // When done, the page opens the saved file with the APK MIME type.
            Intent install = shadowOf(m).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().getPath().endsWith("/huanxingshouji/" + saved.getName()));
            // The whole file arrives and the bar ends at its byte count, so progress is counted in
            // bytes.
            assertEquals(apk.length, saved.length());
            assertEquals(apk.length, bar.getProgress());

            // yes closes the download dialog and opens ShareDialog, whose own yes closes it in
            // turn.
            d.findViewById(R.id.yes).performClick();
            assertFalse(d.isShowing());
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share instanceof ShareDialog && share.isShowing());
            assertEquals("选择分享应用", ((TextView) share.findViewById(R.id.title)).getText().toString());
            share.findViewById(R.id.yes).performClick();
            assertFalse(share.isShowing());
        } finally {
            // Runs whether the test passes or fails.
            server.stop(0);
            saved.delete();
        }
    }

    /**
     * HttpHandler.handle may throw only IOException, so the server lambda needs
     * InterruptedException wrapped as an unchecked exception.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** FileDownloader's service bound as the phone binds it (see android-build/README.md). */
    static void bindDownloadService() {
        // Creates the service and registers its binder for that component, so an app bind to
        // SeparateProcessService receives this binder inside the test's own process.
        FileDownloadService.SeparateProcessService service =
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        Intent bind = new Intent(app(), FileDownloadService.SeparateProcessService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), FileDownloadService.SeparateProcessService.class), service.onBind(bind));
    }
}

