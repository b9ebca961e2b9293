/*
 * Calls LocalService.onNotificationPosted directly with built StatusBarNotifications and drives
 * PhoneReceiver through shadow call states. It then reads what was spoken from the shadow
 * TextToSpeech, and which starts or stops of FlashService, LocalService, Player and MusicPlayer
 * were queued. The broadcast list decides whether a notification is spoken and the flash list
 * whether FlashService starts, each matched by package. For calls, PhoneReceiver starts
 * LocalService with a PhoneReceiver extra, and the test builds that service from the intent. The
 * call switch together with notification access decides whether it speaks and flashes; going
 * offhook stops the players, and returning to idle sends a stop.
 */
package com.obberia.huanxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.receiver.PhoneReceiver;
import com.obberia.huanxing.presenters.service.FlashService;
import com.obberia.huanxing.presenters.service.LocalService;
import com.obberia.huanxing.presenters.service.MusicPlayer;
import com.obberia.huanxing.presenters.service.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** LocalService reacting to notifications, and PhoneReceiver with LocalService on calls. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReactionTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static StatusBarNotification posted(String pkg, String text) {
        // Only the package and the content text vary between calls; a null text leaves the
        // notification without content text.
        Notification n = new Notification.Builder(app(), "c").setContentTitle("t").setContentText(text).build();
        // The package serves as both package and op package, with id 1, no tag and the current
        // user.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    /** The services asked to start since the last call, for the given class. */
    static List<Intent> started(Class<?> type) {
        List<Intent> l = new ArrayList<Intent>();
        Intent i;
        // Drains the whole queue and keeps only starts of type, so calling it with Object.class,
        // which no component is named after, just empties the queue.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                l.add(i);
            }
        }
        return l;
    }

    static String spoken(TextToSpeech tts) {
        // null when nothing was spoken since creation or the last clear.
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void notificationsSpokenAndFlashedJ14() {
        // Grants notification access to this app's LocalService.
        NoticeListTest.grantAccess("com.obberia.huanxing/com.obberia.huanxing.presenters.service.LocalService");
        SharedPre.getInstance().SetbroadNotice(new String[]{"!!", "%com.tencent.mobileqq%QQ"});
        SharedPre.getInstance().SetflashNotice(new String[]{"%com.tencent.mm%微信", "!!"});
        SharedPre.getInstance().Set_flash(new String[]{"300", "500", "8", "define"});
        LocalService service = Robolectric.buildService(LocalService.class).create().get();
        // The latest engine created, which is the one LocalService made in onCreate.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        started(Object.class);

        service.onNotificationPosted(posted("com.tencent.mobileqq", "晚上一起吃饭"));
        // Spoken even before onInit has been called.
        assertEquals("QQ , 有一条新短消息", spoken(tts));
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the engine is ready
        // After a successful init the language is Chinese.
        assertEquals(Locale.CHINESE, shadowOf(tts).getCurrentLanguage());
        // QQ is only in the broadcast list, so nothing flashes.
        assertTrue(started(FlashService.class).isEmpty());

        shadowOf(tts).clearLastSpokenText();
        service.onNotificationPosted(posted("com.tencent.mm", "在吗"));
        // 微信 is only in the flash list, so nothing is spoken.
        assertNull(spoken(tts));
        List<Intent> flash = started(FlashService.class);
        assertEquals(1, flash.size());
        assertEquals(300, flash.get(0).getIntExtra("start", 0));
        assertEquals(500, flash.get(0).getIntExtra("stop", 0));
        // num comes out as 3 although the stored count is 8; start and stop match the first two
        // stored values.
        assertEquals(3, flash.get(0).getIntExtra("num", 0));
        assertTrue(flash.get(0).getBooleanExtra("isStart", false));
    }

    /** The ignored texts, a notification without text and apps not chosen neither speak nor flash. */
    @Test
    public void ignoredNotificationsDoNothing() {
        SharedPre.getInstance().SetbroadNotice(new String[]{"%com.tencent.mobileqq%QQ"});
        SharedPre.getInstance().SetflashNotice(new String[]{"%com.tencent.mobileqq%QQ"});
        LocalService service = Robolectric.buildService(LocalService.class).create().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        started(Object.class);
        // Texts the service ignores, plus a null content text.
        String[] texts = {"QQ正在后台运行", null, "对方邀请你语音聊天中", "已收藏", "当前为听筒模式"};
        for (String text : texts) {
            service.onNotificationPosted(posted("com.tencent.mobileqq", text));
        }
        service.onNotificationPosted(posted("com.zeta", "hello"));
        assertNull(spoken(tts));
        assertTrue(started(FlashService.class).isEmpty());
    }

    /** Sets the call state as the phone would; PhoneReceiver's listener reacts. */
    static void callState(int state) {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The number is passed along with the state; idling runs the listener callbacks posted to
        // the main looper.
        shadowOf(tm).setCallState(state, "10086");
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void seedCalls(String callSwitch) {
        NoticeListTest.grantAccess("com.obberia.huanxing/com.obberia.huanxing.presenters.service.LocalService");
        // The fourth SaveModel value is the call switch.
        SharedPre.getInstance().SetSaveModel(new String[]{"true", "true", "true", callSwitch});
        SharedPre.getInstance().SetbroadNotice(new String[]{"!!", "%com.android.contacts%联系人"});
        SharedPre.getInstance().SetflashNotice(new String[]{"%com.android.contacts%联系人"});
        SharedPre.getInstance().Set_flash(new String[]{"500", "500", "10", "default"});
        // as on the phone, each broadcast reaches a new PhoneReceiver
        for (int i = 0; i < 2; i++) {
            // ring() expects a single LocalService start from these two receivers.
            new PhoneReceiver().onReceive(app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Speech engine of the LocalService most recently built by ring(), read by the call tests
     * after ring() returns.
     */
    static TextToSpeech tts;

    /** The phone rings: LocalService is started with what PhoneReceiver sent. */
    static ServiceController<LocalService> ring() {
        started(Object.class);
        callState(TelephonyManager.CALL_STATE_RINGING);
        List<Intent> local = started(LocalService.class);
        // once, however many broadcasts reached PhoneReceiver before
        assertEquals(1, local.size());
        assertEquals("PhoneReceiver", local.get(0).getStringExtra("PhoneReceiver"));
        // Built from PhoneReceiver's intent so that onStartCommand sees its extra; create() runs
        // before tts is read, so the new engine is the one picked up.
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class, local.get(0)).create();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return service.startCommand(0, 1);
    }

    @Test
    public void incomingCallJ15() {
        seedCalls("true");
        ServiceController<LocalService> service = ring();
        assertEquals("你有一个新的来电", spoken(tts));
        // Getphone turns to "ok" while ringing with the switch on.
        assertEquals("ok", SharedPre.getInstance().Getphone());
        List<Intent> flash = started(FlashService.class);
        // A call flashes 60 times, not the stored 10.
        assertEquals(60, flash.get(0).getIntExtra("num", 0));

        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        List<String> stopped = new ArrayList<String>();
        Intent i;
        while ((i = shadowOf(app()).getNextStoppedService()) != null) {
            stopped.add(i.getComponent().getClassName());
        }
        // containsAll, because other services may be stopped too and the order is not fixed.
        assertTrue(stopped.containsAll(Arrays.asList(Player.class.getName(),
                MusicPlayer.class.getName(), FlashService.class.getName())));

        callState(TelephonyManager.CALL_STATE_IDLE);
        List<Intent> local = started(LocalService.class);
        assertEquals("stop", local.get(0).getStringExtra("PhoneReceiver"));
        // Start id 2 for the second command to the same service.
        service.withIntent(local.get(0)).startCommand(0, 2);
        // Becomes "no1" after the stop.
        assertEquals("no1", SharedPre.getInstance().Getphone());
    }

    /** Ringing neither speaks nor flashes with 来电 off, nor without notification access. */
    @Test
    public void ringingNeedsCallSwitchAndAccess() {
        seedCalls("false");
        ring();
        assertNull(spoken(tts));
        // With the switch off, the phone state stays "no".
        assertEquals("no", SharedPre.getInstance().Getphone());
        SharedPre.getInstance().SetSaveModel(new String[]{"true", "true", "true", "true"});
        NoticeListTest.grantAccess("com.other/com.other.Listener");
        // Back to idle so that the next ring() is a fresh change to ringing.
        callState(TelephonyManager.CALL_STATE_IDLE);
        ring();
        assertNull(spoken(tts));
        assertTrue(started(FlashService.class).isEmpty());
    }

    @Test
    public void ringerModeChangeStoresMode() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        String[] names = {"静音", "振动", "响铃"};
        TextToSpeech first = null;
        for (int m = 0; m < modes.length; m++) {
            audio.setRingerMode(modes[m]);
            app().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // GetMode holds the Chinese name of each mode.
            assertEquals(names[m], SharedPre.getInstance().GetMode());
            // Kept from the first broadcast to compare with the latest engine afterwards.
            if (m == 0) first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        }
        // PhoneReceiver binds one speech engine, not one a broadcast
        assertSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
