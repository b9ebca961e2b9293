/*
 * Drives the two pages MainActivity scrolls through: position 0 becomes a ViewHolder1 built from
 * item_main, and every other position becomes a ViewHolder2 built from activity_scrolling, each
 * page as tall as the display plus heightOffset. Toggle states are kept as "true"/"false" strings
 * in two arrays, model for four items and switchState for four switches. Each change flips one
 * entry in memory and saves the whole array to SharedPre. Holders store their views in adapter
 * fields, so initState, init_main_on and init_main_off act on the latest ViewHolder1 and need its
 * findView first. Many actions start LocalService with a "service" extra naming the action.
 */
package com.obberia.huanxing.adapter;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberia.huanxing.AppContext;
import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.presenters.receiver.AdminReceiver;
import com.obberia.huanxing.presenters.service.FlashService;
import com.obberia.huanxing.presenters.service.LocalService;
import com.obberia.huanxing.presenters.service.RemoteService;
import com.obberia.huanxing.utils.ToastUtils;
import com.obberia.huanxing.views.activity.BmobPay;
import com.obberia.huanxing.views.activity.BroadActivity;
import com.obberia.huanxing.views.activity.FlashActivity;
import com.obberia.huanxing.views.activity.FlashnoticeActivity;
import com.obberia.huanxing.views.activity.HandActivity;
import com.obberia.huanxing.views.activity.MainActivity;
import com.obberia.huanxing.views.activity.MusicActivity;
import com.obberia.huanxing.views.activity.SettingActivity;
import com.obberia.huanxing.views.activity.UnusualActivity;
import com.obberia.huanxing.views.activity.UserActivity;
import com.obberia.huanxing.views.dialog.DownLdialog;
import com.obberia.huanxing.views.dialog.Effectstype;
import com.obberia.huanxing.views.dialog.NiftyDialogBuilder;
import com.obberia.huanxing.views.dialog.TimeDialog;
import com.obberia.huanxing.views.dialog.VibrationDialog;
import com.obberia.huanxing.views.myview.HorizontalScrollViewEx2;
import com.obberia.huanxing.views.myview.MyListView;
import com.obberia.huanxing.views.myview.MyUtils;
import com.obberia.huanxing.views.myview.SwitchButton;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The strings in data are never read; only its size and each position decide which page is built.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType and onCreateViewHolder both compare ordinal() values, so ITEM_TYPE_AUTO is
     * view type 0 and ITEM_TYPE_WAWA is view type 1. Reordering the constants changes the numbers
     * on both sides at once.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_AUTO,
        ITEM_TYPE_WAWA,
    }

    private List<String> data;

    /**
     * Both stay 0 until onAttachedToRecyclerView fills them. onCreateViewHolder sizes each page
     * with itemHeight, and sendMeasure passes both values to HandActivity.
     */
    private int itemHeight;
    private int itemWidth;

    /**
     * Kept as MainActivity rather than Context because the code calls Activity methods on it:
     * getWindowManager, getWindow, getIntent, getLayoutInflater, startActivityForResult and
     * overridePendingTransition.
     */
    MainActivity context;
    private final int heightOffset;
    /**
     * Request code for the FlashnoticeActivity, BroadActivity and SettingActivity launches from
     * the menu list, so their results return to MainActivity's onActivityResult with 2.
     * activeManage uses 9999 instead.
     */
    private final int REQUEST_CODE = 2;

    /**
     * Both are set once in the constructor. activeManage asks the user to activate componentName,
     * and onBindViewHolder checks whether it is active.
     */
    public DevicePolicyManager policyManager;
    public ComponentName componentName;


    /**
     * These and the view fields below belong to the page-0 layout. They stay null until
     * ViewHolder1.findView assigns them, and a newer ViewHolder1 overwrites them.
     */
    private LinearLayout line1;
    private LinearLayout line2;
    private LinearLayout line3;
    private LinearLayout line4;
    private LinearLayout lineButtom;

    private LinearLayout line1_music;
    private LinearLayout line2_flash;
    private LinearLayout line3_vibration;
    private LinearLayout line4_time;
    private TextView textmusic;
    private TextView textflash;
    private TextView textvibration;
    private TextView texttime;
    private ImageView imgview1;
    private ImageView imgview2;
    private ImageView imgview3;
    private ImageView imgview4;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;


    /**
     * Assigned by ViewHolder2.init; s1 to s5 come from the layout ids switch_setting1 to
     * switch_setting5.
     */
    SwitchButton s1;
    SwitchButton s2;
    SwitchButton s3;
    SwitchButton s4;
    SwitchButton s5;
    private ImageView lihe;
    private TextView snakebar;
    private TextView dashang;


    /**
     * switch1 to switch4 show switchState[0] to switchState[3]. switch4 is the master switch, and
     * its off state disables line1 to line4.
     */
    private SwitchButton switch1;
    private SwitchButton switch2;
    private SwitchButton switch3;
    private SwitchButton switch4;

    /**
     * Taken from the settings page in ViewHolder2.init, with ViewHolder2 as their click listener.
     */
    RelativeLayout r1;
    RelativeLayout r2;
    RelativeLayout r3;
    RelativeLayout r4;
    RelativeLayout r5;




    /**
     * Defaults for the four page-0 items; index 0 to 3 matches line1 to line4, text1 to text4 and
     * imgview1 to imgview4. initShare saves them only when nothing is stored yet. Entries are
     * tested with contains, so any value holding "true" counts as on.
     */
    String[] model = {"true","true","true","true"};
    /**
     * Defaults for switch1 to switch4, so a first run starts with the first and fourth switches on
     * and the other two off.
     */
    String[] switchState = {"true","false","false","true"};

    /**
     * Set by initShare to a broadcast intent, so it is non-null once the constructor returns;
     * onClick for line4 sends it again.
     */
    private Intent intent=null;

    int ScreenWidth;
    int ScreenHeight;
    /**
     * heightOffset is added to the display height in onAttachedToRecyclerView. The admin component
     * built here is used by activeManage and onBindViewHolder. initShare runs at once, so building
     * the adapter can already start LocalService.
     */
    public GalleryAdapter(MainActivity context, List<String> data, int heightOffset) {
        this.context = context;
        this.data = data;
        this.heightOffset = heightOffset;

        policyManager = (DevicePolicyManager) context.getSystemService(context.DEVICE_POLICY_SERVICE);
        componentName = new ComponentName(context, AdminReceiver.class);

        // initShare runs last, so context and the device admin fields are already set before it
        // broadcasts and starts services.
        initShare();

    }

    /**
     * Shows the DownLdialog header dialog. findView calls this for an installed, non-VIP user
     * whose count is above 2, and ViewHolder2 builds the same dialog inline for a non-VIP tap on
     * lihe.
     */
    public void LDialog() {
        DownLdialog ldialog = new DownLdialog(context);
        ldialog.showHeaddialog();
    }

    /**
     * Loads or seeds the saved arrays, then works out the window flag. It runs from the
     * constructor, so every new adapter repeats the broadcast and, when the night option is on,
     * one LocalService start.
     */
    public void initShare() {


        // A null first entry is taken as nothing stored, so the defaults are saved. A stored first
        // entry holding neither "true" nor "false" is left in storage while the in-memory defaults
        // stay in use, and the two then differ until the next save.
        if (SharedPre.getInstance().GetSaveModel()[0] == null) {
            SharedPre.getInstance().SetSaveModel(model);
        } else if (SharedPre.getInstance().GetSaveModel()[0].contains("true")
                || SharedPre.getInstance().GetSaveModel()[0].contains("false")) {
            model = SharedPre.getInstance().GetSaveModel();
        }
        // The broadcast goes out on every construction, after model is settled but before
        // switchState is loaded.
        intent = new Intent("com.obberia.huanxing.PhoneReceiver");
        context.sendBroadcast(intent);




        // Same rule as for model above, applied to the four switch states.
        if (SharedPre.getInstance().getSetSwitchsum()[0] == null) {

            SharedPre.getInstance().setSwitchsum(switchState);

        } else if (SharedPre.getInstance().getSetSwitchsum()[0].contains("true")
        || SharedPre.getInstance().getSetSwitchsum()[0].contains("false")){

            switchState = SharedPre.getInstance().getSetSwitchsum();
        }
        // Time.setToNow fills hour (0 to 23) and minute (0 to 59) from the current local time; the
        // checks below compare them with the stored start and end.
        Time t = new Time();
        t.setToNow();
        int hour = t.hour;
        int minute = t.minute;
        // wptime: start hour/minute at [0]/[1], end hour/minute at [2]/[3], state flag at [4]
        int[] wptime = SharedPre.getInstance().getWptime();
        // With the night option on, wptime[4] becomes 0 inside the window from start to end and 1
        // outside it, and it is saved before LocalService is started with "startAlarm". Example,
        // start 9:30 and end 18:00: at 12:10 the hour lies strictly between, so 0. At 9:10 the
        // start hour matches with minute 10 below 30, so 1. At 18:05 the end hour matches with
        // minute 5 not below 0, so 1. At 20:00 the last else gives 1.
        if (SharedPre.getInstance().getNight_on_of()) {
            if (SharedPre.getInstance().getWptime()[0] < SharedPre.getInstance().getWptime()[2]) {
                if (hour > SharedPre.getInstance().getWptime()[0]
                        && hour < SharedPre.getInstance().getWptime()[2]) {
                    wptime[4] = 0;
                    SharedPre.getInstance().setWptime(wptime);
                    Intent intent = new Intent(context, LocalService.class);
                    intent.putExtra("service", "startAlarm");
                    context.startService(intent);
                } else if (hour == SharedPre.getInstance().getWptime()[0]) {
                    if (minute < SharedPre.getInstance().getWptime()[1]) {
                        wptime[4] = 1;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    } else {
                        System.err.println("0000");
                        wptime[4] = 0;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    }
                } else if (hour == SharedPre.getInstance().getWptime()[2]) {
                    if (minute < SharedPre.getInstance().getWptime()[3]) {
                        wptime[4] = 0;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    } else {
                        wptime[4] = 1;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    }
                } else {
                    wptime[4] = 1;
                    SharedPre.getInstance().setWptime(wptime);
                    Intent intent = new Intent(context, LocalService.class);
                    intent.putExtra("service", "startAlarm");
                    context.startService(intent);
                }
            } else if (SharedPre.getInstance().getWptime()[0] > SharedPre.getInstance().getWptime()[2]) {
                if (hour > SharedPre.getInstance().getWptime()[2]
                        && hour < SharedPre.getInstance().getWptime()[0]) {
                    System.err.println("1111111");
                    wptime[4] = 1;
                    SharedPre.getInstance().setWptime(wptime);
                    Intent intent = new Intent(context, LocalService.class);
                    intent.putExtra("service", "startAlarm");
                    context.startService(intent);
                } else if (hour == SharedPre.getInstance().getWptime()[0]) {
                    if (minute < SharedPre.getInstance().getWptime()[1]) {
                        wptime[4] = 1;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    } else {
                        System.err.println("0000");
                        wptime[4] = 0;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    }
                } else if (hour == SharedPre.getInstance().getWptime()[2]) {
                    if (minute < SharedPre.getInstance().getWptime()[3]) {
                        wptime[4] = 0;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    } else {
                        wptime[4] = 1;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    }
                } else {
                    wptime[4] = 0;
                    SharedPre.getInstance().setWptime(wptime);
                    Intent intent = new Intent(context, LocalService.class);
                    intent.putExtra("service", "startAlarm");
                    context.startService(intent);
                }
            }

        } else {
            // With the night option off, -1 is saved as the flag and LocalService is not started.
            wptime[4] = -1;
            SharedPre.getInstance().setWptime(wptime);

        }



    }


    /**
     * Raises the stored finish counter by one (3 becomes 4), records who and sets boolean4, so all
     * three are stored before UnusualActivity starts. findView calls this with 2 when the banner
     * is tapped.
     */
    public void launch(int who) {
        SharedPre.getInstance().setBoolean4(true);
        int finishCount = SharedPre.getInstance().getFinish() + 1;
        SharedPre.getInstance().setFinish(finishCount);
        SharedPre.getInstance().Setwho(who);
        Intent intent = new Intent(context, UnusualActivity.class);

        context.startActivity(intent);
    }

    /**
     * Paints the page-0 items and switches from the in-memory arrays, not from SharedPre, and
     * needs the fields set by findView. Full strength uses alpha 255 for the text colour and the
     * image, and off items drop to 100. The switch listeners are registered only after every
     * setChecked call here, so the initial sync cannot reach them and flip a stored value.
     */
    public void initState() {


        if (model[0].contains("true")) {
            text1.setTextColor(Color.argb(255, 255, 255, 255));
            imgview1.setAlpha(255);
        } else {
            text1.setTextColor(Color.argb(100, 255, 255, 255));
            imgview1.setAlpha(100);
        }
        if (model[1].contains("true")) {
            text2.setTextColor(Color.argb(255, 255, 255, 255));
            imgview2.setAlpha(255);
        } else {
            text2.setTextColor(Color.argb(100, 255, 255, 255));
            imgview2.setAlpha(100);
        }
        if (model[2].contains("true")) {
            text3.setTextColor(Color.argb(255, 255, 255, 255));
            imgview3.setAlpha(255);
        } else {
            text3.setTextColor(Color.argb(100, 255, 255, 255));
            imgview3.setAlpha(100);
        }
        if (model[3].contains("true")) {
            text4.setTextColor(Color.argb(255, 255, 255, 255));
            imgview4.setAlpha(255);
        } else {
            text4.setTextColor(Color.argb(100, 255, 255, 255));
            imgview4.setAlpha(100);
        }

        if (switchState[0].contains("true")) {
            switch1.setChecked(true);
        } else {
            switch1.setChecked(false);
        }
        if (switchState[1].contains("true")) {
            switch2.setChecked(true);
        } else {
            switch2.setChecked(false);
        }
        if (switchState[2].contains("true")) {
            switch3.setChecked(true);
        } else {
            switch3.setChecked(false);
        }
        // With the master switch off, init_main_off dims all four items whatever model says,
        // overriding the painting above, and makes line1 to line4 unclickable.
        if (switchState[3].contains("true")) {
            switch4.setChecked(true);
            texttime.setText("时长");


        } else {
            switch4.setChecked(false);
            init_main_off();
            texttime.setText("开关");
        }

        // Each listener flips its stored entry instead of copying isChecked, so the stored and
        // shown states agree only while each checked change reaches the listener exactly once. The
        // whole array is saved after every flip.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (switchState[0].contains("true")) {
                    switchState[0] = "false";
                    SharedPre.getInstance().setSwitchsum(switchState);
                } else {
                    switchState[0] = "true";
                    SharedPre.getInstance().setSwitchsum(switchState);


                }

            }
        });
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switchState[1].contains("true")) {
                    switchState[1] = "false";
                    SharedPre.getInstance().setSwitchsum(switchState);
                } else {
                    switchState[1] = "true";
                    SharedPre.getInstance().setSwitchsum(switchState);

                }

            }
        });
        switch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switchState[2].contains("true")) {
                    switchState[2] = "false";
                    SharedPre.getInstance().setSwitchsum(switchState);
                } else {
                    switchState[2] = "true";
                    SharedPre.getInstance().setSwitchsum(switchState);

                }

            }
        });
        // Turning the master switch off pauses LocalService, relabels the time item and dims the
        // four items. Turning it on starts LocalService with "oncreate" and calls init_main_on,
        // which repaints from model so each item returns to its own saved state. model itself is
        // not changed either way.
        switch4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switchState[3].contains("true")) {
                    switchState[3] = "false";
                    Log.e("jian", "okkk:" + switchState[3]);
                    SharedPre.getInstance().setSwitchsum(switchState);
                    Intent intent = new Intent(context, LocalService.class);
                    intent.putExtra("service", "pause");
                    context.startService(intent);
                    texttime.setText("开关");
                    init_main_off();
                    Toast.makeText(context, "总开关已关闭！", Toast.LENGTH_SHORT).show();
                } else {
                    switchState[3] = "true";
                    Log.e("jian", "okkk:" + switchState[3]);
                    SharedPre.getInstance().setSwitchsum(switchState);
                    texttime.setText("时长");
                    Intent intent = new Intent(context, LocalService.class);
                    intent.putExtra("service", "oncreate");
                    context.startService(intent);
                    init_main_on();
                }

            }
        });


    }


    /**
     * Only line1 to line4 are made unclickable, so the detail links line1_music to line4_time
     * still open their screens. setClickable(false) must come after findView's setOnClickListener
     * calls, because setting a click listener makes a view clickable again. Nothing is saved here.
     */
    public void init_main_off() {
        line1.setClickable(false);
        line2.setClickable(false);
        line3.setClickable(false);
        line4.setClickable(false);
        text1.setTextColor(Color.argb(100, 255, 255, 255));
        imgview1.setAlpha(100);
        text2.setTextColor(Color.argb(100, 255, 255, 255));
        imgview2.setAlpha(100);
        text3.setTextColor(Color.argb(100, 255, 255, 255));
        imgview3.setAlpha(100);
        text4.setTextColor(Color.argb(100, 255, 255, 255));
        imgview4.setAlpha(100);


    }

    /**
     * Restores clickability before initState repaints and registers the switch listeners again.
     * Because switchState[3] is "true" when the master switch calls this, initState does not call
     * init_main_off again.
     */
    public void init_main_on() {
        line1.setClickable(true);
        line2.setClickable(true);
        line3.setClickable(true);
        line4.setClickable(true);
        initState();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: positions 0, 1 and 2 give view types 0, 1 and 1, so only the first page is a
        // ViewHolder1.
        return position == 0 ? ITEM_TYPE.ITEM_TYPE_AUTO.ordinal() : ITEM_TYPE.ITEM_TYPE_WAWA.ordinal();
    }

    @Override
    public int getItemCount() {
        // With a data list of size 1 only the main page shows; each extra entry adds one more
        // settings page.
        return data.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        Point windowDimensions = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(windowDimensions);
        // onCreateViewHolder uses itemHeight, so this must run first; RecyclerView calls it when
        // the adapter is set, before any holder is created. Example: a 1080x1920 display with
        // heightOffset of -60 gives items 1080 wide and 1860 tall.
        itemHeight = windowDimensions.y + heightOffset;
        itemWidth = windowDimensions.x;

    }

    /**
     * Every ViewHolder1 construction repeats its side effects: it reassigns the adapter's view
     * fields, starts services again and may open dialogs or the guide. Both page types use the
     * full width and itemHeight, which is still 0 if onAttachedToRecyclerView has not yet run.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType ==ITEM_TYPE.ITEM_TYPE_AUTO.ordinal()) {
            View v = inflater.inflate(R.layout.item_main, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            v.setLayoutParams(params);

            holder = new ViewHolder1(v);
        } else {
            View v = inflater.inflate(R.layout.activity_scrolling, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            v.setLayoutParams(params);

            holder = new ViewHolder2(v);
        }
        return holder;
    }

    /**
     * Holders set themselves up in their constructors, so binding does not refresh a reused
     * holder. The only work here is a log line when position 1 binds while componentName is an
     * active admin.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder1) {
        } else if (holder instanceof ViewHolder2) {
            if (position == 1) {
                if (policyManager.isAdminActive(componentName)){

                    Log.e("jian", "LOCK1");
                }
            }
        }

    }
    /**
     * Opens the system screen for activating componentName as a device admin, showing the
     * explanation text. The user's answer returns to MainActivity's onActivityResult with request
     * code 9999.
     */
    public void activeManage() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "激活后才能使用锁屏功能哦亲^^");
        context.startActivityForResult(intent, 9999);
    }

    /**
     * Builds page 0, and the constructor order matters. findView assigns the shared fields that
     * helpUse, initState and the click handling use. helpUse only registers a layout listener, so
     * its measuring runs after this constructor returns.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TimeDialog TiDialog;
        private Effectstype effect;
        private VibrationDialog ViDialog;
        NiftyDialogBuilder dialogBuilder;

        private HorizontalScrollViewEx2 mListContainer;


        /**
         * Created on the thread running onCreateViewHolder, so its messages are handled on that
         * thread. After the 600 ms delays sent from onClick, codes 1 and 7 dim items 1 and 4 and
         * codes 2 and 8 brighten them, clearing any animation still held on the views. Other codes
         * are ignored.
         */
        @SuppressLint("HandlerLeak")
        private Handler viewHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 1:
                        text1.setTextColor(Color.argb(100, 255, 255, 255));
                        imgview1.setAlpha(100);
                        imgview1.clearAnimation();
                        imgview1.invalidate();
                        text1.clearAnimation();
                        text1.invalidate();
                        break;

                    case 2:
                        text1.setTextColor(Color.argb(255, 255, 255, 255));
                        imgview1.setAlpha(255);
                        imgview1.clearAnimation();
                        imgview1.invalidate();
                        text1.clearAnimation();
                        text1.invalidate();
                        break;

                    case 7:
                        text4.setTextColor(Color.argb(100, 255, 255, 255));
                        imgview4.setAlpha(100);
                        imgview4.clearAnimation();
                        imgview4.invalidate();
                        text4.clearAnimation();
                        text4.invalidate();
                        break;

                    case 8:
                        text4.setTextColor(Color.argb(255, 255, 255, 255));
                        imgview4.setAlpha(255);
                        imgview4.clearAnimation();
                        imgview4.invalidate();
                        text4.clearAnimation();
                        text4.invalidate();
                        break;
                }
            }

        };

        /**
         * Starts at 0 and may be replaced in initListView by the "state" extra of MainActivity's
         * launching intent; the menu list forwards it to the activities it opens.
         */
        int state = 0;

        public ViewHolder1(View itemView) {
            super(itemView);

            findView(itemView);
            if (SharedPre.getInstance().getHelpCount() == 0) {
                helpUse();
            }

            initListView(itemView);
            initState();
            initService();
            toggleNotificationListenerService();
        }

        /**
         * Besides looking up views, this decides the banner. With the snaker flag set, the banner
         * is shown, and a tap hides it, clears the flag and calls launch(2). Without the flag, a
         * non-VIP user sees it with replacement text and no click handler, and a VIP user gets
         * whatever visibility the layout gives.
         */
        private void findView(View view) {
            lineButtom = (LinearLayout) view.findViewById(R.id.lineButtom);



            snakebar = (TextView) view.findViewById(R.id.snakebar);
            if (SharedPre.getInstance().isSnaker()) {
                // The dialog needs all three stored conditions at once: installed, a count above
                // 2, and not VIP; for example, a count of 2 skips it.
                if (SharedPre.getInstance().isInstall() && SharedPre.getInstance().GetCount() > 2 && !SharedPre.getInstance().isVIP()) {
                    LDialog();
                }
                snakebar.setVisibility(View.VISIBLE);
                snakebar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snakebar.setVisibility(View.GONE);
                        SharedPre.getInstance().setSnaker(false);
                        launch(2);
                    }
                });

            } else {
                if (!SharedPre.getInstance().isVIP()) {
                    snakebar.setVisibility(View.VISIBLE);
                    snakebar.setText("安装开发者全新作品：小智同学,可享8折优惠开通VIP! 原价5.9,折后4.8元)");
                }

            }
            line1 = (LinearLayout) view.findViewById(R.id.line1);
            line2 = (LinearLayout) view.findViewById(R.id.line2);
            line3 = (LinearLayout) view.findViewById(R.id.line3);
            line4 = (LinearLayout) view.findViewById(R.id.line4);

            line1_music = (LinearLayout) view.findViewById(R.id.line1_music);
            line2_flash = (LinearLayout) view.findViewById(R.id.line2_flash);
            line3_vibration = (LinearLayout) view.findViewById(R.id.line3_vibration);
            line4_time = (LinearLayout) view.findViewById(R.id.line4_time);

            imgview1 = (ImageView) view.findViewById(R.id.img1);
            imgview2 = (ImageView) view.findViewById(R.id.img2);
            imgview3 = (ImageView) view.findViewById(R.id.img3);
            imgview4 = (ImageView) view.findViewById(R.id.img4);
            text1 = (TextView) view.findViewById(R.id.textview1);
            text2 = (TextView) view.findViewById(R.id.textview2);
            text3 = (TextView) view.findViewById(R.id.textview3);
            text4 = (TextView) view.findViewById(R.id.textview4);

            textmusic = (TextView) view.findViewById(R.id.music);
            textflash = (TextView) view.findViewById(R.id.flash);
            textvibration = (TextView) view.findViewById(R.id.vibration);
            texttime = (TextView) view.findViewById(R.id.time);


            switch1 = (SwitchButton) view.findViewById(R.id.switch1);
            switch2 = (SwitchButton) view.findViewById(R.id.switch2);
            switch3 = (SwitchButton) view.findViewById(R.id.switch3);
            switch4 = (SwitchButton) view.findViewById(R.id.switch4);
            // Registering the holder as listener also makes these views clickable; initState may
            // then turn line1 to line4 off again through init_main_off.
            line1.setOnClickListener(this);
            line2.setOnClickListener(this);
            line3.setOnClickListener(this);
            line4.setOnClickListener(this);

            line1_music.setOnClickListener(this);
            line2_flash.setOnClickListener(this);
            line3_vibration.setOnClickListener(this);
            line4_time.setOnClickListener(this);






        }


        @Override
        public void onClick(View view) {

            // Ids without a case here fall through with no effect.
            switch (view.getId()) {

                // line1 toggles model[0]. The state is saved at once, while the brightness change
                // waits for the handler after the shake. LocalService is paused or restarted only
                // when the stored mode contains "振动". If model[0] holds neither "true" nor
                // "false", a tap does nothing.
                case R.id.line1:
                    if (model[0].contains("true")) {

                        MobclickAgent.onEvent(context, "zhenDong");
                        model[0] = "false";
                        SharedPre.getInstance().SetSaveModel(model);
                        // setFillAfter keeps the shake's last frame on the views until the
                        // handler's clearAnimation runs 600 ms later.
                        Animation shake1 = AnimationUtils.loadAnimation(context,
                                R.anim.shake_animate);

                        shake1.setFillAfter(true);
                        imgview1.startAnimation(shake1);
                        text1.startAnimation(shake1);

                        // The "false" value is already saved when this is queued. A quick second
                        // tap therefore reads "false" and queues message 2 too, and the later
                        // message decides the final brightness.
                        Message msg = this.viewHandler.obtainMessage(1);
                        this.viewHandler.sendMessageDelayed(msg, 600);

                        if (SharedPre.getInstance().GetMode() != null && SharedPre.getInstance().GetMode().contains("振动")) {
                            Intent intent = new Intent(context, LocalService.class);
                            intent.putExtra("service", "pause");
                            context.startService(intent);
                        }

                    } else if (model[0].contains("false")) {

                        model[0] = "true";
                        SharedPre.getInstance().SetSaveModel(model);
                        Animation shake1 = AnimationUtils.loadAnimation(context,
                                R.anim.shake_animate);
                        shake1.setFillAfter(true);
                        imgview1.startAnimation(shake1);
                        text1.startAnimation(shake1);

                        Message msg = this.viewHandler.obtainMessage(2);
                        this.viewHandler.sendMessageDelayed(msg, 600);
                        if (SharedPre.getInstance().GetMode() != null && SharedPre.getInstance().GetMode().contains("振动")) {
                            Intent intent = new Intent(context, LocalService.class);
                            intent.putExtra("service", "oncreate");
                            context.startService(intent);
                        }


                    }
                    break;
                // overridePendingTransition must come right after startActivity to apply the slide
                // to this launch.
                case R.id.line1_music:
                    MobclickAgent.onEvent(context, "music");
                    context.startActivity(new Intent(context, MusicActivity.class));

                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    break;

                // Unlike line1, the colour changes at once instead of through the handler, and any
                // value not containing "true" becomes "true". LocalService is paused or restarted
                // only when the stored mode contains "响铃".
                case R.id.line2:
                    if (model[1].contains("true")) {
                        model[1] = "false";
                        SharedPre.getInstance().SetSaveModel(model);

                        // Grows the icon and label from zero to full size around their centres
                        // over 800 ms. Without setFillAfter, the views return to normal when it
                        // ends.
                        ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                0.5f);
                        sa.setDuration(800);
                        imgview2.startAnimation(sa);
                        text2.startAnimation(sa);
                        text2.setTextColor(Color.argb(100, 255, 255, 255));
                        imgview2.setAlpha(100);
                        if (SharedPre.getInstance().GetMode() != null && SharedPre.getInstance().GetMode().contains("响铃")) {
                            Intent intent = new Intent(context, LocalService.class);
                            intent.putExtra("service", "pause");
                            context.startService(intent);
                        }
                    } else {
                        model[1] = "true";
                        SharedPre.getInstance().SetSaveModel(model);

                        ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                0.5f);
                        sa.setDuration(800);

                        imgview2.startAnimation(sa);
                        text2.startAnimation(sa);
                        text2.setTextColor(Color.argb(255, 255, 255, 255));
                        imgview2.setAlpha(255);
                        if (SharedPre.getInstance().GetMode() != null && SharedPre.getInstance().GetMode().contains("响铃")) {
                            Intent intent = new Intent(context, LocalService.class);
                            intent.putExtra("service", "oncreate");
                            context.startService(intent);
                        }
                    }
                    break;


                case R.id.line2_flash:

                    MobclickAgent.onEvent(context, "flash");
                    context.startActivity(new Intent(context, FlashActivity.class));

                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    break;
                // Same pattern as line2 with a fade, 1 to 0 when turning off and 0 to 1 when
                // turning on, each lasting 800 ms, while the view's own alpha settles at 100 or
                // 255. The service is touched only when the mode contains "静音".
                case R.id.line3:
                    if (model[2].contains("true")) {
                        model[2] = "false";
                        SharedPre.getInstance().SetSaveModel(model);

                        AlphaAnimation aa = new AlphaAnimation(1, 0);
                        aa.setDuration(800);
                        imgview3.startAnimation(aa);
                        text3.startAnimation(aa);
                        text3.setTextColor(Color.argb(100, 255, 255, 255));
                        imgview3.setAlpha(100);
                        if (SharedPre.getInstance().GetMode() != null && SharedPre.getInstance().GetMode().contains("静音")) {
                            Intent intent = new Intent(context, LocalService.class);
                            intent.putExtra("service", "pause");
                            context.startService(intent);
                        }
                    } else {

                        model[2] = "true";
                        SharedPre.getInstance().SetSaveModel(model);

                        AlphaAnimation aa = new AlphaAnimation(0, 1);
                        aa.setDuration(800);
                        imgview3.startAnimation(aa);
                        text3.startAnimation(aa);
                        text3.setTextColor(Color.argb(255, 255, 255, 255));
                        imgview3.setAlpha(255);
                        if (SharedPre.getInstance().GetMode() != null && SharedPre.getInstance().GetMode().contains("静音")) {
                            Intent intent = new Intent(context, LocalService.class);
                            intent.putExtra("service", "oncreate");
                            context.startService(intent);
                        }
                    }
                    break;



                case R.id.line3_vibration:

                    startVibrateDialog();


                    break;


                // Item 4 never calls LocalService; turning it off resends the broadcast instead.
                // Both directions spin the icon and label a full turn over 800 ms and repaint
                // through the handler, with codes 7 and 8, 600 ms later.
                case R.id.line4:
                    if (model[3].contains("true")) {

                        model[3] = "false";
                        SharedPre.getInstance().SetSaveModel(model);
                        // This is the field set in initShare, the broadcast to
                        // "com.obberia.huanxing.PhoneReceiver", not an Intent for LocalService.
                        // The locals named intent elsewhere shadow it only inside their own
                        // blocks. The broadcast is sent again only when this item is turned off.
                        context.sendBroadcast(intent);
                        RotateAnimation ra = new RotateAnimation(0, 360,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                0.5f);
                        ra.setDuration(800);
                        imgview4.startAnimation(ra);
                        text4.startAnimation(ra);

                        Message msg = this.viewHandler.obtainMessage(7);
                        this.viewHandler.sendMessageDelayed(msg, 600);


                    } else {
                        model[3] = "true";
                        SharedPre.getInstance().SetSaveModel(model);
                        RotateAnimation ra = new RotateAnimation(0, 360,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                0.5f);
                        ra.setDuration(800);
                        imgview4.startAnimation(ra);
                        text4.startAnimation(ra);

                        Message msg = this.viewHandler.obtainMessage(8);
                        this.viewHandler.sendMessageDelayed(msg, 600);

                    }
                    break;
                case R.id.line4_time:
                    startTimeDialog2();
                    break;
            }
        }



        /**
         * Measuring must wait until line1_music has been laid out, because sizes and screen
         * positions read earlier are 0. The listener removes itself first so it runs once, then
         * starts HandActivity through sendMeasure and stores help count 1, so later holders skip
         * the guide. A holder built while the count is still 0 registers its own listener.
         */
        public void helpUse() {
            final ViewTreeObserver vto = line1_music.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    line1_music.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    sendMeasure();
                    SharedPre.getInstance().setHelpCount(1);
                    if (Build.VERSION.SDK_INT < 23) {
                    }

                }
            });
        }

        /**
         * Disables the LocalService component and enables it again at once, so it ends enabled.
         * DONT_KILL_APP keeps the app process alive through both changes. This runs for every
         * ViewHolder1 created.
         */
        private void toggleNotificationListenerService() {
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(context, LocalService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(context, LocalService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

        /**
         * The screen positions and sizes of line3, textmusic and lineButtom go to HandActivity as
         * x, y, w and h with suffixes 1 to 3. ScreenWidth and ScreenHeight carry the item size,
         * which includes heightOffset, not the raw display height.
         */
        public void sendMeasure() {
            int h1 = line3.getHeight();
            int w1 = line3.getWidth();
            int h2 = textmusic.getHeight();
            int w2 = textmusic.getWidth();
            int h3 = lineButtom.getHeight();
            int w3 = lineButtom.getWidth();
            int[] location1 = new int[2];
            int[] location2 = new int[2];
            int[] location3 = new int[2];
            // getLocationOnScreen writes x into [0] and y into [1], measured from the screen's
            // top-left corner. For example, a view 40 px from the left edge and 300 px down yields
            // x1 = 40 and y1 = 300.
            line3.getLocationOnScreen(location1);
            textmusic.getLocationOnScreen(location2);
            lineButtom.getLocationOnScreen(location3);
            int x1 = location1[0];
            int y1 = location1[1];
            int x2 = location2[0];
            int y2 = location2[1];
            int x3 = location3[0];
            int y3 = location3[1];

            Intent intenthand = new Intent(context, HandActivity.class);
            intenthand.putExtra("x1", x1);
            intenthand.putExtra("y1", y1);
            intenthand.putExtra("w1", w1);
            intenthand.putExtra("h1", h1);
            intenthand.putExtra("x2", x2);
            intenthand.putExtra("y2", y2);
            intenthand.putExtra("w2", w2);
            intenthand.putExtra("h2", h2);
            intenthand.putExtra("x3", x3);
            intenthand.putExtra("y3", y3);
            intenthand.putExtra("w3", w3);
            intenthand.putExtra("h3", h3);
            intenthand.putExtra("ScreenWidth", itemWidth);
            intenthand.putExtra("ScreenHeight", itemHeight);

            context.startActivity(intenthand);
        }

        public void View(View v) {
            v.getId();
        }

        /**
         * Both buttons only dismiss the dialog, and this method saves nothing itself. The dialog
         * is kept in ViDialog so the button callbacks can reach it.
         */
        public void startVibrateDialog() {

            ViDialog = new VibrationDialog(context);
            ViDialog.setTitle("震动样式");
            ViDialog.setYesOnclickListener("确定", new VibrationDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    ViDialog.dismiss();
                }
            });
            ViDialog.setNoOnclickListener("取消", new VibrationDialog.onNoOnclickListener() {
                @Override
                public void onNoClick() {
                    ViDialog.dismiss();
                }
            });
            ViDialog.show();
        }

        /**
         * Builds the duration dialog with NiftyDialogBuilder and the Newspager effect over 500 ms,
         * and a touch outside does not close it. It is held in dialogBuilder so both button
         * handlers can dismiss it. Neither button saves anything here.
         */
        public void startTimeDialog2() {


            dialogBuilder = NiftyDialogBuilder.getInstance(context);
            effect = Effectstype.Newspager;
            dialogBuilder.withTitle("提醒时长").withTitleColor("#FFFFFF").withDividerColor("#11000000").withMessageColor("#eebbbbbb")
                    .withDialogColor("#ffffffff").isCancelableOnTouchOutside(false).withDuration(500).withEffect(effect)
                    .withButton1Text("取消").withButton2Text("确认")
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    }).show();
        }


        public void setOverlayColor(@ColorInt int color) {

        }

        /**
         * Adds one page from content_layout to the horizontal container, stretched to the screen
         * width, and fills its list before adding it.
         */
        private void initListView(View view) {


            LayoutInflater inflater = context.getLayoutInflater();

            mListContainer = (HorizontalScrollViewEx2) view.findViewById(R.id.container);
            // The page width comes from MyUtils' metrics, not from itemWidth.
            int screenWidth = MyUtils.getScreenMetrics(context).widthPixels;
            int screenHeight = MyUtils.getScreenMetrics(context).heightPixels;

            // Passing the container as parent with attachToRoot false gives the inflated view
            // layout params, which the next line edits before addView attaches it.
            ViewGroup layout1 = (ViewGroup) inflater.inflate(R.layout.content_layout, mListContainer, false);
            layout1.getLayoutParams().width = screenWidth;
            createList(layout1);
            mListContainer.addView(layout1);


            // state is 0 for a new holder, so this block always runs. Bundle.getInt returns 0 for
            // a missing key, so no extra gives state 0, an extra of 5 gives 5, and an extra of -1
            // leaves state at 0.
            if (state != -1) {
                Intent intent = context.getIntent();
                Bundle bundle = intent.getExtras();
                if (bundle.getInt("state") != -1) {
                    state = bundle.getInt("state");
                }

            }

        }

        /**
         * Fills the list with four fixed labels, whose order must match the positions handled in
         * onItemClick. The layout animation plays anim_item on each row from top to bottom, each
         * row starting half an animation length after the one before.
         */
        private void createList(ViewGroup layout) {
            MyListView listView = (MyListView) layout.findViewById(R.id.list);
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.anim_item);
            LayoutAnimationController controller = new LayoutAnimationController(animation);
            controller.setDelay(0.5f);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            listView.setLayoutAnimation(controller);
            List<String> datas = new ArrayList<String>();
            String[] strings = new String[]{"闪光通知", "语音通知", "唤醒手电筒", "设置与教程"};
            for (int i = 0; i < 4; i++) {
                datas.add(strings[i]);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    R.layout.content_list_item, R.id.name, datas);
            listView.setAdapter(adapter);

            // Returning true for ACTION_MOVE consumes drag events before the list sees them, so
            // the list does not scroll by dragging. Other events return false and reach the list,
            // so taps still produce item clicks.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.list_item);
                    boolean result = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            result = true;
                            break;
                        default:
                            break;
                    }
                    return result;
                }
            });

            // Positions 0, 1 and 3 open their screens for a result with REQUEST_CODE and pass
            // state. Position 2 starts UserActivity without a result, state or slide. Only
            // positions 0 and 1 log an analytics event.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent;
                    switch (position) {
                        case 0:
                            intent = new Intent();
                            intent.setClass(context, FlashnoticeActivity.class);
                            intent.putExtra("state", state);
                            context.startActivityForResult(intent, REQUEST_CODE);
                            MobclickAgent.onEvent(context, "FlashnoticeActivity");
                            context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                            break;
                        case 1:
                            Intent broadIntent = new Intent();
                            broadIntent.setClass(context, BroadActivity.class);
                            broadIntent.putExtra("state", state);
                            context.startActivityForResult(broadIntent, REQUEST_CODE);
                            MobclickAgent.onEvent(context, "BroadActivity");
                            context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                            break;
                        case 2:
                            context.startActivity(new Intent(context, UserActivity.class));


                            break;
                        case 3:
                            Intent settingIntent = new Intent();
                            settingIntent.setClass(context, SettingActivity.class);
                            settingIntent.putExtra("state", state);
                            context.startActivityForResult(settingIntent, REQUEST_CODE);
                            context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                            break;
                    }
                }
            });

        }


        /**
         * Only below API 23 does this start FlashService, passing timeOnMills as "start",
         * timeOffMills as "stop", times as "num" and "isStart" as true. initService calls it with
         * 800, 150 and 3; on API 23 and later nothing happens.
         */
        private void startService(int timeOnMills, int timeOffMills, int times) {
            if (Build.VERSION.SDK_INT < 23) {
                Intent intent = new Intent(context, FlashService.class);
                intent.putExtra("start", timeOnMills);
                intent.putExtra("stop", timeOffMills);
                intent.putExtra("num", times);
                intent.putExtra("isStart", true);
                context.startService(intent);
            }
        }

        /**
         * RemoteService is started for every new holder. Only when the stored count equals 2 does
         * it also set flashmain to 1, start LocalService with "oncreate" and start FlashService; a
         * count of 1 or 3 skips all of that. Without a network the toast appears, but the steps
         * after it still run.
         */
        private void initService() {

            context.startService(new Intent(context, RemoteService.class));

            Window window = context.getWindow();
            window.getClass();

            if (SharedPre.getInstance().GetCount() == 2) {

                if (!isNetConneted()) {

                    Toast.makeText(context, "请检查网络是否正常,唤醒服务首次打开需要验证", Toast.LENGTH_LONG).show();
                }

                SharedPre.getInstance().setFlashmain(1);
                Intent intent = new Intent(context, LocalService.class);
                intent.putExtra("service", "oncreate");
                context.startService(intent);
                startService(800, 150, 3);
            }
        }

        /**
         * getActiveNetworkInfo returns null when there is no default network, which yields false,
         * as does a network reported unavailable.
         */
        private boolean isNetConneted() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            } else {
                return false;
            }
        }


        private void startAlarm() {
            Time t = new Time();

            t.setToNow();
            int hour = t.hour;
            int minute = t.minute;

            int[] wptime = SharedPre.getInstance().getWptime();

            if (SharedPre.getInstance().getWptime()[0] < SharedPre.getInstance().getWptime()[2]) {
                if (hour > SharedPre.getInstance().getWptime()[0]
                        && hour < SharedPre.getInstance().getWptime()[2]) {
                    wptime[4] = 0;
                    SharedPre.getInstance().setWptime(wptime);
                    Intent intent = new Intent(context, LocalService.class);
                    intent.putExtra("service", "startAlarm");
                    context.startService(intent);
                } else if (hour == SharedPre.getInstance().getWptime()[0]) {
                    if (minute < SharedPre.getInstance().getWptime()[1]) {
                        wptime[4] = 1;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    } else {
                        wptime[4] = 0;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    }
                } else if (hour == SharedPre.getInstance().getWptime()[2]) {
                    if (minute < SharedPre.getInstance().getWptime()[3]) {
                        wptime[4] = 0;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    } else {
                        wptime[4] = 1;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    }
                } else {
                    wptime[4] = 1;
                    SharedPre.getInstance().setWptime(wptime);
                    Intent intent = new Intent(context, LocalService.class);
                    intent.putExtra("service", "startAlarm");
                    context.startService(intent);
                }
            } else if (SharedPre.getInstance().getWptime()[0] > SharedPre.getInstance().getWptime()[2]) {
                if (hour > SharedPre.getInstance().getWptime()[2]
                        && hour < SharedPre.getInstance().getWptime()[0]) {
                    wptime[4] = 1;
                    SharedPre.getInstance().setWptime(wptime);
                    Intent intent = new Intent(context, LocalService.class);
                    intent.putExtra("service", "startAlarm");
                    context.startService(intent);
                } else if (hour == SharedPre.getInstance().getWptime()[0]) {
                    if (minute < SharedPre.getInstance().getWptime()[1]) {
                        wptime[4] = 1;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    } else {
                        wptime[4] = 0;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    }
                } else if (hour == SharedPre.getInstance().getWptime()[2]) {
                    if (minute < SharedPre.getInstance().getWptime()[3]) {
                        wptime[4] = 0;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    } else {
                        wptime[4] = 1;
                        SharedPre.getInstance().setWptime(wptime);
                        Intent intent = new Intent(context, LocalService.class);
                        intent.putExtra("service", "startAlarm");
                        context.startService(intent);
                    }
                } else {
                    wptime[4] = 0;
                    SharedPre.getInstance().setWptime(wptime);
                    Intent intent = new Intent(context, LocalService.class);
                    intent.putExtra("service", "startAlarm");
                    context.startService(intent);
                }
            }
        }


    }


    /**
     * Builds the settings page and fills the adapter's s1 to s5, r1 to r5, dashang and lihe
     * fields; like ViewHolder1, it does all its work in the constructor.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView VIPcon;

        TextView img3;


        public ViewHolder2(View itemView) {
            super(itemView);
            init(itemView);
        }

        public void init(View itemView) {

            s1 = (SwitchButton) itemView.findViewById(R.id.switch_setting1);
            s2 = (SwitchButton) itemView.findViewById(R.id.switch_setting2);
            s3 = (SwitchButton) itemView.findViewById(R.id.switch_setting3);
            s4 = (SwitchButton) itemView.findViewById(R.id.switch_setting4);
            s5 = (SwitchButton) itemView.findViewById(R.id.switch_setting5);
            img3 = (TextView) itemView.findViewById(R.id.img3);
            VIPcon = (TextView) itemView.findViewById(R.id.VIPcon);
            // VIPcon is made visible only for non-VIP users; for VIP users it keeps its layout
            // visibility.
            if (!SharedPre.getInstance().isVIP()) {
                VIPcon.setVisibility(View.VISIBLE);
            }
            img3.setOnClickListener(this);
            r1 = (RelativeLayout) itemView.findViewById(R.id.night);
            r2 = (RelativeLayout) itemView.findViewById(R.id.LP);
            r3 = (RelativeLayout) itemView.findViewById(R.id.SP);
            r4 = (RelativeLayout) itemView.findViewById(R.id.ZD);
            r5 = (RelativeLayout) itemView.findViewById(R.id.LM);

            dashang = (TextView) itemView.findViewById(R.id.dashang);
            // Non-VIP users get an underlined link, and VIP users see the replacement text. A tap
            // opens the same screen in both cases.
            if (!SharedPre.getInstance().isVIP()) {
                dashang.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            } else dashang.setText("VIP用户");
            dashang.setOnClickListener(this);
            lihe = (ImageView) itemView.findViewById(R.id.lihe);
            lihe.setOnClickListener(this);
            // Initial checked states are set before any change listener is attached, so loading
            // them cannot trigger the VIP checks or flip a stored flag. s3 gets no stored state
            // here.
            if (SharedPre.getInstance().isTaiqi()) {
                s1.setChecked(true);
            } else {
                s1.setChecked(false);
            }
            if (SharedPre.getInstance().isGuang()) {
                s2.setChecked(true);
            } else {
                s2.setChecked(false);
            }
            if (SharedPre.getInstance().isVibrat()) {
                s4.setChecked(true);
            } else {
                s4.setChecked(false);
            }




            // A non-VIP change shows the VIP toast and forces the switch off. For a VIP user the
            // action comes from the stored isTaiqi flag, not isChecked: set means "screenClose"
            // and clear means "screenOpen". This listener does not change isTaiqi itself.
            s1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!SharedPre.getInstance().isVIP()) {
                        ToastUtils.showLToast(context, "此功能需要开通VIP");
                        s1.setChecked(false);
                    } else if (SharedPre.getInstance().isTaiqi()) {
                        Intent intent = new Intent(
                                AppContext.getInstance(), LocalService.class);
                        intent.putExtra("service", "screenClose");
                        AppContext.getInstance().startService(intent);

                    } else {
                        Intent intent = new Intent(
                                AppContext.getInstance(), LocalService.class);
                        intent.putExtra("service", "screenOpen");
                        AppContext.getInstance().startService(intent);

                    }

                }
            });
            // Only switch_setting2 has a case in onClick, where each click flips isGuang with no
            // VIP check.
            s2.setOnClickListener(this);
            s3.setOnClickListener(this);
            s5.setOnClickListener(this);
            // s5 is set after its click listener but before its change listener, so loading "isLM"
            // here does not write it back.
            s5.setChecked(SharedPre.getInstance().getBoolean("isLM", false));

            // A non-VIP change forces the switch off. For a VIP user each change flips isVibrat
            // rather than copying isChecked.
            s4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!SharedPre.getInstance().isVIP()) {
                        ToastUtils.showLToast(context, "此功能需要开通VIP");
                        s4.setChecked(false);
                    } else {
                        if (SharedPre.getInstance().isVibrat()) {
                            SharedPre.getInstance().setVibrat(false);
                        } else {
                            SharedPre.getInstance().setVibrat(true);
                        }
                    }
                }
            });
            // Writes isChecked straight to "isLM", so this flag follows the switch even if a
            // change repeats.
            s5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPre.getInstance().putBoolean("isLM", isChecked);
                }
            });

            r1.setOnClickListener(this);
            r2.setOnClickListener(this);
            r3.setOnClickListener(this);
            r4.setOnClickListener(this);
            r5.setOnClickListener(this);
        }

        /**
         * dashang and img3 open the same activity. lihe shows an interstitial ad for VIP users and
         * the DownLdialog header dialog for everyone else.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dashang:
                    context.startActivity(new Intent(context, BmobPay.class));
                    break;
                case R.id.img3:
                    context.startActivity(new Intent(context, BmobPay.class));
                    break;
                case R.id.lihe:

                    if (SharedPre.getInstance().isVIP()) {
                        showAD();
                    } else {
                        DownLdialog ldialog = new DownLdialog(context);
                        ldialog.showHeaddialog();
                    }
                    break;
                // Flips isGuang on every click; the switch's own checked state is not read.
                case R.id.switch_setting2:

                    if (SharedPre.getInstance().isGuang()) {
                        SharedPre.getInstance().setGuang(false);
                    } else {
                        SharedPre.getInstance().setGuang(true);
                    }

                    break;
            }
        }
    }

    /**
     * getIAD passes these as the app and position ids when it creates the InterstitialAD.
     */
    public static final String APPID = "YOUR_GDT_APP_ID";
    public static final String InterteristalPosID = "YOUR_GDT_POS_ID";


    /**
     * Created on first use by getIAD and reused for later showAD calls.
     */
    InterstitialAD iad;

    private InterstitialAD getIAD() {
        if (iad == null) {
            iad = new InterstitialAD(context, APPID, InterteristalPosID);
        }
        return iad;
    }

    /**
     * Registers a fresh listener, then loads the ad. The ad is shown only from onADReceive, after
     * loading succeeds, while a failure only logs its code and message. iad can be used directly
     * on the load line because getIAD has just assigned it.
     */
    private void showAD() {

        AbstractInterstitialADListener adListener = new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i(
                        "AD_DEMO",
                        String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                                error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                Log.i("AD_DEMO", "onADReceive");
                iad.show();
            }

        };

        getIAD().setADListener(adListener);
        iad.loadAD();
    }
}
