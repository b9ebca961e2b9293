/*
 * Tracks the ringer mode and the phone call state and drives the app's services from them. For
 * ringer-mode broadcasts it stores a mode label in SharedPre. For every broadcast except an
 * outgoing call, it swaps in its own call-state listener. That listener asks LocalService to act
 * on ringing, stops the Player, MusicPlayer and FlashService services on answering, and on hang-up
 * sends LocalService a pause request and stops FlashService. It also keeps one shared TextToSpeech
 * engine, set to US English once it is ready.
 */
package com.obberia.huanxing.presenters.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.service.FlashService;
import com.obberia.huanxing.presenters.service.LocalService;
import com.obberia.huanxing.presenters.service.MusicPlayer;
import com.obberia.huanxing.presenters.service.Player;

import java.util.Locale;

public class PhoneReceiver extends BootBroadcastReceiver implements
        TextToSpeech.OnInitListener {
    /**
     * Rebuilt on the application context for each broadcast. The listener's ringing and idle cases
     * add extras to this one intent and start it, so extras from an earlier case stay on it; for
     * example, after a hang-up, a later ringing start still carries service=pause2.
     */
    Intent localService;
    /**
     * One engine and one call-state listener for all instances: each broadcast gets a new
     * receiver, and the listener it registers replaces the last one.
     */
    static TextToSpeech speech;
    static PhoneStateListener registered;
    String mode = null;
    /**
     * Application context saved by onReceive; the listener keeps using it after onReceive has
     * returned.
     */
    Context context;
    String model[];
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                //电话等待接听
                case TelephonyManager.CALL_STATE_RINGING:
                    // Starts LocalService with the extra PhoneReceiver=PhoneReceiver.
                    startService_1("PhoneReceiver");
                    Log.i("Tag", "电话响铃的状态");
                    break;
                //电话接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("Tag", "正在通话");
                    // Answering a call stops both players and the flash service; LocalService is
                    // not contacted in this state.
                    Intent playerIntent = new Intent(context, Player.class);
                    context.stopService(playerIntent);
                    Intent musicPlayerIntent = new Intent(context, MusicPlayer.class);
                    context.stopService(musicPlayerIntent);

                    Intent offhookFlashIntent = new Intent(context, FlashService.class);
                    context.stopService(offhookFlashIntent);



                    break;
                //电话挂机
                case TelephonyManager.CALL_STATE_IDLE:
                    // On hang-up, LocalService is started with service=pause2 and
                    // PhoneReceiver=stop, then the flash service is stopped.
                    localService.putExtra("service", "pause2");
                    localService.putExtra("PhoneReceiver", "stop");
                    context.startService(localService);
                    Intent idleFlashIntent = new Intent(context, FlashService.class);
                    context.stopService(idleFlashIntent);

                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // The inherited boot and package handling runs before any phone handling.
        super.onReceive(context, intent);
        // The application context outlives this receiver, which matters because the listener keeps
        // firing after onReceive.
        this.context = context.getApplicationContext();
        localService = new Intent(this.context, LocalService.class);


        // Only the first broadcast creates the engine, so onInit is called on that first receiver
        // instance.
        if (speech == null)
            speech = new TextToSpeech(context.getApplicationContext(), this);// 初始化
        if (intent.getAction().equals(
                "android.media.RINGER_MODE_CHANGED")
                || intent.getAction().equals(
                "com.obberia.huanxing.PhoneReceiver")) {
            AudioManager audio = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audio.getRingerMode();
            // Silent, vibrate and normal each store their own label; any other mode leaves the
            // stored label unchanged.
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    mode = "静音";
                    SharedPre.getInstance().SetMode(mode);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    mode = "振动";
                    SharedPre.getInstance().SetMode(mode);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    mode = "响铃";
                    SharedPre.getInstance().SetMode(mode);
                    break;
                default:
                    break;
            }
        }
        // Outgoing calls are only logged; every other action, including the ringer-mode ones,
        // re-registers the call-state listener.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            String phoneNumber = intent
                    .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.d("", "call OUT:" + phoneNumber);
        } else {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Unregistering the previous instance's listener first keeps a single listener active,
            // so a call event is not handled once for every past broadcast.
            if (registered != null)
                tm.listen(registered, PhoneStateListener.LISTEN_NONE);
            // Registration comes after context and localService are set, because the listener
            // reads both as soon as it fires.
            registered = listener;
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

        }



    }

    /**
     * Builds a FlashService request that carries the start and stop values, a count and
     * isStart=true.
     */
    private void startService(int start, int stop, int num) {
        Intent flashIntent = new Intent(context, FlashService.class);
        flashIntent.putExtra("start", start);
        flashIntent.putExtra("stop", stop);
        flashIntent.putExtra("num", 3);
        flashIntent.putExtra("isStart", true);
        context.startService(flashIntent);
    }


    /**
     * TTS初始化
     */
    @Override
    public void onInit(int status) {
        // The language is set only when initialisation succeeds; otherwise the engine keeps its
        // default.
        if (status == TextToSpeech.SUCCESS) {
            speech.setLanguage(Locale.US);
        }
    }

    /**
     * Puts the tag s under the PhoneReceiver extra on the shared intent and starts LocalService
     * with it.
     */
    private void startService_1(String s) {
        localService.putExtra("PhoneReceiver", s);
        context.startService(localService);

    }



}
