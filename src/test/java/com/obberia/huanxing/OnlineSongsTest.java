/*
 * Runs MusicActivity's online song list, the Player service and FileDownloader against a local
 * HTTP server on a free loopback port. The server answers only /music/xiaye.mp3, with 50000 bytes
 * of value 7 (or just 20000 of them while cut is set), and answers 404 to every other path. The
 * server's address is stored as the app's music host, so downloads made from the list reach it.
 * Streams are given to the shadow media player, which resolves their URLs from registered
 * MediaInfo. Work done on background threads is waited for with await, which keeps draining the
 * main looper so posted toasts and list refreshes can run before the assertions.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obberia.huanxing.adapter.OnlineMusicAdapter;
import com.obberia.huanxing.model.FindSongs;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.model.SpecifiedMusic;
import com.obberia.huanxing.presenters.network.FileDownloader;
import com.obberia.huanxing.presenters.service.Player;
import com.obberia.huanxing.views.activity.MusicActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The online songs page of MusicActivity, Player and the app's FileDownloader. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSongsTest {

    /** The shipped list's names, as the downloads are named ("name%index%.mp3"). */
    static final String[] NAMES = {"清晨的风", "夏夜星空", "雨后彩虹", "轻快闹铃", "回家的路"};
    /**
     * Real files are written and read here, so cleanUp runs both before and after each test.
     */
    static final File DIR = new File(FindSongs.SAVE_DIR);

    /**
     * The body the server sends. setUp fills it with 7s so a downloaded file can be compared with
     * it byte for byte.
     */
    private final byte[] song = new byte[50000];
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it. When it
     * is true the declared length stays 50000, but the connection closes after 20000 bytes.
     */
    private volatile boolean cut;
    private HttpServer server;
    private String host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Cleaning up first as well means files left behind by an earlier run can't make a song
        // look already downloaded.
        cleanUp();
        // The adapter keeps position in a static field that lives across tests in the same JVM, so
        // it is put back to -1 each time.
        ReflectionHelpers.setStaticField(OnlineMusicAdapter.class, "position", -1);
        app = RuntimeEnvironment.getApplication();
        Arrays.fill(song, (byte) 7);
        // Port 0 lets the system pick a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only this exact path is served. The first row's song, /music/qingchen.mp3, gets a
            // 404, and failedDownloadsSayWhy relies on that.
            boolean found = exchange.getRequestURI().getPath().equals("/music/xiaye.mp3");
            // With HttpServer a length of -1 means no body. On success the header always declares
            // the full 50000 bytes, even when cut sends fewer.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? song.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(song, 0, cut ? 20000 : song.length);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // commit writes synchronously, so the host is stored before any activity is built and
        // reads it.
        app.getSharedPreferences("huanxing_settings", Context.MODE_PRIVATE).edit().putString("music_host", host).commit();
        SharedPre.getInstance().putBoolean("hand3", true);
        // Downloads need mounted storage. failedDownloadsSayWhy later switches this to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on the phone, a call in the wrong state is an error, not a crash
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        cleanUp();
    }

    /** Deletes what these tests put into the download folder (and the folder, if left empty). */
    static void cleanUp() {
        for (int i = 0; i < NAMES.length; i++) {
            new File(DIR, NAMES[i] + "%" + i + "%.mp3").delete();
            new File(DIR, NAMES[i] + "%" + i + "%.mp3.tmp").delete();
        }
        new File(DIR, "note.mp3").delete();
        new File(DIR, "旧歌%9%.mp3").delete();
        // File.delete removes a directory only when it is empty, so the folder and then its parent
        // go only if nothing else remains in them.
        DIR.delete();
        DIR.getParentFile().delete();
    }

    /**
     * Checks once, then up to 500 rounds of a 20 ms sleep plus a main-looper idle, about 10 s in
     * all. It fails through assertTrue if the condition never holds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    private ActivityController<MusicActivity> activity;

    private ListView onlineList() {
        // setup takes the activity through create, start and resume. The idle that follows drains
        // posted work so the rows are laid out before getChildAt is used.
        activity = Robolectric.buildActivity(MusicActivity.class, new Intent(app, MusicActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.get().findViewById(R.id.online_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The next service the app starts (from its own thread), once the screen has caught up. */
    private Intent startedService() throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it polled.
        Intent[] started = new Intent[1];
        // getNextStartedService removes the intent it returns, so polling continues until the
        // app's thread has really started the service.
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // Drains the UI updates posted together with the start, such as the loading marker, before
        // the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
        return started[0];
    }

    @Test
    public void rowStreamsSongInPlayerWithLoadingMarker() throws Exception {
        ListView list = onlineList();
        assertEquals(5, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("清晨的风", text(row, R.id.name));
        assertEquals("3.52M", text(row, R.id.music_size));
        assertEquals("下载", text(row, R.id.setting));
        String url = host + "/music/qingchen.mp3";
        // the media engine reports buffering once the stream plays
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // 100 ms into playback, this calls the listener the app registered on the player, read
        // from its private field, with 30 percent. The app should then swap the loading bar for
        // the start marker.
        info.scheduleEventAtOffset(100, (mp, shadow) -> ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(mp,
                "mOnBufferingUpdateListener").onBufferingUpdate(mp, 30));
        // This URL is not served by the local server. The shadow player plays it from this
        // MediaInfo (60 s long, no preparation delay) without any network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);

        // Clicks the row body, not its download button, which streams the song instead of saving
        // it.
        row.findViewById(R.id.linear_item).performClick();
        Intent start = startedService();
        assertEquals(Player.class.getName(), start.getComponent().getClassName());
        assertEquals("play_1", start.getStringExtra("state"));
        assertEquals(url, start.getStringExtra("url"));
        assertEquals(0, start.getIntExtra("position", -1));
        // The loading marker shows as soon as the service is asked to start, before the player
        // reports anything.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.loadprogressBar).getVisibility());

        // The service is built from the very intent the app sent. Start id 1 marks it as the first
        // start.
        ServiceController<Player> player = Robolectric.buildService(Player.class, start).create().startCommand(0, 1);
        await(() -> player.get().mediaPlayer.isPlaying());
        // Advancing 500 ms passes the buffering event scheduled at 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.startmusic).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.loadprogressBar).getVisibility());
    }

    @Test
    public void downloadedSongIsLabelledSetAndSaved() throws Exception {
        ListView list = onlineList();
        // Row 1 is the only song the server actually serves.
        list.getChildAt(1).findViewById(R.id.setting).performClick();
        // The first toast appears on the click itself. Completion is reported from the download
        // thread, so it is awaited.
        assertEquals("下载中", ShadowToast.getTextOfLatestToast());
        await(() -> "文件已下载完成".equals(ShadowToast.getTextOfLatestToast()));
        File file = new File(DIR, "夏夜星空%1%.mp3");
        assertArrayEquals(song, Files.readAllBytes(file.toPath()));
        assertEquals("设置", text(list.getChildAt(1), R.id.setting));
        // Only the row that was downloaded changes its label. Row 0 keeps the download label.
        assertEquals("下载", text(list.getChildAt(0), R.id.setting));

        list.getChildAt(1).findViewById(R.id.setting).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The stored entry holds the state "play_2", the row index 1, the list size 5 and the
        // song's name without its index tag.
        assertArrayEquals(new String[]{"play_2", "1", "5", "夏夜星空.mp3"}, SharedPre.getInstance().GetSaveMusic());
    }

    private static File touch(String name) throws Exception {
        // cleanUp may have deleted the folder, so it is created again first.
        DIR.mkdirs();
        File file = new File(DIR, name);
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }

    @Test
    public void downloadsAreFoundByTheirIndexTag() throws Exception {
        File second = touch("夏夜星空%1%.mp3"), last = touch("回家的路%4%.mp3");
        touch("清晨的风%0%.mp3.tmp");   // still downloading
        touch("note.mp3");              // not from the list
        touch("旧歌%9%.mp3");           // beyond the list
        // The result has one slot per list index, found through the %n% tag. The .tmp file, the
        // untagged file and the tag 9, which is past 5 entries, all leave no entry, so slots 0, 2
        // and 3 stay null.
        String[] found = new FindSongs().FindMusics(app, 5, Environment.getExternalStorageDirectory().getPath());
        assertArrayEquals(new String[]{null, second.getPath(), null, null, last.getPath()}, found);
        ArrayList<String> names = new ArrayList<String>();
        for (String name : NAMES) names.add(name + ".mp3");
        // The labels follow the same slots: index 1 and index 4 are on disk and get the set label,
        // and the rest get the download label.
        assertArrayEquals(new String[]{"下载", "设置", "下载", "下载", "设置"}, new SpecifiedMusic(app, 5, names).FindMusic());
    }

    @Test
    public void downloaderReportsBytesUpToFileSize() throws Exception {
        FileDownloader loader = new FileDownloader(app, host + "/music/xiaye.mp3", DIR, 3, "夏夜星空%1%.mp3", null, 1);
        // The size comes from the server's declared length, 50000.
        assertEquals(song.length, loader.getFileSize());
        List<Integer> sizes = new ArrayList<Integer>();
        // The listener receives running totals, and sizes::add records each one in order.
        loader.download(sizes::add);
        // Strictly increasing totals: no value is repeated or goes back.
        for (int i = 1; i < sizes.size(); i++) assertTrue(sizes.get(i - 1) < sizes.get(i));
        assertEquals(song.length, (int) sizes.get(sizes.size() - 1));
        // The full size is reported exactly once, as the last value.
        assertEquals(1, sizes.stream().filter(s -> s == song.length).count());
        assertArrayEquals(song, Files.readAllBytes(new File(DIR, "夏夜星空%1%.mp3").toPath()));
        // No .tmp file is left once the download is complete.
        assertFalse(new File(DIR, "夏夜星空%1%.mp3.tmp").exists());
    }

    @Test
    public void failedDownloadsSayWhy() throws Exception {
        ListView list = onlineList();
        // the server has no such song
        list.getChildAt(0).findViewById(R.id.setting).performClick();
        // Row 0's URL gets a 404, and the failure leaves no saved file and the label unchanged.
        await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(DIR, "清晨的风%0%.mp3").exists());
        assertEquals("下载", text(list.getChildAt(0), R.id.setting));
        // no SD card
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        list.getChildAt(1).findViewById(R.id.setting).performClick();
        assertTrue(ShadowToast.showedToast("没有SD卡"));
        // no network
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        list.getChildAt(1).findViewById(R.id.setting).performClick();
        assertEquals("请检查网络是否正常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadCutShortFailsAndCanStartAgain() throws Exception {
        ListView list = onlineList();
        // The client sees fewer than the declared 50000 bytes and has to treat the download as
        // failed.
        cut = true;   // the connection ends after some sizes were reported
        list.getChildAt(1).findViewById(R.id.setting).performClick();
        await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(DIR, "夏夜星空%1%.mp3").exists());
        cut = false;
        list.getChildAt(1).findViewById(R.id.setting).performClick();
        // The same row starts again with a fresh "downloading" toast, so the failed attempt left
        // nothing in the way.
        assertEquals("下载中", ShadowToast.getTextOfLatestToast());
        await(() -> "文件已下载完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playerLoopsThroughDownloadedSongs() throws Exception {
        // Downloaded files exist only at indices 0 and 2.
        String[] paths = {touch("清晨的风%0%.mp3").getPath(), touch("雨后彩虹%2%.mp3").getPath()};
        for (String path : paths) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // as WakeUpService starts it for a saved online song: index 2 of a list of 4
        Intent start = new Intent(app, Player.class).putExtra("state", "play_2").putExtra("position", 2).putExtra("size", 4);
        Player player = Robolectric.buildService(Player.class, start).create().startCommand(0, 1).get();
        List<DataSource> played = new ArrayList<DataSource>();
        // Each round waits for playback, records the source, then runs the song to its end. Three
        // rounds show the wrap-around.
        for (int i = 0; i < 3; i++) {
            await(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
            played.add(shadowOf(player.mediaPlayer).getDataSource());
            // Advancing the full 1000 ms duration makes the song complete, which moves the player
            // on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));   // the song's length
        }
        // Starting at index 2, the next file is found by skipping 3 and wrapping to 0, then by
        // skipping 1 to reach 2 again, which gives 2, 0, 2.
        assertEquals(Arrays.asList(DataSource.toDataSource(paths[1]), DataSource.toDataSource(paths[0]),
                DataSource.toDataSource(paths[1])), played);
    }

    /** A second start of the same song stops and drops its player: a pause then does nothing and a stream plays. */
    @Test
    public void playerStreamsAfterASongWasStopped() throws Exception {
        String path = touch("清晨的风%0%.mp3").getPath(), url = host + "/music/qingchen.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent play = new Intent(app, Player.class).putExtra("state", "play").putExtra("position", 0).putExtra("size", 5);
        // Two starts with the same "play" intent. The second one drops the player, so mediaPlayer
        // can be null afterwards, and the await below checks for that.
        ServiceController<Player> c = Robolectric.buildService(Player.class, play).create().startCommand(0, 1).startCommand(0, 2);
        // A pause arriving with no active player must not fail, even with invalid-state errors
        // emulated.
        c.withIntent(new Intent(app, Player.class).putExtra("state", "pause")).startCommand(0, 3);
        c.withIntent(new Intent(app, Player.class).putExtra("state", "play_1").putExtra("url", url).putExtra("position", 0)).startCommand(0, 4);
        await(() -> c.get().mediaPlayer != null && c.get().mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(c.get().mediaPlayer).getDataSource());
    }

    @Test
    public void exitUnregistersTheReceiverOnce() {
        ListView list = onlineList();
        // The full teardown is what must unregister the receiver for that action.
        activity.pause().stop().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction("com.obberia.huanxing"));
        }
        ((OnlineMusicAdapter) list.getAdapter()).exit();
    }
}
