/*
 * Listens for a voice wake word and answers a recognized phrase by switching a flash service,
 * waking the screen, speaking or playing saved music at full volume, and vibrating. It starts and
 * stops the "wp" EventManager through the WakeUP singleton. Screen events from the ScreenReceiver
 * registered in WakeUp then stop listening, restore the saved volume and stop the services started
 * here, and screenoff starts listening again through wakeUpOpen. Whether listening starts is
 * decided by switch and mode settings in SharedPre and, with the night option on, by an hour
 * window from getWptime(); startAlarm schedules a window boundary as an AlarmReceiver broadcast.
 * The handler's messages 3 and 4 start music and message 6 stops it. Instance flags and
 * SharedPre's fstate and gstate strings carry state between these callbacks.
 */
package com.obberia.huanxing.presenters.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.text.format.Time;
import android.util.Log;

import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.obberia.huanxing.AppContext;
import com.obberia.huanxing.comment.AppManager;
import com.obberia.huanxing.events.OnScreenEvent;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.model.SpeechInfo;
import com.obberia.huanxing.model.vibrat;
import com.obberia.huanxing.presenters.WakeUP;
import com.obberia.huanxing.presenters.receiver.AlarmReceiver;
import com.obberia.huanxing.presenters.receiver.ScreenReceiver;
import com.obberia.huanxing.utils.OnWakeEvent;
import com.obberia.huanxing.views.activity.MainActivity;
import com.obberia.huanxing.views.activity.PromateActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Implements both callback interfaces: WakeUP reports recognized words through onSuccess and
 * onFailure, and ScreenReceiver reports screen changes through the screen methods. Both register
 * this same instance.
 */
public class WakeUpService implements OnWakeEvent , OnScreenEvent {

    /**
     * Created with the "wp" key in the constructor only when GetCount() is 2, and created again
     * before each start in wakeUpOpen and in WakeUp with code 1. Until one of these runs it is
     * null, and it is passed to WakeUP as it stands.
     */
    private EventManager mWpEventManager;
    /**
     * A new receiver is registered on each WakeUp call with code -1 whose mode matches the given
     * switches.
     */
    ScreenReceiver mScreenReceiver;
    /**
     * Built again on every WakeUp call, each time with this class's handler.
     */
    SpeechInfo speechInfo;
    /**
     * Shared by startRemind and setdifferAlarm. startRemind creates it before setdifferAlarm uses
     * it.
     */
    Calendar mCalendar;

    /**
     * Each intent is non-null while its service, started here, is meant to be running. The stop
     * paths set it back to null, so a later stop skips it.
     */
    Intent playerIntent,musicPlayerIntent,flashIntent,alarmIntent;

    /**
     * True once wakeUp has started the listener. wakeUp will not start it again while this is true
     * unless cstate is set.
     */
    boolean state=false;
    /**
     * True while mWakeLock is held after wakeAndUnlock. screenon releases the lock and clears this
     * flag.
     */
    boolean bstate=false;
    boolean astate=false;
    /**
     * Set by WakeUp's vibrate case with code 1. It lets wakeUp restart while state is true and
     * makes screenon skip StopWakeUp_2.
     */
    boolean cstate=false;
    /**
     * While true, StopWakeUp does nothing. Message 5, StopWakeUp_1 and StopWakeUp_2 clear it.
     */
    boolean dstate=false;
    /**
     * "ok" after screen off, "no" after screen on and "nono" after unlock. Message 3 skips
     * starting music while it is "nono".
     */
    String estate="no";
    /**
     * "ok" after the flash-on phrase. "no1" when the phone-finding phrase started the blinking
     * flash, which screenon can start again once before setting "no".
     */
    String fstate="no";
    String hstate="no";
    /**
     * Set when a flash or speech counter was already above zero. Together with be, it lets
     * screenjiesuo open an activity once.
     */
    boolean before=false;
    /**
     * Set after screenjiesuo opens an activity. screenoff and screenon clear it, so the next
     * unlock can open one again.
     */
    boolean be=false;

    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;

