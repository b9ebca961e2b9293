/*
 * Lists the device's launcher apps in a grid, with a fixed set of packages and any app whose label
 * contains the mail words moved to the front. onCreate shows a loading dialog and starts a worker
 * thread that runs queryAppInfo. That method fills mlistAppInfo and realigns the notice strings
 * kept in SharedPre to the new list order. It then posts message 3, and mHandler, on the main
 * thread, closes the dialog, binds the list through Query and opens the notification-listener
 * settings if this package is not enabled there. onResume chooses between showAD and a native
 * express ad whose callbacks place the ad in container.
 */
package com.obberia.huanxing.views.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.adapter.BroadNoticeAdapter;
import com.obberia.huanxing.model.AppInfo;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.utils.ToastUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BroadActivity extends BaseActivity implements AdapterView.OnItemClickListener, NativeExpressAD.NativeExpressADListener {

    /**
     * Holds at most one native ad view; onADClosed hides it and onADLoaded makes it visible again.
     */
    private ViewGroup container;
    /**
     * The ad view on screen; it is destroyed before a new one replaces it and in onDestroy.
     */
    private NativeExpressADView nativeExpressADView;
    private NativeExpressAD nativeExpressAD;
    private int adWidth;
    private int adHeight;
    /**
     * While both flags stay true, getMyADSize ignores adWidth and adHeight.
     */
    private boolean isAdFullWidth = true;
    private boolean isAdAutoHeight = true;
    /**
     * Filled on the worker thread and handed to the adapter only after message 3 arrives, so the
     * grid never binds a half-built list.
     */
    private List<AppInfo> mlistAppInfo = null;
    private GridView gridView = null;
    Intent intent;
    Dialog dialog;
    ProgressBar progressBar1;
    /**
     * The stored notice strings rearranged so that index j belongs to mlistAppInfo.get(j).
     */
    String[] notice3;


    /**
     * Created with the default constructor during activity construction, so it runs on the main
     * thread, and the worker's messages can touch views here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 runs the whole scan on the main thread, which is blocked while every label
            // and icon loads.
            if (msg.what == 1) {
                queryAppInfo();

            }
            // The guard keeps a message that arrives after the activity is gone from touching its
            // dialog and grid.
            if (msg.what == 3 && !isDestroyed()) {
                dialog.dismiss();

                Query();
                // The permission check runs only after the grid is bound, so the settings screen
                // opens over a filled list.
                if (!isEnabled()) {
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    Toast.makeText(BroadActivity.this, "开启唤醒手机通知权限", Toast.LENGTH_LONG).show();
                }

            }

        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broad);
        container = (ViewGroup) this.findViewById(R.id.container);
        gridView = (GridView) findViewById(R.id.gv);
        mlistAppInfo = new ArrayList<AppInfo>();


        dialog = new Dialog(BroadActivity.this, R.style.dialog);
        View view = LayoutInflater.from(BroadActivity.this).inflate(R.layout.load_view, null);
        dialog.setContentView(view);
        // Non-cancelable also turns off the built-in back handling; the key listener below
        // dismisses the dialog on back itself, while the scan keeps running.
        dialog.setCancelable(false);
//    加载动画
        dialog.show();

        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        // 监听返回键


        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    dialog.dismiss();
                    // Consuming the key keeps the back press from also reaching the activity.
                    return true;
                }
                return false;
            }
        });
        // Reading labels and icons for every launcher activity is kept off the UI thread. If this
        // throws, message 3 is still sent, so the dialog closes and the grid shows what was read.
        new Thread() {
            public void run() {
                try {
                    queryAppInfo();
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(3);
                }
            }

        }.start();


        if (!isEnabled()) {


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // An ad is considered only when the listener is enabled and the user is not VIP; a
        // getSuiji(6) result of 1 loads the native ad, and any other result uses showAD.
        if (isEnabled()) {
            if (!SharedPre.getInstance().isVIP()) {
                int ad = getSuiji(6);
                if (ad != 1) {
                    showAD();
                    // The VIP hint appears only when GetCount() is exactly 3.
                    if (SharedPre.getInstance().GetCount() == 3)
                        ToastUtils.showToast(BroadActivity.this, "获取VIP可屏蔽广告奥");
                } else {
                    refreshAd();
                }
            }
        }
        //统计时长
        MobclickAgent.onPageStart("BroadActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //结束统计
        MobclickAgent.onPageEnd("BroadActivity");
        MobclickAgent.onPause(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog goes with the activity; a scan that ends later leaves it alone.
        dialog.dismiss();
        if (nativeExpressADView != null)
            nativeExpressADView.destroy();

    }

    /**
     * Creates a new adapter on every call over the same list, so it must run on the main thread
     * after the scan has finished.
     */
    public void Query() {


        BroadNoticeAdapter adapter = new BroadNoticeAdapter(BroadActivity.this, mlistAppInfo);
        gridView.setAdapter(adapter);
    }

    /**
     * 判断是否打开了通知监听权限
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void queryAppInfo() {
        PackageManager pm = this.getPackageManager(); // 获得PackageManager对象
        // 通过查询，获得所有ResolveInfo对象.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveInfos = pm
                .queryIntentActivities(mainIntent, 0);
        // 调用系统排序 ， 根据name排序
        Collections.sort(resolveInfos,
                new ResolveInfo.DisplayNameComparator(pm));
        if (mlistAppInfo != null) {
            // Clearing first keeps a repeated scan from adding every app twice.
            mlistAppInfo.clear();


            for (ResolveInfo reInfo : resolveInfos) {
                String pkgName = reInfo.activityInfo.packageName; // 获得应用程序的包名

                String appLabel = reInfo.loadLabel(pm).toString(); // 获得应用程序的Label
                Drawable icon = reInfo.loadIcon(pm); // 获得应用程序图标

                // 创建一个AppInfo对象，并赋值
                AppInfo appInfo = new AppInfo();
                appInfo.setAppLabel(appLabel);
                appInfo.setPkgName(pkgName);
                appInfo.setAppIcon(icon);
                appInfo.setApp_bg(0);
                // Each front-group entry goes to index 0, or to index 1 when index 0 already holds
                // the package com.tencent.mobileqq, which itself always goes to 0. Because later
                // inserts push earlier ones down, the front group ends up in reverse label order.
                // For example, sorted [A, mms, B, mm] becomes [mm, mms, A, B].
                if (appInfo.getPkgName().equals("com.android.mms")) {
                    if (!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1, appInfo);
                    else
                        mlistAppInfo.add(0, appInfo);
                } else if (appInfo.getPkgName().equals("com.android.contacts")) {

                    if (!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1, appInfo);
                    else
                        mlistAppInfo.add(0, appInfo);

                } else if (appInfo.getPkgName().equals("com.tencent.mobileqq")) {
                    mlistAppInfo.add(0, appInfo);
                } else if (appInfo.getPkgName().equals("com.tencent.mm")) {

                    if (!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1, appInfo);
                    else
                        mlistAppInfo.add(0, appInfo);
                } else if (appInfo.getPkgName().equals("com.qzone")) {

                    if (!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1, appInfo);
                    else
                        mlistAppInfo.add(0, appInfo);
                } else if (appInfo.getAppLabel().contains("邮箱") || appInfo.getAppLabel().contains("邮件")) {
                    if (!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1, appInfo);
                    else
                        mlistAppInfo.add(0, appInfo);
                } else if (appInfo.getPkgName().equals("com.sankuai.meituan.takeoutnew") || appInfo.getPkgName().equals("me.ele")
                        || appInfo.getPkgName().equals("com.sdu.didi.gui") || appInfo.getPkgName().equals("com.sdu.didi.gsui")) {
                    if (!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1, appInfo);
                    else
                        mlistAppInfo.add(0, appInfo);
                } else {
                    // Every other app keeps its sorted label order behind the front group.
                    mlistAppInfo.add(appInfo);
                }

            }
            // 第一次登陆的时候将默认的通知形式设置


//           ********************根据通知字符串设置App的开启状态*****************
            // The stored array also follows the list again when its length differs from the app
            // count, e.g. after an app came or went while the package broadcast was not received.
            if (SharedPre.getInstance().GetbroadNotice().length > 0 && (SharedPre.getInstance().getAppstate()[1] == -1
                    || SharedPre.getInstance().GetbroadNotice().length != mlistAppInfo.size())) {
                // 排在了最前面的app用通知形式排序指定好了，,这样通知的排列形式根据设置的形式来
                notice3 = new String[mlistAppInfo.size()];
                // Each stored string goes to every index whose package name is a substring of it,
                // and a later match overwrites an earlier one. For example, stored ["com.a|1",
                // "com.b|0"] against list [com.b, com.c, com.a] gives ["com.b|0", null,
                // "com.a|1"].
                for (int i = 0; i < SharedPre.getInstance().GetbroadNotice().length; i++) {
                    for (int j = 0; j < mlistAppInfo.size(); j++) {
                        if (SharedPre.getInstance().GetbroadNotice()[i].contains(mlistAppInfo.get(j).getPkgName())) {
                            notice3[j] = SharedPre.getInstance().GetbroadNotice()[i];
                            System.err.println("执行 ！！！！");
                        }
                    }

                }

                // Apps with no stored string get "!!", so the saved array has no null entries and
                // its length equals the list size.
                for (int i = 0; i < notice3.length; i++) {
                    if (notice3[i] == null) {
                        notice3[i] = "!!";
                    }
                }
                int[] appstate = SharedPre.getInstance().getAppstate();
                // Setting appstate[1] to 1 stops the realignment on later scans until the lengths
                // differ again.
                appstate[1] = 1;
                SharedPre.getInstance().setAppstate(appstate);
                SharedPre.getInstance().SetbroadNotice(notice3);

            }


            // Posted last, so the handler sees the finished list.
            Message msg = mHandler.obtainMessage();
            msg.what = 3;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * img1 closes the page with the slide-out animation, and img2 opens UserActivity.
     */
    public void imgOnClick(View v) {
        switch (v.getId()) {
            case R.id.img1:
                this.finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out); //退出动画效果
                break;
            case R.id.img2:
                this.startActivity(new Intent(this, UserActivity.class));
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the activity; key repeats and any other key return
        // false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            this.finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out); //退出动画效果

            return true;
        }
        return false;
    }

    @Override
    public void onNoAD(AdError adError) {

    }

    private void refreshAd() {
        try {

            // These sizes take effect only if isAdFullWidth or isAdAutoHeight is set to false.
            adWidth = 340;
            adHeight = 360;
            String posId;
            if (getSuiji(2) == 1) {
                posId = "YOUR_GDT_POS_ID";
            } else if (getSuiji(2) == 2) {
                posId = "YOUR_GDT_POS_ID";
            } else {
                posId = "YOUR_GDT_POS_ID";

            }
            nativeExpressAD = new NativeExpressAD(this, getMyADSize(), "YOUR_GDT_APP_ID", posId, this);
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    //设置播放策略
                    .setAutoPlayPolicy(0)
                    //设置播放静音，true为静音播放，false为响音播放
                    .setAutoPlayMuted(true)
                    .build());
            // Requests one ad; the result comes back through this activity's listener callbacks.
            nativeExpressAD.loadAD(1);
        } catch (NumberFormatException ex) {
            Toast.makeText(this, "请输入合法的宽高数值", Toast.LENGTH_SHORT).show();
        }
    }

    private ADSize getMyADSize() {
        int w;
        if (isAdFullWidth) {
            w = ADSize.FULL_WIDTH;
        } else {
            w = adWidth;
        }
        int h;
        if (isAdAutoHeight) {
            h = ADSize.AUTO_HEIGHT;
        } else {
            h = adHeight;
        }
        // With the default flags this gives ADSize(FULL_WIDTH, AUTO_HEIGHT).
        return new ADSize(w, h);
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Only the first view of the list is shown; render is called after the view is attached to
        // container.
        nativeExpressADView = list.get(0);
        container.addView(nativeExpressADView);
        nativeExpressADView.render();
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // Hiding the container frees the space in the layout until another ad loads.
        container.setVisibility(View.GONE);

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

}
