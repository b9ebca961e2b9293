/*
 * Fills Robolectric's package manager with launcher apps and opens FlashnoticeActivity or
 * BroadActivity. It waits for the background scan to give the GridView its adapter, then checks
 * the order of the listed apps, the saved notice arrays and the row backgrounds. Each saved array
 * has one slot per row: "!!" is an empty slot and "%package%label" a chosen app. A tap toggles
 * both the slot and the row colour between 0x44ffffff and 0. Notification access is read from the
 * enabled_notification_listeners secure setting; without an entry for this package, the screen
 * opens the listener settings and shows a toast. The helpers are static so NoticeReactionTest can
 * reuse grantAccess.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.widget.GridView;

import com.obberia.huanxing.model.AppInfo;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.FlashService;
import com.obberia.huanxing.views.activity.BroadActivity;
import com.obberia.huanxing.views.activity.FlashnoticeActivity;
import com.obberia.huanxing.views.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FlashnoticeActivity and BroadActivity: the app lists, row taps, notification access. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {

    /**
     * Label of the app's own row, the last row in every list checked here.
     */
    static final String ME = "唤醒手机";

    /** Puts a launcher app into the phone's package manager. */
    static void install(String pkg, CharSequence label) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = pkg + ".Main";
        ai.applicationInfo = new ApplicationInfo();
        ai.applicationInfo.packageName = pkg;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai.applicationInfo;
        // Registering the PackageInfo makes the package count as installed.
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = ai;
        // nonLocalizedLabel lets any CharSequence, styled or plain, come back as the app's label.
        ri.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    static void phoneApps() {
        // Installed in an order other than the expected list order.
        install("com.zeta", "Zeta");
        install("com.android.contacts", "联系人");
        install("com.tencent.mobileqq", "QQ");
        install("com.alpha", "Alpha");
        install("com.tencent.mm", "微信");
    }

    static void grantAccess(String flat) {
        // flat is a colon-separated list of flattened component names, kept in Settings.Secure for
        // the rest of the test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", flat);
    }

    /** Opens the list screen and waits for its scan thread to hand the list to the grid. */
    static GridView open(Class<? extends Activity> type) throws Exception {
        Activity a = Robolectric.buildActivity(type).setup().get();
        GridView gv = a.findViewById(R.id.gv);
        // The scan runs on another thread, so the main looper is idled in a loop until the grid
        // has an adapter: at most 2000 × 5 ms, about 10 s.
        for (int i = 0; i < 2000 && gv.getAdapter() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Settles whatever the handoff posted before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return gv;
    }

    static List<String> labels(GridView gv) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            // Labels are read from the adapter's items rather than the views, so rows need not be
            // laid out.
            l.add(((AppInfo) gv.getAdapter().getItem(i)).getAppLabel());
        }
        return l;
    }

    static int bg(GridView gv, int row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Requires each row background to be a ColorDrawable; 0x44ffffff marks a chosen row and 0
        // an unchosen one.
        return ((ColorDrawable) gv.getChildAt(row).getBackground()).getColor();
    }

    static void tap(GridView gv, int row) {
        // row is a child index of the grid, which matches the list position only while the list is
        // shown from its top.
        gv.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens a list screen over the phone's apps with no notification access: the sorted list,
     *  the loading dialog gone, and the access settings asked for. */
    static GridView openWithoutAccess(Class<? extends Activity> type) throws Exception {
        phoneApps();
        GridView gv = open(type);
        // QQ first, then 联系人 and 微信, then the rest by name, then this app.
        assertEquals(Arrays.asList("QQ", "联系人", "微信", "Alpha", "Zeta", ME), labels(gv));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No access is granted in this path, so the screen asks for the listener settings.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf((Activity) gv.getContext()).getNextStartedActivity().getAction());
        assertEquals("开启唤醒手机通知权限", ShadowToast.getTextOfLatestToast());
        return gv;
    }

    @Test
    public void flashNoticeListJ12() throws Exception {
        GridView gv = openWithoutAccess(FlashnoticeActivity.class);
        Activity a = (Activity) gv.getContext();

        tap(gv, 1);
        // Row 1 is 联系人, so only slot 1 receives its entry.
        assertArrayEquals(new String[]{"!!", "%com.android.contacts%联系人", "!!", "!!", "!!", "!!"},
                SharedPre.getInstance().GetflashNotice());
        assertEquals(0x44ffffff, bg(gv, 1));
        tap(gv, 1);
        assertEquals("!!", SharedPre.getInstance().GetflashNotice()[1]);
        assertEquals(0, bg(gv, 1));
        // Unchoosing a row stops FlashService.
        assertEquals(FlashService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());

        a.findViewById(R.id.img1).performClick();
        // The back image returns to MainActivity and finishes this screen; in BroadActivity only
        // the finishing is checked.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void broadNoticeListJ13() throws Exception {
        GridView gv = openWithoutAccess(BroadActivity.class);
        Activity a = (Activity) gv.getContext();

        tap(gv, 0);
        assertArrayEquals(new String[]{"%com.tencent.mobileqq%QQ", "!!", "!!", "!!", "!!", "!!"},
                SharedPre.getInstance().GetbroadNotice());
        assertEquals(0x44ffffff, bg(gv, 0));
        tap(gv, 0);
        assertEquals("!!", SharedPre.getInstance().GetbroadNotice()[0]);
        assertEquals(0, bg(gv, 0));

        a.findViewById(R.id.img1).performClick();
        assertTrue(a.isFinishing());
    }

    /** QQ first, then the pinned apps (by package or by a 邮箱/邮件 label, styled or not) in reverse scan order,
     *  then the rest by name, also when a pinned app sorts first; any listener entry of this
     *  package counts as notification access, other entries and unparsable ones don't. */
    @Test
    public void listOrderAndAccessRules() throws Exception {
        install("com.zeta", "Zeta");
        install("com.android.contacts", "Contacts");
        install("com.mail", new SpannableString("Mail邮件"));   // a styled label
        install("com.tencent.mobileqq", "QQ");
        // A junk entry, another app's listener and this package's LocalService: the last entry
        // grants access, so no settings screen opens.
        grantAccess("junk:com.other/.Listener:com.obberia.huanxing/.presenters.service.LocalService");
        for (Class<? extends Activity> type : Arrays.asList(FlashnoticeActivity.class, BroadActivity.class)) {
            GridView gv = open(type);
            // Mail邮件 is pinned by its styled label, and Contacts by its package despite its
            // English name.
            assertEquals(Arrays.asList("QQ", "Mail邮件", "Contacts", "Zeta", ME), labels(gv));
            assertNull(shadowOf((Activity) gv.getContext()).getNextStartedActivity());
        }
        // With only foreign and junk entries, access is missing again.
        grantAccess("junk:com.other/.Listener");
        GridView gv = open(FlashnoticeActivity.class);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf((Activity) gv.getContext()).getNextStartedActivity().getAction());
    }

    /** With appstate -1 the saved notices (kept in an older list order) move to the rows of their
     *  apps, the rest become "!!", and appstate turns 1; each list has its own appstate slot. */
    @Test
    public void savedNoticesRemappedWhenAppstateIsMinusOne() throws Exception {
        phoneApps();
        // Slots in an older order, with Zeta at 0 and 微信 at 2; in the current list 微信 is row 2 and
        // Zeta row 4.
        String[] old = {"%com.zeta%Zeta", "!!", "%com.tencent.mm%微信"};
        String[] mapped = {"!!", "!!", "%com.tencent.mm%微信", "!!", "%com.zeta%Zeta", "!!"};
        SharedPre.getInstance().SetflashNotice(old);
        SharedPre.getInstance().SetbroadNotice(old);
        // appstate keeps one slot per list, flash first and broad second; -1 asks for the remap.
        SharedPre.getInstance().setAppstate(new int[]{-1, 0});
        GridView gv = open(FlashnoticeActivity.class);
        assertArrayEquals(mapped, SharedPre.getInstance().GetflashNotice());
        // Row 4, Zeta, shows as chosen after the remap, and row 0, QQ, does not.
        assertEquals(0x44ffffff, bg(gv, 4));
        assertEquals(0, bg(gv, 0));
        // Only the flash slot turns to 1; the broad slot stays 0.
        assertArrayEquals(new int[]{1, 0}, SharedPre.getInstance().getAppstate());

        SharedPre.getInstance().setAppstate(new int[]{1, -1});
        gv = open(BroadActivity.class);
        assertArrayEquals(mapped, SharedPre.getInstance().GetbroadNotice());
        assertEquals(0x44ffffff, bg(gv, 2));
        assertArrayEquals(new int[]{1, 1}, SharedPre.getInstance().getAppstate());
    }

    /** Saved notices of another length than the list (an app came or went unseen) follow their apps
     *  too, and a row past the end of a shorter list can be turned on. */
    @Test
    public void savedNoticesOfAnotherLengthAreRemapped() throws Exception {
        phoneApps();
        SharedPre.getInstance().setAppstate(new int[]{1, 1});
        String[] mapped = {"!!", "!!", "!!", "!!", "%com.zeta%Zeta", "!!"};
        // Two slots against six rows: Zeta moves to row 4 and the array grows to six.
        SharedPre.getInstance().SetflashNotice(new String[]{"%com.zeta%Zeta", "!!"});
        open(FlashnoticeActivity.class);
        assertArrayEquals(mapped, SharedPre.getInstance().GetflashNotice());
        // Eight slots including an app no longer installed: that entry is dropped and the array
        // shrinks to six.
        SharedPre.getInstance().SetbroadNotice(new String[]{"!!", "%com.zeta%Zeta", "!!", "!!", "!!", "!!", "!!", "%com.gone%Gone"});
        open(BroadActivity.class);
        assertArrayEquals(mapped, SharedPre.getInstance().GetbroadNotice());
        SharedPre.getInstance().SetbroadNotice(new String[]{"%com.zeta%Zeta", "!!"});
        // Row 5 is this app, past the end of the two-slot array; the tap still stores its entry
        // once the remap has run.
        tap(open(BroadActivity.class), 5);
        assertEquals("%com.obberia.huanxing%" + ME, SharedPre.getInstance().GetbroadNotice()[5]);
        assertEquals("%com.zeta%Zeta", SharedPre.getInstance().GetbroadNotice()[4]);
    }
}
