/*
 * Checks the second page of MainActivity's RecyclerView, the settings page, using the main, idle
 * and services helpers from MainPageTest. Non-VIP users get two switches refused with a VIP toast,
 * while the other switches write their flags to SharedPre. VIP users can turn the tilt switch on,
 * which starts a service, and toggle its vibration. Reward, VIP and gift taps are checked for the
 * activity or dialog they open.
 */
package com.obberia.huanxing;

import static com.obberia.huanxing.MainPageTest.idle;
import static com.obberia.huanxing.MainPageTest.main;
import static com.obberia.huanxing.MainPageTest.services;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.views.activity.BmobPay;
import com.obberia.huanxing.views.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** GalleryAdapter's settings page (ViewHolder2), the second page of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    /** The main screen paged on to the settings. */
    static View settings(MainActivity m) {
        RecyclerView pages = m.findViewById(R.id.recyclerview);
        // findViewHolderForAdapterPosition finds only laid-out holders, so the scroll is followed
        // by an idle before the lookup.
        pages.scrollToPosition(1);
        idle(100);
        return pages.findViewHolderForAdapterPosition(1).itemView;
    }

    static CompoundButton tap(View page, int id) {
        CompoundButton s = page.findViewById(id);
        // performClick toggles the switch before its listener runs, so the returned state shows
        // what the app left it at.
        s.performClick();
        return s;
    }

    @Test
    public void vipSwitchesAreRefusedForNonVipUsersAndTheOthersAreSaved() {
        MainActivity m = main();
        View page = settings(m);
        assertEquals(View.VISIBLE, page.findViewById(R.id.VIPcon).getVisibility());
        for (int id : new int[]{R.id.switch_setting1, R.id.switch_setting4}) {
            // Reset so that the latest toast belongs to this tap alone.
            ShadowToast.reset();
            // The switch ends up unchecked even though performClick toggled it on.
            assertFalse(tap(page, id).isChecked());
            assertEquals("此功能需要开通VIP", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(SharedPre.getInstance().isTaiqi() || SharedPre.getInstance().isVibrat());
        // Neither refused switch started any service.
        assertEquals(0, services().size());
        tap(page, R.id.switch_setting2);
        assertTrue(SharedPre.getInstance().isGuang());
        // A second tap turns the flag back off.
        tap(page, R.id.switch_setting2);
        assertFalse(SharedPre.getInstance().isGuang());
        tap(page, R.id.switch_setting5);
        assertTrue(SharedPre.getInstance().getBoolean("isLM", false));
    }

    @Test
    public void vipUserTurnsTiltWakeAndItsVibrationOn() {
        SharedPre.getInstance().setVIP(true);
        View page = settings(main());
        assertEquals(View.GONE, page.findViewById(R.id.VIPcon).getVisibility());
        assertEquals("VIP用户", ((TextView) page.findViewById(R.id.dashang)).getText().toString());
        assertTrue(tap(page, R.id.switch_setting1).isChecked());
        // Turning tilt on starts one service, and services() lists only "screenOpen".
        assertEquals(Arrays.asList("screenOpen"), services());
        assertTrue(tap(page, R.id.switch_setting4).isChecked());
        assertTrue(SharedPre.getInstance().isVibrat());
        assertFalse(tap(page, R.id.switch_setting4).isChecked());
        assertFalse(SharedPre.getInstance().isVibrat());
    }

    @Test
    public void rewardAndVipOpenThePurchaseAndTheGiftOpensTheDownloadDialog() {
        MainActivity m = main();
        View page = settings(m);
        // Clears the activities started while opening the screen, so each next one comes from a
        // tap.
        shadowOf(m).clearNextStartedActivities();
        for (int id : new int[]{R.id.dashang, R.id.img3}) {
            page.findViewById(id).performClick();
            // Both the reward text and the VIP image open the same purchase activity.
            assertEquals(BmobPay.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        }
        page.findViewById(R.id.lihe).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog is the one containing the wakeUpCount view.
        assertTrue(d.findViewById(R.id.wakeUpCount) != null);
    }

    @Test
    public void giftShowsAVipUserTheAdInstead() {
        SharedPre.getInstance().setVIP(true);
        MainActivity m = main();
        View page = settings(m);
        page.findViewById(R.id.lihe).performClick();
        // Gives the page a full second to react to the gift tap before checking that nothing was
        // shown or started.
        idle(1000);
        // the ad stand-in never fills: no dialog and nothing opens
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}
