/*
 * Checks what the settings, help, hand-overlay, usage-guide and anomaly pages start, show and
 * store. Shared helpers open each activity through setup plus a 500 ms idle, and click a view,
 * drain the looper and take the next started activity, which is null when none started.
 * ShadowBuild's manufacturer picks each page's device-specific branch. install registers packages
 * and resolvable activities so that device pages can be found. Flags and step counters are read
 * back from the SharedPre singleton.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.views.activity.HandActivity2;
import com.obberia.huanxing.views.activity.HelpActivity;
import com.obberia.huanxing.views.activity.FeedbackActivity;
import com.obberia.huanxing.views.activity.NightActivity;
import com.obberia.huanxing.views.activity.SettingActivity;
import com.obberia.huanxing.views.activity.UnusualActivity;
import com.obberia.huanxing.views.activity.UserActivity;
import com.obberia.huanxing.views.textview.HTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Settings, help, usage guide and anomaly page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    static void idle() {
        // 500 ms, not just a drain, so delayed posts also run, such as the overlay launch that
        // needs the rows measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens a settings page whose overlay was already shown. */
    static SettingActivity settings() {
        // Marks the overlay as already shown, so opening settings starts no HandActivity2 to get
        // in the way of click results.
        pre().putBoolean("hand2", true);
        return open(SettingActivity.class);
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent is taken off the queue. null means the click started no activity.
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static SharedPre pre() {
        return SharedPre.getInstance();
    }

    static void opens(Class<?> type, Intent i) {
        assertEquals(type.getName(), target(i));
    }

    static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void settingsRowsOpenTheirPages() {
        SettingActivity s = settings();
        CompoundButton night = (CompoundButton) s.findViewById(R.id.switch_night);
        assertFalse(night.isChecked());
        night.performClick();
        assertTrue(pre().getNight_on_of());
        // A fresh settings page reads the stored night flag back into its switch.
        assertTrue(((CompoundButton) settings().findViewById(R.id.switch_night)).isChecked());

        opens(NightActivity.class, click(s, R.id.night_time));
        opens(HelpActivity.class, click(s, R.id.help));
        opens(FeedbackActivity.class, click(s, R.id.feedback));
        opens(UnusualActivity.class, click(s, R.id.unusual));
        // Opening the anomaly page from settings stores who = 1.
        assertEquals(1, pre().Getwho());
        // no newer version in the store
        assertNull(click(s, R.id.update));
        assertEquals("已是最新版", toast());
    }

    @Test
    public void handOverlayOpensOnceOnTheTwoRows() {
        SettingActivity s = open(SettingActivity.class);
        // Without hand2 set, the first open starts the overlay.
        Intent hand = shadowOf(s).getNextStartedActivity();
        opens(HandActivity2.class, hand);
        View night = s.findViewById(R.id.night), unusual = s.findViewById(R.id.unusual);
        int[] at = new int[2];
        unusual.getLocationOnScreen(at);
        // The extras carry row geometry: y2 is the unusual row's top on screen, h2 its height, and
        // h1 the night row's height.
        assertEquals(at[1], hand.getIntExtra("y2", -1));
        assertEquals(unusual.getHeight(), hand.getIntExtra("h2", -1));
        assertEquals(night.getHeight(), hand.getIntExtra("h1", -1));
        // The night row lies wholly above the unusual row: the unusual row's top comes after the
        // night row's top plus its height.
        assertTrue(night.getHeight() > 12 && at[1] > hand.getIntExtra("y1", 0) + night.getHeight());
        // A second open starts no overlay, because the first open stored that it was shown.
        assertNull(shadowOf(open(SettingActivity.class)).getNextStartedActivity());

        HandActivity2 h = open(HandActivity2.class, hand);
        ViewGroup line = (ViewGroup) h.findViewById(R.id.line);
        // The newest text is the last child of line.
        HTextView first = (HTextView) line.getChildAt(line.getChildCount() - 1);
        assertEquals("开启更省电！", first.getText().toString());
        // The back key is consumed, so it can't close the overlay.
        assertTrue(h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        h.findViewById(R.id.next).performClick();
        HTextView second = (HTextView) line.getChildAt(line.getChildCount() - 1);
        assertEquals("唤醒功能异常，记得配置哦", second.getText().toString());
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, vis(h, R.id.view2));
        // The second next tap, after the last text, finishes the overlay.
        h.findViewById(R.id.next).performClick();
        assertTrue(h.isFinishing());
    }

    @Test
    public void helpRowsOpenSettingsAndCountSteps() {
        HelpActivity h = open(HelpActivity.class);
        // With Robolectric's default manufacturer the phone model is stored as "other", and the
        // device row stays hidden.
        assertEquals("other", pre().getPhonemodel());
        assertEquals(View.GONE, vis(h, R.id.linear3));
        assertEquals("手动设置", text(h, R.id.btn1));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, click(h, R.id.fangwen).getAction());
        assertEquals("开启唤醒手机通知权限", toast());

        Intent details = click(h, R.id.btn2);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:" + h.getPackageName(), details.getDataString());
        assertTrue(pre().getBoolean2());
        // The details tap counts one finished step and sets the second flag.
        assertEquals(1, pre().getFinish());

        // access granted: the first row reads done on resume, and each positive check counts a step
        Settings.Secure.putString(h.getContentResolver(), "enabled_notification_listeners",
                "bad:" + new ComponentName(h, "x.LocalService").flattenToString());
        HelpActivity again = open(HelpActivity.class);
        assertEquals("已完成", text(again, R.id.btn1));
        assertEquals("已完成", text(again, R.id.btn2));
        assertTrue(pre().getBoolean1());
        // A row already done starts nothing and only confirms with a toast.
        assertNull(click(again, R.id.btn1));
        assertEquals("通知权限已开启", toast());
        // 1 + 1 for the granted check on resume + 1 for the tap = 3.
        assertEquals(3, pre().getFinish());

        Intent guide = click(again, R.id.img2);
        opens(UserActivity.class, guide);
        // The guide is opened with who = 2 from the help page.
        assertEquals(2, guide.getIntExtra("who", 0));
        opens(UnusualActivity.class, click(again, R.id.task));
        assertTrue(pre().getBoolean4());
        // Coming from the help page stores who = 2, where coming from settings stored 1.
        assertEquals(2, pre().Getwho());
    }

    @Test
    public void oppoRowsAndProgressLabel() {
        ShadowBuild.setManufacturer("OPPO");
        // Set to true on purpose, to show that the resume check overrides it.
        pre().setBoolean1(true);
        HelpActivity h = open(HelpActivity.class);
        // flag 1 is recomputed on resume: no access, so no progress shown past the layout's
        assertEquals(View.VISIBLE, vis(h, R.id.linear5));
        assertEquals(View.VISIBLE, vis(h, R.id.linear3));
        // Four steps of 25% each: notification access, btn2, btn3 and btn4.
        assertEquals("完成0%", text(h, R.id.btn5));
        Settings.Secure.putString(h.getContentResolver(), "enabled_notification_listeners",
                h.getPackageName() + "/x.LocalService");
        // Granting access gives the first 25%.
        assertEquals("完成25%", text(open(HelpActivity.class), R.id.btn5));
        click(h, R.id.btn2);
        assertEquals("完成50%", text(open(HelpActivity.class), R.id.btn5));

        // btn3 starts nothing. It shows a hint and marks its step as done.
        assertNull(click(h, R.id.btn3));
        assertEquals("找到唤醒手机，并关闭耗电保护", toast());
        assertEquals("已完成", text(open(HelpActivity.class), R.id.btn3));
        click(h, R.id.btn4);
        assertEquals("完成100%", text(open(HelpActivity.class), R.id.btn5));
        // Registers a battery settings page for the power-usage action so the row's intent can
        // resolve.
        install("com.android.settings", "com.android.settings.Battery", Intent.ACTION_POWER_USAGE_SUMMARY);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, click(h, R.id.linear3).getAction());
        // OPPO's security centre, once installed, is opened from its launcher entry
        assertNull(click(h, R.id.btn6));
        assertEquals("点击权限隐私--自启动管理--找到唤醒手机并开启", toast());
        install("com.coloros.safecenter", "com.coloros.safecenter.Main");
        // Once the package is installed, the row starts its launcher activity.
        assertEquals("com.coloros.safecenter.Main", target(click(h, R.id.linear5)));
    }

    @Test
    public void vendorAutostartByManufacturer() {
        ShadowBuild.setManufacturer("HUAWEI");
        HelpActivity h = open(HelpActivity.class);
        // For this manufacturer the start and task rows are hidden.
        assertEquals(View.GONE, vis(h, R.id.start));
        assertEquals(View.GONE, vis(h, R.id.task));
        h.start();
        // This manufacturer's permission page is started by its explicit component, with no
        // installed package needed.
        assertEquals("com.huawei.permissionmanager.ui.MainActivity", target(shadowOf(h).getNextStartedActivity()));
        ShadowBuild.setManufacturer("Xiaomi");
        h.start();
        // Here the security centre is looked up first. When it is not installed the user is told
        // to install an app, and once installed its launcher entry opens.
        assertEquals("哟，赶紧下载安装这个APP吧", toast());
        install("com.miui.securitycenter", "com.miui.securitycenter.Main");
        h.start();
        assertEquals("com.miui.securitycenter.Main", target(shadowOf(h).getNextStartedActivity()));
        ShadowBuild.setManufacturer("vivo");
        h.start();
        assertEquals("该机型暂未适配", toast());
        ShadowBuild.setManufacturer("samsung");
        h.start();
        assertEquals("该机型暂不支持，需要手动开启自启选项", toast());
        // The last two manufacturers only show toasts, and the queue holds no started activity.
        assertNull(shadowOf(h).getNextStartedActivity());
    }

    /** Installs a package whose activity answers the action (default: its launcher entry). */
    static void install(String pkg, String activity, String... action) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // With an action, the given activity answers that action. Otherwise it answers the
        // package's launcher intent.
        Intent main = action.length > 0 ? new Intent(action[0])
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = activity;
        ri.activityInfo.applicationInfo = info.applicationInfo;
        // addResolveInfoForIntent lets the package manager's intent queries return this activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, ri);
    }

    @Test
    public void usageGuideGenericOrManufacturer() {
        UserActivity plain = open(UserActivity.class);
        // With no who extra the guide shows its generic title, and text2 is visible.
        assertEquals("唤醒手电筒", text(plain, R.id.text));
        assertEquals(View.VISIBLE, vis(plain, R.id.text2));

        ShadowBuild.setManufacturer("HUAWEI");
        Intent who2 = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("who", 2);
        UserActivity huawei = open(UserActivity.class, who2);
        assertEquals("华为手机", text(huawei, R.id.text));
        assertTrue(text(huawei, R.id.text1).startsWith("如何保持应用一直在后台运行？"));
        assertEquals(View.GONE, vis(huawei, R.id.text2));
        assertEquals(View.GONE, vis(huawei, R.id.text5));
        ShadowBuild.setManufacturer("huawei");
        // The manufacturer match is case-sensitive: lowercase falls back to the other-models
        // title.
        assertEquals("其他机型", text(open(UserActivity.class, who2), R.id.text));
    }

    @Test
    public void anomalyPageForTheStoredWho() {
        Intent fromSettings = click(settings(), R.id.unusual);
        // The anomaly page takes its title from the stored who value, which is set by the page
        // that opened it.
        assertEquals("唤醒功能异常", text(open(UnusualActivity.class, fromSettings), R.id.title));
        Intent fromHelp = click(open(HelpActivity.class), R.id.baiduUrl);
        assertEquals("保持后台运行", text(open(UnusualActivity.class, fromHelp), R.id.title));
    }
}
