/*
 * Robolectric tests drive MusicActivity's voice list through real view calls and check what
 * reaches SharedPre, toasts, dialogs and the request recorder in server. Each test opens an
 * activity with open(), which idles the main looper so posted work finishes, and reaches a list
 * row with row(), which scrolls the row into view before reading it. Speech requests come back
 * from the recorder as decoded form fields, so the assertions on tex, per, spd and pit check the
 * exact phrase and voice parameters sent. Tests that call open() a second time read state from
 * SharedPre through a new activity, not from the first one's views.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.views.activity.HandActivity3;
import com.obberia.huanxing.views.activity.MusicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** MusicActivity's voice page (DefaultMusic and DefaultMusicAdapter). */
@RunWith(RobolectricTestRunner.class)
public class VoicePageTest {

    /**
     * Receives the synthesis requests the activity sends: form(0, "utf-8") gives the first one as
     * a field map, and forms holds all of them, so an empty forms means nothing was sent.
     */
    private SpeechSynthesisTest.Recorder server;

    @Before
    public void setUp() throws Exception {
        // A new recorder for each test, stopped in tearDown, so requests from one test do not
        // carry into the next.
        server = new SpeechSynthesisTest.Recorder();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        // idleFor advances the paused main looper by 500 ms and runs everything due in that span,
        // including delayed posts; that is what lets the held touch in the long-press test count
        // as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static MusicActivity open() {
        // setup() runs create, start and resume and makes the window visible; each call builds a
        // new activity, so a second open() shows values reloaded from storage.
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Row n of the voice list, scrolled to and shown. */
    private static View row(MusicActivity activity, int n) {
        ListView list = (ListView) activity.findViewById(R.id.list2);
        // setSelection only requests the scroll; the idle lets the list lay out so the row exists
        // as a child.
        list.setSelection(n);
        idle();
        // Children are indexed from the first visible row: with row 2 first on screen, row 4 is
        // child 2. A row still off screen gives null.
        return list.getChildAt(n - list.getFirstVisiblePosition());
    }

    private static String phrase(View row) {
        return ((TextView) row.findViewById(R.id.music_size)).getText().toString();
    }

    @Test
    public void tapSpeaksTheRowPhraseInItsVoice() throws Exception {
        // Taken before the activity opens so any playback from the click is counted; it is polled
        // with plain sleeps, not looper idles, because it changes on another thread.
        AtomicInteger played = SpeechSynthesisTest.played();
        MusicActivity activity = open();
        View row = row(activity, 1);
        // Row 1 is 萝莉 with the default phrase, and its request must carry per 0, spd 6 and pit 9.
        assertEquals("萝莉", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("欢迎使用唤醒手机", phrase(row));

        row.performClick();
        Map<String, String> form = server.form(0, "utf-8");
        assertEquals("欢迎使用唤醒手机", form.get("tex"));
        assertEquals("0", form.get("per"));
        assertEquals("6", form.get("spd"));
        assertEquals("9", form.get("pit"));
        // Waits at most 100 × 50 ms = 5 s for playback to begin.
        for (int i = 0; i < 100 && played.get() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(played.get() > 0);
    }

    @Test
    public void longPressEditsAndSavesThePhraseIgnoringEmptyInput() throws Exception {
        MusicActivity activity = open();
        // held past the long-press time and let go: the edit opens, the tap's speech does not start
        View held = row(activity, 2);
        // Both events share the down time t; the 500 ms idle between down and up lets the posted
        // long-press check fire before the release, so the release does not count as a tap.
        long t = SystemClock.uptimeMillis();
        held.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        held.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // getLatestDialog returns the dialog the long press just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.speech_input);
        // Confirming while the field is still empty keeps the dialog open and leaves slot 2 at its
        // default phrase.
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("欢迎使用唤醒手机", SharedPre.getInstance().Getspeaker()[2]);

        input.setText("我在这里");
        dialog.findViewById(R.id.yes).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Only slot 2 of the speaker array changes and slot 1 keeps the default, so the save
        // touches only the edited row's index.
        assertEquals("我在这里", SharedPre.getInstance().Getspeaker()[2]);
        assertEquals("欢迎使用唤醒手机", SharedPre.getInstance().Getspeaker()[1]);
        // row() is called again because the list rebinds its rows after the save.
        assertEquals("我在这里", phrase(row(activity, 2)));

        row(activity, 2).performClick(); // the tap speaks the saved phrase in 男神's voice
        Map<String, String> form = server.form(0, "utf-8");
        assertEquals("我在这里", form.get("tex"));
        assertEquals("2", form.get("per"));
    }

    @Test
    public void settingSavesTheRowVoiceAndPhrase() throws Exception {
        // Seeds five phrases so that row 3 saves the index-3 value "大叔在此".
        SharedPre.getInstance().Setspeaker(new String[]{"一", "二", "三", "大叔在此", "五"});
        MusicActivity activity = open();
        // The toast appears at once, while the two saves happen on another thread.
        row(activity, 3).findViewById(R.id.setting).performClick();
        assertEquals("已设置", ShadowToast.getTextOfLatestToast());
        // Polls up to 100 × 20 ms = 2 s until the phrase is stored.
        for (int i = 0; i < 100 && !"大叔在此".equals(SharedPre.getInstance().GetSpeak()); i++) {
            Thread.sleep(20); // saved on the adapter's own thread, the voice first
        }
        assertEquals("大叔", SharedPre.getInstance().GetSpeech());
        assertEquals("大叔在此", SharedPre.getInstance().GetSpeak());
    }

    @Test
    public void speechSwitchIsSaved() {
        View box = open().findViewById(R.id.isspeech);
        // The switch starts checked. The click stores false under "isspeech", and the second
        // open() shows the stored value.
        assertTrue(((android.widget.Checkable) box).isChecked());
        box.performClick();
        assertEquals(false, SharedPre.getInstance().getBoolean("isspeech", true));
        assertEquals(false, ((android.widget.Checkable) open().findViewById(R.id.isspeech)).isChecked());
    }

    @Test
    public void vipRowShowsOnlyForVip() {
        // The row stays GONE until setVIP(true); a newly opened activity is needed to see the
        // change.
        assertEquals(View.GONE, open().findViewById(R.id.relative).getVisibility());
        SharedPre.getInstance().setVIP(true);
        assertEquals(View.VISIBLE, open().findViewById(R.id.relative).getVisibility());
    }

    @Test
    public void handGuideOpensOnlyOnFirstVisit() {
        MusicActivity first = open();
        // The first visit starts HandActivity3 with positive w1 and h1 extras.
        Intent hand = shadowOf(first).getNextStartedActivity();
        assertEquals(HandActivity3.class.getName(), hand.getComponent().getClassName());
        assertTrue(hand.getIntExtra("w1", 0) > 0 && hand.getIntExtra("h1", 0) > 0);
        HandActivity3 guide = Robolectric.buildActivity(HandActivity3.class, hand).setup().get();
        // One click on next finishes this guide.
        guide.findViewById(R.id.next).performClick();
        assertTrue(guide.isFinishing());

        // A later visit starts no activity at all.
        assertNull(shadowOf(open()).getNextStartedActivity());
    }

    @Test
    public void offlineTapAndSettingOnlyAskToCheckTheNetwork() throws Exception {
        MusicActivity activity = open();
        // With no active network, both the row tap and the setting button only show the network
        // toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(activity, 4).performClick();
        assertEquals("请检查网络是否正常", ShadowToast.getTextOfLatestToast());
        row(activity, 4).findViewById(R.id.setting).performClick();
        assertEquals("请检查网络是否正常", ShadowToast.getTextOfLatestToast());
        // Half a second for any background work. No request reached the recorder, and the saved
        // voice is still the default 美女.
        Thread.sleep(500);
        assertTrue(server.forms.isEmpty());
        assertEquals("美女", SharedPre.getInstance().GetSpeech());
    }
}