    vibrat vib;

    Context context;

    /**
     * Used to save, raise and restore STREAM_MUSIC. The saved level lives in SharedPre as
     * Getcurrent.
     */
    private AudioManager mgr;

    protected String action;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this object. That thread needs a Looper, and every message below runs on it.
     */
    Handler handler=new Handler(){
        @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Restores STREAM_MUSIC to the saved level. Then, if music switch index 0 is on
                // and the device has not been unlocked, it starts the saved track as case 4 does,
                // but without saving the current volume first.
                case 3:
                        Time t1=new Time();
                        t1.setToNow();
                        if(!SharedPre.getInstance().getNight_on_of()){
                            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, SharedPre.getInstance().Getcurrent(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                        }else {
                            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, SharedPre.getInstance().Getcurrent(),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
                        }
                        if(SharedPre.getInstance().getSetSwitchsum()[0].contains("true")&&!estate.equals("nono")){
                            // GetSaveMusic() is read as mode, position and size. The mode picks
                            // the player, and position and size are sent as int extras. Index 1
                            // must hold an integer, because unlike index 2 it is parsed outside
                            // the try.
                            String music[]=SharedPre.getInstance().GetSaveMusic();
                            int p=-1;
                            try {
                                p =Integer.valueOf(music[2]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // p stays -1 when music[2] does not parse, which skips this branch.
                            // Because "play_2" also contains "play", a saved entry of "play_2"
                            // with size "-2" skips this branch (p is -2) and runs the MusicPlayer
                            // branch below.
                            if(music[0].contains("play_2") && p>0){
                                // Raised to maximum so the phone can be heard. Case 6 later puts
                                // back the level stored in Getcurrent.
                                mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
                                SharedPre.getInstance().Setmusicstate("ok");
                                playerIntent=new Intent(context,Player.class);
                                playerIntent.putExtra("state","play_2");
                                playerIntent.putExtra("position",Integer.valueOf(music[1]));
                                playerIntent.putExtra("size",Integer.valueOf(music[2]));
                                context.startService(playerIntent);
                                // Removing any pending stop first means only the latest start sets
                                // the stop time. The delay is Getmusictime minutes: 3 gives
                                // 3*1000*60 = 180000 ms. The int product stays correct up to 35791
                                // minutes.
                                handler.removeMessages(6);
                                handler.sendMessageDelayed(handler.obtainMessage(6), SharedPre.getInstance().Getmusictime()*1000*60);
                            }
                            // contains("-2") also matches sizes such as "-25". Then p is -25, the
                            // Player branch is skipped, and MusicPlayer starts without a size
                            // extra.
                            if(music[0].contains("play") && music[2].contains("-2")){
                                SharedPre.getInstance().Setmusicstate("ok");
                                mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
                                musicPlayerIntent=new Intent(context,MusicPlayer.class);
                                musicPlayerIntent.putExtra("state","play");
                                musicPlayerIntent.putExtra("position",Integer.valueOf(music[1]));
                                context.startService(musicPlayerIntent);
                                handler.removeMessages(6);
                                handler.sendMessageDelayed(handler.obtainMessage(6), SharedPre.getInstance().Getmusictime()*1000*60);
                            }
                        }

                    break;
                // Stop timer for cases 3 and 4. It restores the saved volume and stops whichever
                // player is still set, and the null checks make a repeated message do nothing.
                case 6:
                    if(playerIntent!=null) {
                        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, SharedPre.getInstance().Getcurrent(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        context.stopService(playerIntent);
                        playerIntent=null;

                    }
                    if(musicPlayerIntent!=null){
                        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, SharedPre.getInstance().Getcurrent(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
                        context.stopService(musicPlayerIntent);
                        musicPlayerIntent=null;
                    }

                    break;
                // dstate is cleared first because StopWakeUp returns without stopping while dstate
                // is true.
                case 5:
                    dstate=false;
                    StopWakeUp();
                    break;
                // Sent by onSuccess when speech is off or there is no network. It saves the
                // current volume before raising it, so case 6 and the screen handlers can restore
                // it.
                case 4:
                    if(SharedPre.getInstance().getSetSwitchsum()[0].contains("true")){
                        SharedPre.getInstance().Setcurrent(mgr.getStreamVolume(AudioManager.STREAM_MUSIC));
                        String music[]=SharedPre.getInstance().GetSaveMusic();
                        int p=-1;
                        try {
                            p =Integer.valueOf(music[2]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if(music[0].contains("play_2")&& p>0){
                            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
                            SharedPre.getInstance().Setmusicstate("ok");
                            playerIntent=new Intent(context,Player.class);
                            playerIntent.putExtra("state","play_2");
                            playerIntent.putExtra("position",Integer.valueOf(music[1]));
                            playerIntent.putExtra("size",Integer.valueOf(music[2]));
                            context.startService(playerIntent);
                            handler.removeMessages(6);
                            handler.sendMessageDelayed(handler.obtainMessage(6), SharedPre.getInstance().Getmusictime()*1000*60);
                        }
                        if(music[0].contains("play")&& music[2].contains("-2")){
                            SharedPre.getInstance().Setmusicstate("ok");
                            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
                            musicPlayerIntent=new Intent(context,MusicPlayer.class);
                            musicPlayerIntent.putExtra("state","play");
                            musicPlayerIntent.putExtra("position",Integer.valueOf(music[1]));
                            context.startService(musicPlayerIntent);
                            handler.removeMessages(6);
                            handler.sendMessageDelayed(handler.obtainMessage(6), SharedPre.getInstance().Getmusictime()*1000*60);
                        }

                        // "ook" marks music started through this case. screenoff turns it into
                        // "ookf", which screenon checks on its offline path before stopping the
                        // players.
                        SharedPre.getInstance().Setgstate("ook");

                    }
                    break;

            }
        }
    };

    /**
     * The handler field is built before this body runs, so construction needs a thread with a
     * Looper.
     */
    public WakeUpService(Context context){
        this.context=context;
        speechInfo=new SpeechInfo(context,handler);
        mgr = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Only a count of 2 creates the manager here. Otherwise it is first created by wakeUpOpen
        // or by WakeUp with code 1.
        if(SharedPre.getInstance().GetCount()==2){
            mWpEventManager = EventManagerFactory.create(AppContext.getInstance(), "wp");
        }

    }
    /**
     * Only with the night option on, this schedules one boundary of the window. getWptime()[4]
     * equal to 1 schedules the start time [0]:[1], 0 schedules the end time [2]:[3], and any other
     * value, such as the -1 written by stopRemind, schedules nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void startAlarm(){
        if(SharedPre.getInstance().getNight_on_of()){
            Time t=new Time();
            t.setToNow();
            if(SharedPre.getInstance().getNight_on_of()){
                if(SharedPre.getInstance().getWptime()[4]==1){
                    stopRemind(1);
                    startRemind(SharedPre.getInstance().getWptime()[0], SharedPre.getInstance().getWptime()[1]);
                }else if(SharedPre.getInstance().getWptime()[4]==0){
                    stopRemind(1);
                    startRemind(SharedPre.getInstance().getWptime()[2], SharedPre.getInstance().getWptime()[3]);
                }

            }
        }
    }

    /**
     * Stops the listener unless dstate is set, which protects the listener that WakeUp started
     * with code 1. StopWakeUp_1 and StopWakeUp_2 stop it either way.
     */
    public void StopWakeUp(){
        if(!dstate){
            WakeUP.getInstance().stopWakeUp(mWpEventManager);
            state=false;
        }
    }

    /**
     * Stops the listener and clears dstate and state. It then starts listening again through
     * wakeUpOpen when SharedPre's fstate is "no".
     */
    public void StopWakeUp_1(){
        WakeUP.getInstance().stopWakeUp(mWpEventManager);
        if(dstate==true){
            dstate=false;
        }
        state=false;
        if(SharedPre.getInstance().Getfstate().equals("no")){
            wakeUpOpen();
        }

    }

    /**
     * The same stop as StopWakeUp_1 without the restart. screenon calls it when cstate is false.
     */
    public void StopWakeUp_2(){
        WakeUP.getInstance().stopWakeUp(mWpEventManager);
        if(dstate==true){
            dstate=false;
        }
        state=false;
    }

    /**
     * Code -3 opens listening and code -4 stops it. Any other code reads words, so words must be
     * non-null there. When words is 振动, str needs at least four entries: indexes 0 to 2 are
     * switches for 振动, 响铃 and 静音, and index 3 is also checked.
     */
    public void WakeUp(int code,String words,String[] str){
        speechInfo=new SpeechInfo(context,handler);
        if(code==-3){
            wakeUpOpen();
        }else if(code==-4){
            StopWakeUp();
        }else {
            if(code==-2){
                if(dstate){
                    StopWakeUp();
                }
            }
            // Vibrate mode with str[3] on builds a fresh manager, stops the old listener and then
            // forces a restart. cstate lets wakeUp skip its state check, and dstate keeps later
            // StopWakeUp calls from stopping it.
            if(code==1 && words.equals("振动") && str[3].contains("true")){
                mWpEventManager = EventManagerFactory.create(AppContext.getInstance(), "wp");
                StopWakeUp_1();
                cstate=true;
                wakeUp();
                dstate=true;

            }else {
                if(words.equals("振动")&& str[3].contains("false")){
                    StopWakeUp();
                    SharedPre.getInstance().Setfstate("ok");
                }
                // Code -1 records fstate "ok" and then does one of two things. If the mode's
                // switch in str is on, it starts watching screen events. Otherwise it sets "nono",
                // which makes screenoff skip starting listening again.
                if(code==-1){
                    SharedPre.getInstance().Setfstate("ok");
                    if((str[0].contains("true") && words.equals("振动")) || (str[1].contains("true") && words.equals("响铃"))
                       || (str[2].contains("true") && words.equals("静音") && SharedPre.getInstance().Getfstate().equals("ok"))){
                        // These four broadcasts are handed to ScreenReceiver, which reports them
                        // through this class's OnScreenEvent methods.
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_SCREEN_OFF);
                        filter.addAction(Intent.ACTION_SCREEN_ON);
                        filter.addAction(Intent.ACTION_USER_PRESENT);
                        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        mScreenReceiver = new ScreenReceiver();
                        context.registerReceiver(mScreenReceiver, filter);
                        mScreenReceiver.setOnScreenEvent(this);
                    }
                    else {
                        SharedPre.getInstance().Setfstate("nono");
                        StopWakeUp();
                    }
                }
            }
        }
    }

    /**
     * Schedules one RTC_WAKEUP broadcast to AlarmReceiver at the next hour:minute, read in GMT+8.
     * Request code 0 with an intent for the same component yields the same PendingIntent each
     * time, so a new call replaces the alarm set before.
     */
    public void startRemind(final int hour, final int minute) {

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        setdifferAlarm(hour,minute);
        alarmIntent=new Intent(context, AlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pendingIntent);


    }

    /**
     * Sets mCalendar to today's hour:minute:00.000 in GMT+8. If that moment has passed, it moves
     * one day ahead. At 08:00 GMT+8, asking for 07:30 gives 07:30 tomorrow and asking for 09:00
     * gives 09:00 today. An exactly equal time stays today, because only a strictly later current
     * time rolls over.
     */
    private void setdifferAlarm(int hour, int minute){
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // The zone is set after the millis, so the instant is kept and the fields below are read
        // in GMT+8.
        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND,0);
        mCalendar.set(Calendar.MILLISECOND,0);


        final long selectTime = mCalendar.getTimeInMillis();

        final long systemTime = System.currentTimeMillis();
        if(systemTime>selectTime){
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }



    /**
     * Acts only after startRemind has set alarmIntent in this instance, and only while the night
     * option is off.
     */
    public void stopRemind(int id) {
        if (alarmIntent != null) {
            if(!SharedPre.getInstance().getNight_on_of()){
                int[] time=SharedPre.getInstance().getWptime();
                // -1 matches neither branch of startAlarm, so no boundary alarm is set until 0 or
                // 1 is written back.
                time[4]=-1;
                SharedPre.getInstance().setWptime(time);
                alarmIntent=new Intent(context, AlarmReceiver.class);
                // A new intent for the same component and request code matches the PendingIntent
                // used by startRemind, so cancel removes that alarm.
                PendingIntent pi = PendingIntent.getBroadcast(context,0, alarmIntent, 0);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(pi);
            }
        }
    }

    /**
     * Starts listening only when switch index 3 is on and the current GetMode word is not one
     * whose GetSaveModel flag is "false". With the night option on, the current time must also
     * fall within the window from getWptime()[0]:[1] to [2]:[3]; if the two hours are equal,
     * nothing starts.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public  void wakeUpOpen(){
        Time time=new Time();
        time.setToNow();
        int hour=time.hour;
        int minute=time.minute;
        if(!SharedPre.getInstance().getSetSwitchsum()[3].contains("false") &&
                !(SharedPre.getInstance().GetSaveModel()[0].contains("false") && SharedPre.getInstance().GetMode().contains("振动")) &&
                !(SharedPre.getInstance().GetSaveModel()[1].contains("false") && SharedPre.getInstance().GetMode().contains("响铃")) &&
                !(SharedPre.getInstance().GetSaveModel()[2].contains("false") && SharedPre.getInstance().GetMode().contains("静音"))){
            if(SharedPre.getInstance().getNight_on_of()){
                // Same-day window, for example 8:00 to 18:30. At 18:45 hour 18 passes the hour
                // test, but minute 45 > 30 excludes it. This branch also needs fstate to contain
                // "no", which "nono" also matches, or a count of 2.
                if(SharedPre.getInstance().getWptime()[0]<SharedPre.getInstance().getWptime()[2]){
                    if(hour>=SharedPre.getInstance().getWptime()[0] && hour<=SharedPre.getInstance().getWptime()[2]){
                        if(SharedPre.getInstance().Getfstate().contains("no") || SharedPre.getInstance().GetCount()==2){
                            if(!(hour==SharedPre.getInstance().getWptime()[0] && minute<SharedPre.getInstance().getWptime()[1])&&
                                    !(hour==SharedPre.getInstance().getWptime()[2] && minute>SharedPre.getInstance().getWptime()[3])){
                                mWpEventManager = EventManagerFactory.create(AppContext.getInstance(), "wp");
                                wakeUp();
                            }
                        }
                    }
                }else if(SharedPre.getInstance().getWptime()[0]>SharedPre.getInstance().getWptime()[2]){
                    // Window across midnight, for example 22:30 to 6:15. 23:00 and 5:00 start
                    // listening. 22:10 fails the minute test at the start hour, 6:20 fails it at
                    // the end hour, and 12:00 fails the hour test.
                    if((hour<=SharedPre.getInstance().getWptime()[2] ||hour>=SharedPre.getInstance().getWptime()[0])){
                        if(!(hour==SharedPre.getInstance().getWptime()[0] && minute<SharedPre.getInstance().getWptime()[1])&&
                                !(hour==SharedPre.getInstance().getWptime()[2] && minute>SharedPre.getInstance().getWptime()[3])){
                            mWpEventManager = EventManagerFactory.create(AppContext.getInstance(), "wp");
                            wakeUp();
                        }
                    }
                }
            } else if(!SharedPre.getInstance().getNight_on_of()){
                // With the night option off, only the switch and mode checks above apply.
                mWpEventManager = EventManagerFactory.create(AppContext.getInstance(), "wp");
                wakeUp();
            }
        }

    }

    /**
     * Hands the current manager to WakeUP and registers this class for results. state blocks a
     * second start until a stop path clears it, and cstate overrides that block.
     */
    private void wakeUp(){
        if(!state || cstate){
            WakeUP.getInstance().wakeUp(mWpEventManager);
            WakeUP.getInstance().setOnWakeEvent(this);
            state=true;

        }
    }


    @Override
    public void onSuccess(String word) {
        // Every recognized word counts in Getwakeup. After that, only the first matching phrase
        // group in the chain below acts.
        SharedPre.getInstance().Setwakeup(SharedPre.getInstance().Getwakeup()+1);
            if(word.contains("打开手电筒")){
                // On first use the counter is set to 1. Later uses add one and set before, which
                // lets screenjiesuo open its activity.
                if(SharedPre.getInstance().Getflashcount()<=0){
                    SharedPre.getInstance().Setflashcount(1);
                }else {
                    SharedPre.getInstance().Setflashcount(SharedPre.getInstance().Getflashcount()+1);
                    before=true;
                }
                flashIntent=new Intent(context,FlashService.class);
                flashIntent.putExtra("isStart",false);
                context.startService(flashIntent);
                fstate="ok";
                MobclickAgent.onEvent(context,"wakeupflash");
            }
            else if(word.contains("关闭手电筒")){
                // The flash-off phrase stops the flash only for VIP users.
                if(SharedPre.getInstance().isVIP()){
                    if(flashIntent!=null){
                        context.stopService(flashIntent);
                        flashIntent=null;
                    }
                }
            }
            else if(word.contains("手机在哪")||word.contains("唤醒手机")){
                // A flash started by the flash-on phrase is stopped, so the blinking pattern below
                // replaces it.
                if(flashIntent!=null){
                    context.stopService(flashIntent);
                    flashIntent=null;
                }
                if(SharedPre.getInstance().Getspeechcount()<=0){
                    SharedPre.getInstance().Setspeechcount(1);
                }else {
                    SharedPre.getInstance().Setspeechcount(SharedPre.getInstance().Getspeechcount()+1);
                    before=true;
                }
                wakeAndUnlock(true);
                // Switch index 1 starts the blinking flash. "no1" lets screenon start it again
                // once.
                if(SharedPre.getInstance().getSetSwitchsum()[1].contains("true")){
                    FlashLightState(false);
                    fstate="no1";
                }
                // Switch index 0: when online with isspeech on (the default when unset), it saves
                // the volume, raises it and speaks. Offline, or with speech off, message 4 plays
                // the saved music instead.
                if(SharedPre.getInstance().getSetSwitchsum()[0].contains("true")){
                    if(isNetConneted()){
                        if(!(SharedPre.getInstance().getBoolean("isspeech",true))){
                            Message msg=handler.obtainMessage();
                            msg.what=4;
                            handler.sendMessage(msg);
                        }else {
                            SharedPre.getInstance().Setcurrent(mgr.getStreamVolume(AudioManager.STREAM_MUSIC));
                            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
                            PlaySpeech(SharedPre.getInstance().GetSpeech());
                            SharedPre.getInstance().Setgstate("ok");
                        }
                    }else {
                        Message msg=handler.obtainMessage();
                        msg.what=4;
                        handler.sendMessage(msg);
                    }

                }
                // Switch index 2 picks a vibration pattern from the GetShake words. The checks are
                // separate ifs, so a value that contains several words starts several patterns.
                if(SharedPre.getInstance().getSetSwitchsum()[2].contains("true")){
                    vib=new vibrat(context);
                    if(SharedPre.getInstance().GetShake().contains("缓慢")){
                        vib.start1(-1);
                    }
                    if(SharedPre.getInstance().GetShake().contains("轻快")){
                        vib.start2(-1);
                    }
                    if(SharedPre.getInstance().GetShake().contains("活力")){
                        vib.start3(-1);
                    }
                    if(SharedPre.getInstance().GetShake().contains("渐变")){
                        vib.start4(-1);
                    }
                    if(SharedPre.getInstance().GetShake().contains("狂暴")){
                        vib.start5(-1);
                    }
                }
                MobclickAgent.onEvent(context,"wakeup","word");
            }

    }

    @Override
    public void onFailure(String params) {
        Log.i("xinxi",params);
    }

    /**
     * Returns true only when there is an active network that reports itself available. No active
     * network counts as offline.
     */
    private boolean isNetConneted(){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo!=null&&networkInfo.isAvailable()){
            return true;
        }
        return false;
    }

    /**
     * Maps the voice name to three parameter strings for setParams and then speaks GetSpeak(). A
     * name matching none of the five keywords speaks nothing, and a name containing several
     * keywords uses the first one in the chain.
     */
    public void PlaySpeech(String voice){

        if( voice.contains("美女")){
            speechInfo.setParams("0", "5","5");
            speechInfo.Speak( SharedPre.getInstance().GetSpeak(),1);
        }else if(voice.contains("萝莉")){
            speechInfo.setParams("0", "6","9");
            speechInfo.Speak( SharedPre.getInstance().GetSpeak(),1);
        }else if(voice.contains("男神")){
            speechInfo.setParams("2", "6","5");
            speechInfo.Speak( SharedPre.getInstance().GetSpeak(),1);
        }else if(voice.contains("大叔")){
            speechInfo.setParams("3", "6","5");
            speechInfo.Speak( SharedPre.getInstance().GetSpeak(),1);
        }else if(voice.contains("大神")){
            speechInfo.setParams("2", "5","4");
            speechInfo.Speak( SharedPre.getInstance().GetSpeak(),1);
        }

    }

    /**
     * Only b == true takes a lock. With false, the method only fetches the PowerManager again.
     */
    private void wakeAndUnlock(boolean b)
    {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if(b)
        {

            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
            // held until screenon releases it; one still held from an earlier wake goes first.
            if(mWakeLock != null && bstate)
            {
                mWakeLock.release();
            }
            // With acquire() and no timeout, the lock stays held until released. bstate tells
            // screenon to release it.
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");

            mWakeLock.acquire();
            bstate=true;
        }
    }

    /**
     * Last on and off durations and the cycle count, read from Get_flash() by FlashLightState.
     */
    int start=0;
    int stop=0;
    int num=0;
    /**
     * Only false starts anything. It parses Get_flash() as two integers and divides 30000 by their
     * sum: 200 and 300 give 30000/500 = 60 cycles. A non-numeric entry is logged and nothing
     * starts. Entries summing to 0 throw ArithmeticException, which is not caught here.
     */
    private void FlashLightState(boolean flashState) {
        if (!flashState) {
            if(!flashState){
                String[] str_flash=SharedPre.getInstance().Get_flash();
                try {
                    start =Integer.valueOf(str_flash[0]);
                    stop =Integer.valueOf(str_flash[1]);
                    num=30000/(start+stop);
                    startService(start,stop,num);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Shares its name with Context.startService but is a private helper. It fills the FlashService
     * extras and calls startService on the stored context.
     */
    private void startService(int s,int d,int n) {
        flashIntent=new Intent(context,FlashService.class);
        flashIntent.putExtra("start", s);
        flashIntent.putExtra("stop",d);
        flashIntent.putExtra("num",n);
        flashIntent.putExtra("s",true);
        context.startService(flashIntent);
    }

    /**
     * On screen off, gstate "ook" becomes "ookf" and estate becomes "ok". Unless fstate is "nono",
     * it starts listening again when the listener is not running and fstate is "ok". fstate is
     * then reset to "no".
     */
    @Override
    public void screenoff() {
        Log.e("jian", "屏幕熄灭");
        be=false;

        if(SharedPre.getInstance().Getgstate().contains("ook")){
            SharedPre.getInstance().Setgstate("ookf");
        }
        estate="ok";
        if(!SharedPre.getInstance().Getfstate().equals("nono")){
            if(!state &&SharedPre.getInstance().Getfstate().equals("ok")){
                // With a count of 2, the manager made in the constructor is stopped before
                // wakeUpOpen creates a new one.
                if(SharedPre.getInstance().GetCount()==2){
                    StopWakeUp();
                    state=false;
                }
                // "no" is written before wakeUpOpen so that the fstate test in its same-day branch
                // passes.
                SharedPre.getInstance().Setfstate("no");
                wakeUpOpen();
                Log.i("wakeUpOpen",SharedPre.getInstance().Getfstate()+"息屏");
            }
            if(mWakeLock != null && astate)
            {
                astate=false;

            }
            SharedPre.getInstance().Setfstate("no");
        }

    }

    /**
     * On screen on, it stops listening and releases the wake lock taken by wakeAndUnlock. When
     * offline and gstate is "ookf", it restores the saved volume and stops the music services.
     */
    @Override
    public void screenon() {
        be=false;
        estate="no";
        // Changing "no" to "ok" is what lets a later screenoff start listening again.
        if(SharedPre.getInstance().Getfstate().equals("no")){
            SharedPre.getInstance().Setfstate("ok");
        }
        // StopWakeUp does nothing while dstate is set. StopWakeUp_2 stops the listener anyway
        // unless cstate marks the forced restart.
        StopWakeUp();
        if(!cstate)  {
            StopWakeUp_2();
        }
        state=false;
        astate=true;
        if(mWakeLock != null && bstate)
        {
            mWakeLock.release();
            bstate=false;
        }
        if(flashIntent!=null && hstate.contains("ok")){
            context.stopService(flashIntent);
            flashIntent=null;
            if(fstate.equals("no1")){
                FlashLightState(false);
                fstate="no";
            }
        }if(fstate.contains("ok") && flashIntent!=null){

        }
        if(isNetConneted()){
            if(mgr!=null){
                if(playerIntent!=null){
                }if(musicPlayerIntent!=null){
            }
            }
        }else {
            // "ookf" means music started through message 4 and the screen was off since then.
            if(SharedPre.getInstance().Getgstate().contains("ookf")){
                if(playerIntent!=null){
                    SharedPre.getInstance().Setmusicstate("no");

                    mgr.setStreamVolume(AudioManager.STREAM_MUSIC, SharedPre.getInstance().Getcurrent(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    context.stopService(playerIntent);
                    playerIntent=null;

                }
                if(musicPlayerIntent!=null){
                    SharedPre.getInstance().Setmusicstate("no");
                    mgr.setStreamVolume(AudioManager.STREAM_MUSIC, SharedPre.getInstance().Getcurrent(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
                    context.stopService(musicPlayerIntent);
                    musicPlayerIntent=null;
                }
            }
        }
    }

    /**
     * After unlock, if before is set and no activity was opened yet, non-VIP users get
     * PromateActivity when AppManager's stack is empty and MainActivity otherwise. It then stops
     * listening and the player and flash services, and restores the saved volume.
     */
    @Override
    public void screenjiesuo() {
        if(before && !be){
            if(!SharedPre.getInstance().isVIP()){
                if(AppManager.getAppManager().ActivityStackSize()==0){
                    Intent dialogIntent = new Intent(context, PromateActivity.class);
                    // NEW_TASK is needed because the activity is started from a plain Context, not
                    // from an Activity.
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialogIntent);
                }else {
                    Intent dialogIntent = new Intent(context, MainActivity.class);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialogIntent);
                }
                before=false;
                be=true;

            }
        }
        // "nono" keeps message 3 from starting music after the phone was unlocked.
        estate="nono";
        StopWakeUp();
        state=false;
        astate=true;
        if(playerIntent!=null){
            SharedPre.getInstance().Setmusicstate("no");

            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, SharedPre.getInstance().Getcurrent(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            context.stopService(playerIntent);
            playerIntent=null;

        }
        if(musicPlayerIntent!=null){
            SharedPre.getInstance().Setmusicstate("no");

            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, SharedPre.getInstance().Getcurrent(), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
            context.stopService(musicPlayerIntent);
            musicPlayerIntent=null;

        }
        if(flashIntent!=null){
            context.stopService(flashIntent);
            flashIntent=null;
        }
    }

    @Override
    public void screendialogs() {

    }


}
