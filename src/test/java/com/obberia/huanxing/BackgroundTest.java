/*
 * Robolectric tests drive the app's background pieces through the main looper. Package broadcasts
 * go straight to BootBroadcastReceiver, boot and connectivity broadcasts go to the application,
 * and LocalService and RemoteService are built with controllers. startedNames drains the shadow's
 * queue of started services, so each check sees only the starts since the previous one, and the
 * order of calls inside a test matters.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.GridView;
import android.widget.TextView;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.Inter.ProcessService;
import com.obberia.huanxing.presenters.receiver.AlarmReceiver;
import com.obberia.huanxing.presenters.receiver.BootBroadcastReceiver;
import com.obberia.huanxing.presenters.service.LocalService;
import com.obberia.huanxing.presenters.service.RemoteService;
import com.obberia.huanxing.views.activity.BroadActivity;
import com.obberia.huanxing.views.activity.FlashnoticeActivity;
import com.obberia.huanxing.views.dialog.PayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Package added/removed, boot and network starts, LocalService/RemoteService keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    static final String LOCAL = LocalService.class.getName();
    static final String REMOTE = RemoteService.class.getName();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // Receivers run from the main looper queue, so idling it delivers the broadcast before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric registers manifest receivers without their data schemes, so package
     *  broadcasts (data "package:...") are handed to the receiver as the phone would. */
    static void packageBroadcast(String action, String pkg) {
        new BootBroadcastReceiver().onReceive(app(), new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Class names of the services asked to start since the last call. */
    static List<String> startedNames() {
        List<String> l = new ArrayList<String>();
        Intent i;
        // getNextStartedService removes each intent it returns, which is what keeps successive
        // calls from overlapping.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            l.add(i.getComponent().getClassName());
        }
        return l;
    }

    @Test
    public void promotedAppInstalledJ34() throws Exception {
        File apk = new File("/mnt/sdcard/huanxingshouji/" + app().getString(R.string.app_name1) + ".apk");
        apk.getParentFile().mkdirs();
        // Ensures the downloaded package file exists before the broadcast, whether or not an
        // earlier run left it behind.
        assertTrue(apk.exists() || apk.createNewFile());
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.lcr.wakeuprecog");
        // The added package is expected to make the receiver delete that file, clear the install
        // flag, show a toast and reset the saved app state to -1, -1.
        assertFalse(apk.exists());
        assertFalse(SharedPre.getInstance().isInstall());
        assertEquals("安装包已删除", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{-1, -1}, SharedPre.getInstance().getAppstate());
        // Sets the state away from its reset value, so the removal broadcast below has something
        // to reset.
        SharedPre.getInstance().setAppstate(new int[]{1, 1});
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.zeta");
        assertArrayEquals(new int[]{-1, -1}, SharedPre.getInstance().getAppstate());
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // PayDialog is shown from a plain Activity after these broadcasts, and its result line is
        // read from the latest dialog.
        PayDialog pay = new PayDialog(a);
        pay.showDialog();
        TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.result);
        assertEquals("已获得8折优惠，4.8元开通VIP~", result.getText().toString());
    }

    /** After another app is installed or removed, both notice lists keep each chosen app on its own row. */
    @Test
    public void noticeListsFollowInstalledAppsJ34() throws Exception {
        NoticeListTest.phoneApps();
        for (Class<? extends Activity> type : Arrays.asList(FlashnoticeActivity.class, BroadActivity.class)) {
            NoticeListTest.tap(NoticeListTest.open(type), 4);
        }
        // Expected stored lists after com.beta is added: only index 5 holds the Zeta entry, one
        // row below the position 4 used above.
        String[] after = {"!!", "!!", "!!", "!!", "!!", "%com.zeta%Zeta", "!!"};
        NoticeListTest.install("com.beta", "Beta");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.beta");
        GridView gv = NoticeListTest.open(FlashnoticeActivity.class);
        assertEquals(0x44ffffff, NoticeListTest.bg(gv, 5));
        assertArrayEquals(after, SharedPre.getInstance().GetflashNotice());
        gv = NoticeListTest.open(BroadActivity.class);
        assertEquals(0x44ffffff, NoticeListTest.bg(gv, 5));
        assertArrayEquals(after, SharedPre.getInstance().GetbroadNotice());
    }

    @Test
    public void bootAndNetworkStartServicesJ35() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // peek reads the first started intent without removing it, so it has to come before
        // startedNames drains the queue.
        Intent local = shadowOf(app()).peekNextStartedService();
        assertEquals(Arrays.asList(LOCAL, REMOTE), startedNames());
        assertEquals("startAlarm", local.getStringExtra("service"));

        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A connectivity change with a network present starts both services again, in the same
        // order.
        assertEquals(Arrays.asList(LOCAL, REMOTE), startedNames());
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same broadcast is expected to start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(startedNames().isEmpty());

        // LocalService's startAlarm sets the night window's alarm
        SharedPre.getInstance().setNight_on_of(true);
        // Replaying the boot intent, which carries service = startAlarm, into a fresh LocalService
        // with night mode on should schedule an alarm aimed at AlarmReceiver.
        Robolectric.buildService(LocalService.class, local).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void servicesBindEachOtherJ36() throws Exception {
        ServiceController<LocalService> local = Robolectric.buildService(LocalService.class).create();
        ServiceController<RemoteService> remote = Robolectric.buildService(RemoteService.class).create();
        ComponentName localName = new ComponentName(app(), LocalService.class);
        ComponentName remoteName = new ComponentName(app(), RemoteService.class);
        IBinder remoteBinder = remote.get().onBind(new Intent(app(), RemoteService.class));
        // Registering each onBind binder lets bindService calls from the services receive that
        // binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(remoteName, remoteBinder);
        IBinder localBinder = local.get().onBind(new Intent(app(), LocalService.class));
        shadowOf(app()).setComponentNameAndServiceForBindService(localName, localBinder);
        // After both services are created, only RemoteService has been asked to start so far.
        assertEquals(Arrays.asList(REMOTE), startedNames());
        local.startCommand(0, 1);
        remote.startCommand(0, 1);
        // Idling lets work queued by the start commands run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // (Robolectric lists each bound service among the started ones)
        assertEquals(Arrays.asList(REMOTE, LOCAL, LOCAL), startedNames());
        List<ServiceConnection> conns = shadowOf(app()).getBoundServiceConnections();
        assertEquals(2, conns.size());

        // the other process answers its name through ProcessService
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The raw transact follows the AIDL layout: an interface token goes in, and the reply
        // holds an exception header to read before the returned string.
        data.writeInterfaceToken("com.obberia.huanxing.Inter.ProcessService");
        remoteBinder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.readException();
        assertEquals("RemoteService", reply.readString());
        // The local binder is read through the generated Stub proxy instead.
        assertEquals("localService", ProcessService.Stub.asInterface(localBinder).getServiceName());

        // each side restarts and rebinds the other when the connection drops
        conns.get(0).onServiceDisconnected(remoteName);
        conns.get(1).onServiceDisconnected(localName);
        assertEquals(Arrays.asList(REMOTE, REMOTE, LOCAL, LOCAL), startedNames());
        // Two new connections join the two old ones, one rebinding from each side.
        assertEquals(4, shadowOf(app()).getBoundServiceConnections().size());
    }
}
