/*
 * Exercises the feedback page and the app-version check against JSON tables kept under the app's
 * files directory. store and versions write whole tables as bmob/<name>.json, the code under test
 * reads them as server rows, and the feedback save writes a row back that the test then reads.
 * Each test clicks real views on Robolectric activities, drains the main looper with
 * SettingsScreenTest.idle, and reads the newest toast or dialog through Robolectric's shadows.
 * Version rows always come from row, so every field the check reads is present unless a test
 * leaves target_size out.
 */
package com.obberia.huanxing;

import static com.obberia.huanxing.SettingsScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obberia.huanxing.other.Bmob.BmobUpdate;
import com.obberia.huanxing.views.activity.FeedbackActivity;
import com.obberia.huanxing.views.activity.SettingActivity;
import com.obberia.huanxing.views.dialog.Versiondialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Feedback and the update check. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackUpdateTest {

    /** A table of the Bmob stand-in's store on this device. */
    static File table(String name) {
        // Resolves to <filesDir>/bmob/<name>.json; store and the Feedback assertion both go
        // through here, so the writer and the reader agree on the path.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/" + name + ".json");
    }

    /** Puts rows (JSON objects) in a table of the store, as the server would hold them. */
    static void store(String name, String rows) throws Exception {
        // Creates the bmob directory first, since Files.write does not create missing parent
        // directories and would throw.
        table(name).getParentFile().mkdirs();
        // Files.write with no options truncates, so each call replaces the whole table; the
        // brackets turn "a,b" into a two-row array and an empty string into an empty one.
        Files.write(table(name).toPath(), ("[" + rows + "]").getBytes(StandardCharsets.UTF_8));
    }

    /** Publishes app versions; the app's versionCode is 1. */
    static void versions(String rows) throws Exception {
        // Because store overwrites, rows from an earlier call in the same test are gone after the
        // next call.
        store("AppVersion", rows);
    }

    /**
     * For example row("Android", 3, "2048") yields objectId "v3", version "1.3", version_i 3 and
     * target_size "2048"; a null size drops target_size altogether, which the forced-check test
     * uses to reach the missing-field toast.
     */
    static String row(String platform, int versionI, String size) {
        return "{\"objectId\":\"v" + versionI + "\",\"platform\":\"" + platform + "\",\"version\":\"1." + versionI
                + "\",\"version_i\":" + versionI + ",\"android_url\":\"http://127.0.0.1/app.apk\""
                + (size == null ? "" : ",\"target_size\":\"" + size + "\"") + ",\"update_log\":\"修复问题\"}";
    }

    /**
     * Null when no toast has been shown since the last reset, which the assertNull checks rely on.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackChecksTextAndNetworkThenSaves() throws Exception {
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        f.findViewById(R.id.commit).performClick();
        assertEquals("反馈内容不能为空！", toast());

        ((EditText) f.findViewById(R.id.content_edit)).setText("喊了没反应");
        ((EditText) f.findViewById(R.id.phoneinfo)).setText("qq 123");
        ConnectivityManager cm = (ConnectivityManager) f.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the second click only toasts, and the page stays open.
        shadowOf(cm).setActiveNetworkInfo(null);
        f.findViewById(R.id.commit).performClick();
        assertEquals("请检查网络是否正常", toast());
        assertFalse(f.isFinishing());

        // A connected, available Wi-Fi network with subtype 0, so the third click passes the
        // network check and saves.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        f.findViewById(R.id.commit).performClick();
        // success is said, and the page closed, once the store has answered
        assertFalse(f.isFinishing());
        // The save's answer reaches the page asynchronously, so each round sleeps in real time and
        // then runs what was posted to the main looper; 100 rounds of 50 ms bound the wait at
        // about five seconds.
        for (int i = 0; i < 100 && !f.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("提交成功", toast());
        assertTrue(f.isFinishing());
        // Checked by substring on the raw table text, so field order does not matter; an objectId
        // shows the store gave the new row an id.
        String saved = new String(Files.readAllBytes(table("Feedback").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("\"feedInfo\":\"喊了没反应\"") && saved.contains("\"phoneInfo\":\"qq 123\"")
                && saved.contains("\"objectId\""));
    }

    @Test
    public void updateFromSettingsShowsNewerVersionOrLatest() throws Exception {
        SettingActivity s = SettingsScreenTest.settings();
        versions(row("Android", 1, "100"));
        s.findViewById(R.id.update).performClick();
        // Runs the check's posted answer before the toast and dialog are read.
        idle();
        assertEquals("已是最新版", toast());
        assertNull(ShadowDialog.getLatestDialog());

        // The iOS row has the highest code, 9, yet the dialog must show 1.3, so another platform's
        // row is never offered; the Android row with code 1 matches the app and is passed over.
        versions(row("iOS", 9, "100") + "," + row("Android", 1, "100") + "," + row("Android", 3, "2048"));
        s.findViewById(R.id.update).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("发现新版本", text(d, R.id.title));
        String info = text(d, R.id.info);
        assertTrue(info, info.contains("最新版本：1.3") && info.contains("修复问题") && info.contains("新版本大小"));
        // Download opens the row's android_url with ACTION_VIEW and dismisses the dialog.
        d.findViewById(R.id.download).performClick();
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/app.apk", open.getDataString());
        assertFalse(d.isShowing());
    }

    @Test
    public void updateComparisonNeedsLatestChannelAndHigherCode() throws Exception {
        Activity a = SettingsScreenTest.settings();
        Versiondialog dialog = new Versiondialog(a);
        versions(row("Android", 2, "100"));
        // another channel never offers the update; only when asked from settings (2) is "latest" said
        BmobUpdate.versionUpdate("beta", 1, dialog, 2);
        idle();
        assertEquals("已是最新版", toast());
        // Clears the earlier toast so the assertNull below sees only what the next call shows.
        ShadowToast.reset();
        // The second argument equals the published version_i of 2 here, so no dialog opens, and
        // with 1 as the last argument nothing is toasted either.
        BmobUpdate.versionUpdate("latest", 2, dialog, 1);
        idle();
        assertNull(toast());
        assertNull(ShadowDialog.getLatestDialog());
        // A lower code of 1 on the latest channel opens the passed Versiondialog, with a title
        // other than the settings flow's "发现新版本".
        BmobUpdate.versionUpdate("latest", 1, dialog, 1);
        idle();
        assertEquals("请先更新到最新版本", text(ShadowDialog.getLatestDialog(), R.id.title));
    }

    @Test
    public void serverRecordForcesUpdateCheckWithToastByStatus() throws Exception {
        // without the server's record a screen opens with no check
        versions(row("Android", 1, "100"));
        SettingsScreenTest.settings();
        idle();
        assertNull(toast());
        // Once this record is stored, each later settings open runs the check and toasts by
        // outcome.
        store("FristInfor", "{\"objectId\":\"betv2225\",\"RequestCount\":1}");
        // no newer version; newer without size; size not a byte count; complete (no toast)
        String[] sizes = {"100", null, "2 MB", "2048"};
        String[] toasts = {"版本无更新", "请检查你AppVersion表的必填项", "请检查target_size填写的格式", "-"};
        // Each round replaces the AppVersion table and opens a fresh settings page; round 0
        // publishes code 1, the app's own, and the other rounds publish code 2 with that round's
        // size.
        for (int i = 0; i < sizes.length; i++) {
            ShadowToast.reset();
            versions(row("Android", i == 0 ? 1 : 2, sizes[i]));
            SettingsScreenTest.settings();
            idle();
            String t = toast();
            // A missing toast is mapped to "-" so the last, complete round matches; startsWith
            // lets a toast carry text after the expected start.
            assertTrue(t, (t == null ? "-" : t).startsWith(toasts[i]));
        }
    }
}
