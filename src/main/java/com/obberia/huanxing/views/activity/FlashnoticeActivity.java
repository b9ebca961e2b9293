/*
 * Lists the device's launcher apps in a grid, moves some chosen packages to the front, and shows
 * ads and page analytics around the grid. onCreate shows a loading dialog and starts a background
 * thread that runs queryAppInfo. That method fills mlistAppInfo, remaps the stored notice strings
 * to the new app order and posts message 3 to mHandler. On the main thread, the handler closes the
 * dialog and binds the list to the grid through Query. If this app is not an enabled notification
 * listener, it also opens the listener settings. When the listener is enabled and the user is not
 * VIP, onResume calls either showAD or refreshAd, whose native ad arrives in onADLoaded.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.adapter.FlashNoticeAdapter;
import com.obberia.huanxing.model.AppInfo;
import com.obberia.huanxing.model.SharedPre;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlashnoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        NativeExpressAD.NativeExpressADListener {

    public static final String APPID = "YOUR_GDT_APP_ID";
    //插屏 id
    public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";
    /**
     * Both flags are private and are only set here, to true. getMyADSize therefore always asks for
     * full width and automatic height, and the 340 and 360 set in refreshAd go unused.
     */
    private boolean isAdFullWidth = true;
    private boolean isAdAutoHeight = true;
    private NativeExpressAD nativeExpressAD;
    /**
     * The ad view now in container. It is kept so that it can be destroyed before a replacement is
     * added and again in onDestroy.
     */
    private NativeExpressADView nativeExpressADView;
    private ViewGroup container;
    private int adHeight;
    private int adWidth;
    /**
     * Written by queryAppInfo on the background thread and read by the adapter that Query builds.
     * It must be non-null before the thread starts. Otherwise the scan skips everything, including
     * the message that closes the loading dialog.
     */
    private List<AppInfo> mlistAppInfo = null;
    InterstitialAD iad;
    Intent intent;
    private final int REQUEST_CODE = 2;
    LayoutInflater infater = null;
    private GridView gridView = null;
    Dialog dialog;
    String[] notice3;
    /**
     * The declared type is the inner Thread class below, which shadows java.lang.Thread inside
     * this activity.
     */
    Thread thread;
    ProgressBar progressBar1;
    public static final int RESULT_CODE = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. Messages posted by the background scan are therefore handled where views
     * may be touched.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                queryAppInfo();
            }
            // Message 3 marks the end of the scan. The isDestroyed check leaves the dialog and
            // grid alone if the activity was torn down while the scan ran.
            if(msg.what==3 && !isDestroyed()){
                dialog.dismiss();
                Query();
                if(!isEnabled()){
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                        Toast.makeText(FlashnoticeActivity.this,"开启唤醒手机通知权限",Toast.LENGTH_LONG).show();
                }
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because the window rejects feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_show);
        container = (ViewGroup) this.findViewById(R.id.container);
        gridView=(GridView) findViewById(R.id.gv);
        mlistAppInfo = new ArrayList<AppInfo>();
        // The dialog is shown before the scan starts. It is closed by the handler on message 3, by
        // the back key, or in onDestroy.
        dialog = new Dialog(this, R.style.dialog);
        View viewLoading = LayoutInflater.from(this).inflate(R.layout.load_view, null);
        dialog.setContentView(viewLoading);
        // Because it is not cancelable, the system does not close it on its own. The key listener
        // below still dismisses it on back and consumes that key.
        dialog.setCancelable(false);
        dialog.show();
        progressBar1 = (ProgressBar)viewLoading.findViewById(R.id.progressBar1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    result = true;
                }
                return result;
            }
        });
        // Runs queryAppInfo off the main thread. The grid stays empty until the scan posts message
        // 3.
        thread = new Thread();
        thread.start();
        if (isEnabled()) {
            //能获得通知权限，不需要操作
        }
    }

    public class Thread extends java.lang.Thread {

        @Override
        public void run() {
            //处理查询耗时业务
           queryAppInfo();
        }
    }

    @Override
    public void onNoAD(AdError adError) {


    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // Destroys the previous ad view before replacing it. It then makes the container visible
        // again, since onADClosed hides it, and removes any old child.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // refreshAd asks loadAD for one ad, and only the first view is used. render is called
        // after the view is attached to the container.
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


    @Override
    protected void onResume() {
        super.onResume();
        // This unbraced if guards only the VIP check. Ads load only when the listener is enabled
        // and the user is not VIP, while the analytics calls below always run. If getSuiji(6)
        // returns 1, the native ad is loaded; any other value calls showAD.
        if (isEnabled())
        if(!SharedPre.getInstance().isVIP()) {
            if (getSuiji(6)!=1) {
                showAD();
            }
            else {
                refreshAd();
            }

        }
        MobclickAgent.onPageStart("FlashnoticeActivity"); //统计页面
        MobclickAgent.onResume(this); //统计时长

    }

    private void refreshAd() {
        String adposid = "YOUR_NATIVE_POS_ID";
        try {
            adWidth  = 340;
            adHeight = 360;
            if (getSuiji(3)==1) {
                adposid = "YOUR_NATIVE_POS_ID";
            } else if(getSuiji(3)==2){
                adposid = "YOUR_NATIVE_POS_ID";
            }else {
                adposid = "YOUR_NATIVE_POS_ID";
            }
            // The activity is passed as the listener, so the loaded ad comes back through
            // onADLoaded and the failure through onNoAD.
            nativeExpressAD = new NativeExpressAD(this, getMyADSize(), "YOUR_NATIVE_APP_ID", adposid, this);
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true)
                    .build());
            nativeExpressAD.loadAD(1);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入合法的宽高数值", Toast.LENGTH_SHORT).show();
        }
    }

    private ADSize getMyADSize() {
        int w = isAdFullWidth ? ADSize.FULL_WIDTH : adWidth;
        int h =   isAdAutoHeight ? ADSize.AUTO_HEIGHT : adHeight;
        return new ADSize(w, h);
    }

    private InterstitialAD getIAD() {

        if (iad == null) {
            iad = new InterstitialAD(this, APPID, InterteristalPosID);
        }
        return iad;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FlashnoticeActivity");
        MobclickAgent.onPause(this);
    }





    /**
     * Builds a new adapter over mlistAppInfo on each call. It touches the GridView, so it is
     * reached through the handler on the main thread.
     */
    public void Query() {
                    FlashNoticeAdapter adapter = new FlashNoticeAdapter(this,mlistAppInfo);
                    gridView.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {




    }

    /**
     * @描述 加载手机里面的程序
     */
    @TargetApi(3)
    public void queryAppInfo() {
        // Collects every activity that answers MAIN with the LAUNCHER category and sorts the list
        // by each activity's visible label.
        PackageManager pm = this.getPackageManager(); // 获得PackageManager对象
        // 通过查询，获得所有ResolveInfo对象.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 通过getPackageManager()的queryIntentActivities方法遍历,得到所有能打开的app的packageName
        List<ResolveInfo> resolveInfos = pm
                .queryIntentActivities(mainIntent, 0);

        // 调用系统排序 ， 根据name排序
        Collections.sort(resolveInfos,
                new ResolveInfo.DisplayNameComparator(pm));
        // The list is cleared and rebuilt on every scan, so repeated scans do not stack entries.
        if (mlistAppInfo != null) {
            System.err.println(mlistAppInfo.size());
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
                appInfo.setApp_bg(0);//0默认为未选中状态
                String cutPkgName= appInfo.getPkgName();

                // Chosen entries go to the front. One package is always inserted at index 0. The
                // other chosen packages, and any app whose label contains either mail word, go to
                // index 0, or to index 1 when that package already sits at index 0. All other apps
                // are appended in sorted order. Example: sorted [X, A, Q, B], with A and B chosen
                // and Q the always-first package, builds [X], then [A, X], [Q, A, X], [Q, B, A,
                // X].
                if(appInfo.getPkgName().equals("com.android.mms")){
                    if(!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1,appInfo);
                    else  mlistAppInfo.add(0,appInfo);
                    continue;
                }
                if(appInfo.getPkgName().equals("com.android.contacts")){
                    if(!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1,appInfo);
                    else  mlistAppInfo.add(0,appInfo);

                    continue;
                }
                if (appInfo.getPkgName().equals("com.tencent.mobileqq")){
                    mlistAppInfo.add(0,appInfo);
                    continue;
                }
                if (appInfo.getPkgName().equals("com.tencent.mm")){
                    if(!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1,appInfo);
                    else   mlistAppInfo.add(0,appInfo);

                    continue;
                }

                if (appInfo.getPkgName().equals("com.qzone")){
                    if(!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1,appInfo);
                    else   mlistAppInfo.add(0,appInfo);

                    continue;
                }
                if (appInfo.getAppLabel().contains("邮箱")||appInfo.getAppLabel().contains("邮件")){
                    if(!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1,appInfo);
                    else   mlistAppInfo.add(0,appInfo);

                    continue;
                }
                if (appInfo.getPkgName().equals("com.sankuai.meituan.takeoutnew")||
                    appInfo.getPkgName().equals("me.ele")||
                            appInfo.getPkgName().equals("com.sdu.didi.gui")||
                            appInfo.getPkgName().equals("com.sdu.didi.gsui")
                        ){
                    if(!mlistAppInfo.isEmpty() && mlistAppInfo.get(0).getPkgName().equals("com.tencent.mobileqq"))
                        mlistAppInfo.add(1,appInfo);
                    else   mlistAppInfo.add(0,appInfo);
                    continue;
                }
                else
                mlistAppInfo.add(appInfo);

                }
            // Runs only when stored notices exist and appstate[0] is -1 or their count differs from
            // the app count (an app came or went unseen). Each slot of notice3
            // follows the new list order and takes the stored entry that contains that app's
            // package name; the last match wins. Stored {"n1 pkg.b"} with list [pkg.a, pkg.b,
            // pkg.c] gives ["!!", "n1 pkg.b", "!!"].
            if(SharedPre.getInstance().GetflashNotice().length>0){
                notice3 = new String[mlistAppInfo.size()];//存不滚动的推送名称
                 if(SharedPre.getInstance().getAppstate()[0]==-1 || SharedPre.getInstance().GetflashNotice().length!=notice3.length){//如果数据从-1刚变成1说明刚刚清空数据，所以要把原来的名称赋值到新的对应的不滚动的应用上
                       for(int i = 0; i<SharedPre.getInstance().GetflashNotice().length;i++){
                           for(int j =0;j<notice3.length;j++){
                               // An exception from one comparison is swallowed, and only that pair
                               // is skipped.
                               try {
                               if (SharedPre.getInstance().GetflashNotice()[i].contains(mlistAppInfo.get(j).getPkgName())){
                                        notice3[j]=SharedPre.getInstance().GetflashNotice()[i];
                                   }
                               }catch (Exception e){}
                           }

                       }
                       for(int j =0;j<notice3.length;j++){
                           if (notice3[j] == null) {
                               notice3[j] = "!!";
                           }
                       }
                         // After the remap, appstate[0] becomes 1 and the new array replaces the
                         // stored one. The next scan then remaps again only if the app count
                         // changes.
                         int appstate[]=SharedPre.getInstance().getAppstate();
                         appstate[0]=1;
                     System.out.println(appstate[0]+"   "+appstate[1]);

                      SharedPre.getInstance().setAppstate(appstate);
                      SharedPre.getInstance().SetflashNotice(notice3);
               }
            }
            // Sent after every scan, whether or not stored notices exist, so that the dialog
            // closes and the grid is filled on the main thread.
            Message msg = mHandler.obtainMessage();
            msg.what=3;
            mHandler.sendMessage(msg);

        }
    }

    /**
     * 是否有通知获取权限
     * @return
     */
    private boolean isEnabled() {
        // The setting holds flattened component names joined by colons. A match on the package
        // alone counts as enabled. An empty or missing value gives false, and entries that fail to
        // parse are skipped.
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
    public void imgOnClick(View v) {
        // img1 replaces this screen with MainActivity and slides out. img2 opens UserActivity on
        // top and leaves this screen on the back stack.
        switch (v.getId()) {
            case R.id.img1:
                //main
                startActivity(new Intent(this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.img2:
                //user
                startActivity(new Intent(this, UserActivity.class));
                break;
            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // thread is always non-null here because onCreate assigns it. A scan that ends later finds
        // the activity destroyed and leaves the dialog, already closed here, alone.
        thread.interrupt();
        dialog.dismiss();
        if (nativeExpressADView!= null) {
            nativeExpressADView.destroy();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//结束activitty
       // Handles only the first back event, not auto-repeats. It interrupts the scan thread and
       // finishes with the same slide as img1. Other keys return false without calling super.
       if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            thread.interrupt();
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;
        }
        return false;
    }

}
