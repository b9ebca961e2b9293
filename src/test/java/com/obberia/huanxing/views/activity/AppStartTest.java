/*
 * Robolectric tests of start-up: the launcher-to-main flow with its seeded defaults, started
 * services and one-time hand guide; the application's WeChat, download and payment set-up; the
 * stored window colour mode; and the blurred wallpaper. PhoneWallpaper replaces
 * WallpaperManager.getDrawable with a static Drawable that a test sets, and idle() runs two
 * seconds of main-looper time so posted start-up work finishes before the checks. Started services
 * and activities are read from Robolectric's queues of started intents; none of them is run.
 */
package com.obberia.huanxing.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;

import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.obberia.huanxing.AppContext;
import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.LocalService;
import com.obberia.huanxing.presenters.service.RemoteService;
import com.obberia.huanxing.views.myview.FastBlur;

import org.robolectric.shadows.ShadowToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers PhoneWallpaper for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.PhoneWallpaper.class)
public class AppStartTest {

    /** The phone's wallpaper (Robolectric 4.18.1's own wallpaper shadow cannot load on SDK 35). */
    @Implements(WallpaperManager.class)
    public static class PhoneWallpaper {
        /**
         * Static and shared across the class's tests; it stays null, and getDrawable returns null,
         * until a test sets it.
         */
        static Drawable wallpaper;

        @Implementation
        protected Drawable getDrawable() {
            return wallpaper;
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void mainScreenFirstRunSeedsDefaultsStartsServicesAndGuidesOnce() {
        // as after the first launch and the guide
        SharedPre.getInstance().SetCount(1);
        SharedPre.getInstance().setGuide(true);
        Application app = RuntimeEnvironment.getApplication();
        PromateActivity launcher = Robolectric.buildActivity(PromateActivity.class).setup().get();
        Intent toMain = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        idle();
        // The first run shows two items.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // A default is stored for mode item 0.
        assertNotNull(SharedPre.getInstance().GetSaveModel()[0]);
        List<String> services = new ArrayList<String>();
        // Drains the whole started-service queue into a list of class names.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(started.getComponent().getClassName());
        }
        assertTrue(services.contains(RemoteService.class.getName()));
        assertTrue(services.contains(LocalService.class.getName()));

        Intent toHand = shadowOf(main).getNextStartedActivity();
        assertEquals(HandActivity.class.getName(), toHand.getComponent().getClassName());
        HandActivity hand = Robolectric.buildActivity(HandActivity.class, toHand).setup().get();
        // The back key returns true, so it is consumed inside the guide.
        assertTrue(hand.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Three clicks on next walk through the guide and finish it.
        for (int step = 0; step < 3; step++) {
            hand.findViewById(R.id.next).performClick();
        }
        assertTrue(hand.isFinishing());

        // Opening the main screen again starts no guide.
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void applicationRegistersWeChatSetsUpDownloadsAndAsksForSignInBeforePaying() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // The static api is set during application start-up.
        assertNotNull(AppContext.api);
        assertSame(app, FileDownloadHelper.getAppContext());
        // With no signed-in account, EPay only shows the sign-in toast.
        app.EPay();
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void windowBackgroundKeepsTheStoredModeOrPicksAndStoresOne() {
        SharedPre.getInstance().setColor(3);
        GuideActivity stored = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Stored mode 3 is used as is and kept.
        assertEquals(R.drawable.top_bg_mode3, shadowOf(stored.getWindow().getDecorView().getBackground()).getCreatedFromResId());
        assertEquals(3, SharedPre.getInstance().getColor());

        // 0 means no mode is stored; GuideActivity picks one from 1 to 7 and stores it.
        SharedPre.getInstance().setColor(0);
        Robolectric.buildActivity(GuideActivity.class).setup();
        int mode = SharedPre.getInstance().getColor();
        assertTrue(mode >= 1 && mode <= 7);
    }

    @Test
    public void blursTheWallpaperOnceAndReusesIt() throws Exception {
        // A plain 200 × 200 red bitmap serves as the wallpaper.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        PhoneWallpaper.wallpaper = new BitmapDrawable(picture);
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        activity.fastMap();
        // fastMap blurs off the main thread; this polls up to 50 × 20 ms = 1 s for FastBlur's
        // bitmap.
        for (int i = 0; i < 50 && FastBlur.getBitmap() == null; i++) {
            Thread.sleep(20);
        }
        // The 100 ms idle lets the posted background change run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap blurred = FastBlur.getBitmap();
        assertSame(blurred, ((BitmapDrawable) activity.getWindow().getDecorView().getBackground()).getBitmap());
        // The second call reuses the same blurred bitmap.
        activity.fastMap();
        assertSame(blurred, FastBlur.getBitmap());
    }
}
