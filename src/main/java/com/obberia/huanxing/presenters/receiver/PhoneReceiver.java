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
    Intent localService;
    /**
     * One engine and one call-state listener for all instances: each broadcast gets a new
     * receiver, and the listener it registers replaces the last one.
     */
    static TextToSpeech speech;
    static PhoneStateListener registered;
    String string = null;
    Context context;
    String model[];
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                //电话等待接听
                case TelephonyManager.CALL_STATE_RINGING:
                    startService_1("PhoneReceiver");
                    Log.i("Tag", "电话响铃的状态");
                    break;
                //电话接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("Tag", "正在通话");
                    Intent intent1 = new Intent(context, Player.class);
                    context.stopService(intent1);
                    Intent intent2 = new Intent(context, MusicPlayer.class);
                    context.stopService(intent2);

                    Intent intent3 = new Intent(context, FlashService.class);
                    context.stopService(intent3);



                    break;
                //电话挂机
                case TelephonyManager.CALL_STATE_IDLE:
                    localService.putExtra("service", "pause2");
                    localService.putExtra("PhoneReceiver", "stop");
                    context.startService(localService);
                    Intent intent4 = new Intent(context, FlashService.class);
                    context.stopService(intent4);

                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        this.context = context.getApplicationContext();
        localService = new Intent(this.context, LocalService.class);


        if (speech == null)
            speech = new TextToSpeech(context.getApplicationContext(), this);// 初始化
        if (intent.getAction().equals(
                "android.media.RINGER_MODE_CHANGED")
                || intent.getAction().equals(
                "com.obberia.huanxing.PhoneReceiver")) {
            AudioManager audio = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audio.getRingerMode();
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    string = "静音";
                    SharedPre.getInstance().SetMode(string);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    string = "振动";
                    SharedPre.getInstance().SetMode(string);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    string = "响铃";
                    SharedPre.getInstance().SetMode(string);
                    break;
                default:
                    break;
            }
        }
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            String phoneNumber = intent
                    .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.d("", "call OUT:" + phoneNumber);
        } else {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (registered != null)
                tm.listen(registered, PhoneStateListener.LISTEN_NONE);
            registered = listener;
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

        }



    }

    private void startService(int start, int stop, int num) {
        Intent m = new Intent(context, FlashService.class);
        m.putExtra("start", start);
        m.putExtra("stop", stop);
        m.putExtra("num", 3);
        m.putExtra("isStart", true);
        context.startService(m);
    }


    /**
     * TTS初始化
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            speech.setLanguage(Locale.US);
        }
    }

    private void startService_1(String s) {
        localService.putExtra("PhoneReceiver", s);
        context.startService(localService);

    }



}
