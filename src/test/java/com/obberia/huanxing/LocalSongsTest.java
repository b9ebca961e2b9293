/*
 * Drives MusicActivity's local song list and the MusicPlayer service against a media library
 * served by MediaProvider. Registered under the authority "media", it answers the external audio
 * URI with the three SONGS rows, and ShadowMediaPlayer is told that each path is a 60-second
 * track. A create listener collects every MediaPlayer the code makes, so tests can read its data
 * source and state. Tests tap rows in the list built by localList and then run, through
 * runStartedPlayer, the MusicPlayer start that Robolectric only recorded.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obberia.huanxing.adapter.LocalMusicAdapter;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.MusicPlayer;
import com.obberia.huanxing.views.activity.MusicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local songs page of MusicActivity and MusicPlayer. */
@RunWith(RobolectricTestRunner.class)
public class LocalSongsTest {

    /** The phone's media library: title, size in bytes, path (sorted by title, as asked). */
    static final Object[][] SONGS = {
            {"晨曲", 5000000L, "/storage/emulated/0/Music/chenqu.mp3"},
            {"铃声", 200000L, "/storage/emulated/0/Ringtones/ring.ogg"},
            {"夜曲", 3145728L, "/storage/emulated/0/Music/yequ.mp3"},
    };

    /** Stands for the phone's media provider (authority "media"). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Column names in the same order as each SONGS entry, so a name's index here is the index
         * of its value in a song.
         */
        static final String[] COLUMNS = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection; any URI other than the external audio one
            // gets it with no rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                for (Object[] song : SONGS) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Each requested column is looked up in COLUMNS, so the projection may
                        // name these three in any order or subset; any other name gives index -1
                        // and throws.
                        row[i] = song[Arrays.asList(COLUMNS).indexOf(projection[i])];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded; the remaining operations answer with null
         * or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Filled by the create listener in creation order, so the last element is the newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The adapter's playing position is a static field, so it is set back to -1 before each
        // test and no row starts out marked as playing.
        ReflectionHelpers.setStaticField(LocalMusicAdapter.class, "position", -1);
        // MediaStore content URIs use the authority "media", so the app's audio query lands in
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        for (Object[] song : SONGS) {
            // MediaInfo(60000, 0) gives each path a 60,000 ms duration and no preparation delay,
            // so a player for it prepares at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) song[2]), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SharedPre.getInstance().putBoolean("hand3", true);
    }

    static void idle() {
        // Runs everything due on the main looper within the next 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private ListView localList() {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class,
                new Intent(app, MusicActivity.class)).setup().get();
        // Lets the song query and the list fill finish.
        idle();
        return (ListView) activity.findViewById(R.id.local_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> stoppedServices() {
        List<String> names = new ArrayList<String>();
        // Drains every stopped-service record, so a second call starts empty.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** Runs the MusicPlayer that the app last started, as the phone would. */
    private ServiceController<MusicPlayer> runStartedPlayer() {
        // Asserts rather than filters: the next recorded start must be MusicPlayer, which is then
        // built with that very intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayer.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(MusicPlayer.class, started).create().startCommand(0, 1);
    }

    @Test
    public void localSongIsListedPlayedStoppedAndSet() {
        ListView list = localList();
        // only the mp3s, with their size in M
        assertEquals(2, list.getChildCount());
        View chenqu = list.getChildAt(0), yequ = list.getChildAt(1);
        assertEquals("晨曲", text(chenqu, R.id.name));
        // 5,000,000 / 1,048,576 = 4.768..., shown as "4.77 M"; 3,145,728 is exactly 3 × 1,048,576,
        // shown as "3.0 M".
        assertEquals("4.77 M", text(chenqu, R.id.music_size));
        assertEquals("夜曲", text(yequ, R.id.name));
        assertEquals("3.0 M", text(yequ, R.id.music_size));

        // a tap plays that song in MusicPlayer
        yequ.findViewById(R.id.local_linear).performClick();
        // Lets the tap's work run before the started service is read.
        idle();
        ServiceController<MusicPlayer> service = runStartedPlayer();
        // The newest player is the one the service just made.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("/storage/emulated/0/Music/yequ.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // The tapped row shows its startmusic marker while the song plays.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.startmusic).getVisibility());

        // a second tap stops it
        list.getChildAt(1).findViewById(R.id.local_linear).performClick();
        idle();
        // The second tap sends stopService; destroying the controller then releases the player,
        // which Robolectric reports as END.
        assertTrue(stoppedServices().contains(MusicPlayer.class.getName()));
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // 设置 saves the first song for the wake-up
        list.getChildAt(0).findViewById(R.id.setting).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The saved values are "play", the index among the listed mp3s, -2 and the title.
        assertArrayEquals(new String[]{"play", "0", "-2", "晨曲"}, SharedPre.getInstance().GetSaveMusic());
    }

    @Test
    public void sameSongSetAgainAndSavedSongGone() {
        ListView list = localList();
        list.getChildAt(1).findViewById(R.id.setting).performClick();
        list.getChildAt(1).findViewById(R.id.setting).performClick();
        // The second 设置 on the already saved row only toasts "已设置", and the saved entry stays at
        // index 1.
        assertEquals("已设置", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"play", "1", "-2", "夜曲"}, SharedPre.getInstance().GetSaveMusic());
        // the saved index counts mp3s only; one beyond them (a song deleted since) plays nothing
        Intent start = new Intent(app, MusicPlayer.class).putExtra("state", "play").putExtra("position", 2);
        // Index 2 is past the two mp3s, as with a saved song deleted since; the service then
        // creates no MediaPlayer.
        Robolectric.buildService(MusicPlayer.class, start).create().startCommand(0, 1);
        assertTrue(players.isEmpty());
    }
}
