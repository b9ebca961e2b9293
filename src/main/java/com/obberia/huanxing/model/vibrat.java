/*
 * Plays fixed vibration patterns through the system Vibrator; the context and last Vibrator are
 * static, so every instance and the static methods share them, and stopVibrat cancels whichever
 * Vibrator was fetched most recently.
 */
package com.obberia.huanxing.model;

import android.content.Context;
import android.os.Vibrator;

public class vibrat {
    //控制震动的方法类

    static Context con;

    public vibrat(Context context) {

        con=context;
    }

    static Vibrator vibrator;

    /**
     * In Vibrator.vibrate the array alternates off and on durations in milliseconds, starting with
     * a delay, and time is the repeat index: -1 plays once, 0 loops from the start until
     * cancelled; it must be below the pattern length.
     */
    public  void start1(int time) {

        //获取系统震动服务
        vibrator= (Vibrator)con.getSystemService(con.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[] {800, 80, 1800, 80, 1800, 80}, time);


    }

    public  void start2(int time) {
        //获取系统震动服务
        vibrator=(Vibrator)con.getSystemService(con.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[] {200, 100, 200, 100, 200, 100}, time);

    }
    public  void start3(int time) {
        //获取系统震动服务
        vibrator= (Vibrator)con.getSystemService(con.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[] {200, 300, 300, 400, 360, 460}, time);

    }

    public  void start4(int time) {

        //获取系统震动服务
        vibrator=(Vibrator)con.getSystemService(con.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[] {200, 40, 800, 80, 800, 180, 800, 300, 800, 400, 800, 600, 800, 700, 800, 800, }, time);

    }
    public  void start5(int time) {

        //获取系统震动服务
        vibrator=(Vibrator)con.getSystemService(con.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[] {200, 800, 200, 1000, 200, 1200 }, time);

    }


    public static void starttaiqi(int time,Context context) {

        //获取系统震动服务
        vibrator=(Vibrator)context.getSystemService(context.VIBRATOR_SERVICE);
        // Waits 0 ms, then vibrates 12 ms; uses its own context, not the stored one.
        vibrator.vibrate(new long[] {0, 12,  }, time);

    }

    public static void stopVibrat(){
        // Nothing to stop before a pattern has started.
        if (vibrator != null)
            vibrator.cancel();

    }

}
