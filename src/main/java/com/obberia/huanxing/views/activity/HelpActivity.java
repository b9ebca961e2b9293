/*
 * Shows a setup checklist that guides the user through notification-listener access, app
 * permissions, battery usage and autostart. It picks manufacturer-specific settings screens by
 * comparing Build.MANUFACTURER against fixed brand strings. Progress is kept in the SharedPre
 * singleton: onCreate stores a brand key through phonemodel and shows or hides step rows. Each
 * step's navigation method sets that step's flag and bumps a finish counter before it opens its
 * screen. onResume runs on every return from those screens and reads the flags again to relabel
 * the step buttons.
 */
package com.obberia.huanxing.views.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HelpActivity extends BaseActivity {
    /**
     * Step rows looked up in onCreate; phonemodel hides some of them or makes some visible,
     * depending on the manufacturer.
     */
    LinearLayout linear1,linear2,linear3,linear4,linear5;
     /**
      * Separator rows that are hidden or shown together with the step rows they sit beside.
      */
     LinearLayout xian1,xian2,xian3;
    /**
     * btn1 to btn4 show the status of steps one to four; btn5 shows a percentage, set only on the
     * branch that makes linear3 and linear5 visible.
     */
    Button btn1,btn2,btn3,btn4,btn5,btn6;
    public static Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        linear1=(LinearLayout) findViewById(R.id.fangwen);
        linear2=(LinearLayout) findViewById(R.id.start);
        linear3=(LinearLayout) findViewById(R.id.linear3);
        linear4=(LinearLayout) findViewById(R.id.task);
        linear5=(LinearLayout) findViewById(R.id.linear5);
        xian1=(LinearLayout) findViewById(R.id.xian1);
        xian2=(LinearLayout) findViewById(R.id.xian2);
        xian3=(LinearLayout) findViewById(R.id.xian3);
       btn1=(Button) findViewById(R.id.btn1);
       btn2=(Button) findViewById(R.id.btn2);
       btn3=(Button) findViewById(R.id.btn3);
       btn4=(Button) findViewById(R.id.btn4);
       btn5=(Button) findViewById(R.id.btn5);
        btn6=(Button) findViewById(R.id.btn6);
        // The views must already be looked up here, because phonemodel changes their visibility
        // and would fail on unset fields.
        phonemodel();

    }
    protected void onPause() {
        super.onPause();
        // Page tracking is paired with the onPageStart call in onResume under the same page name.
        MobclickAgent.onPageEnd("HelpActivity");
        MobclickAgent.onPause(this);
    }
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HelpActivity");
        MobclickAgent.onResume(this);
        Log.e("jian","ao"+SharedPre.getInstance().getFinish());

        // Status is worked out again on every resume because the user comes back here from the
        // settings screens opened below. Notification access is the only step checked against the
        // system, and its result is stored as flag 1 so the progress label can read it.
        if(isEnabled())
        {
            btn1.setText("已完成");
            SharedPre.getInstance().setBoolean1(true);

        }
        else{
            btn1.setText("手动设置");
            SharedPre.getInstance().setBoolean1(false);
        }
        // Steps 2 to 4 have no system check: their flags are set when the user taps the step, so
        // the label reads completed once the screen has been opened. A false flag leaves the label
        // as the layout defines it.
        if(SharedPre.getInstance().getBoolean2()){
            btn2.setText("已完成");
        }
        if(SharedPre.getInstance().getBoolean3()){
            btn3.setText("已完成");
        }
        if(SharedPre.getInstance().getBoolean4()){
            btn4.setText("已完成");
        }
        // phonemodel, called from onCreate, stores a brand key on every branch. The checks below
        // run from fewest to most flags and each one overwrites the last. For example, flags 1 and
        // 2 true with flag 3 false ends at 50%. If flag 1 is false, no check matches and btn5
        // keeps its layout text.
        if(SharedPre.getInstance().getPhonemodel().equals("OPPO")){
            if(SharedPre.getInstance().getBoolean1())
                btn5.setText("完成25%");
            if(SharedPre.getInstance().getBoolean1()&&SharedPre.getInstance().getBoolean2())
                btn5.setText("完成50%");
            if(SharedPre.getInstance().getBoolean1()&&SharedPre.getInstance().getBoolean2()&&SharedPre.getInstance().getBoolean3())
                btn5.setText("完成75%");
            if(SharedPre.getInstance().getBoolean1()&&SharedPre.getInstance().getBoolean2()&&SharedPre.getInstance().getBoolean3()&&SharedPre.getInstance().getBoolean4())
                btn5.setText("完成100%");
        }

    }

    /**
     * The brand comparison is exact and case-sensitive, so a manufacturer string with different
     * casing falls through to the other key.
     */
    public void phonemodel(){
        String Brand=Build.MANUFACTURER;
        if("HUAWEI".equals(Brand)){
            SharedPre.getInstance().setPhonemodel("HUAWEI");
            // This brand's branch hides the start and task rows together with their separators,
            // leaving only the remaining steps visible.
            linear2.setVisibility(View.GONE);
            linear4.setVisibility(View.GONE);
            xian1.setVisibility(View.GONE);
            xian2.setVisibility(View.GONE);
        }
        else if("vivo".equals(Brand)){
            SharedPre.getInstance().setPhonemodel("vivo");
        }
        else if("OPPO".equals(Brand)){
            SharedPre.getInstance().setPhonemodel("OPPO");
            // Only this branch reveals the power-usage and autostart rows. These match the
            // percentage label that onResume fills in for the same key.
            linear3.setVisibility(View.VISIBLE);
            xian3.setVisibility(View.VISIBLE);
            linear5.setVisibility(View.VISIBLE);
        }
        else  if("Coolpad".equals(Brand)){
            SharedPre.getInstance().setPhonemodel("Coolpad");
        }
        else if("Meizu".equals(Brand)){
            SharedPre.getInstance().setPhonemodel("Meizu");
        }
        else if("Xiaomi".equals(Brand)){
            SharedPre.getInstance().setPhonemodel("Xiaomi");
            SharedPre.getInstance().setPhonemodel("HUAWEI");

        }
        else if("samsung".equals(Brand)){
            SharedPre.getInstance().setPhonemodel("samsung");
        }
        else {
            SharedPre.getInstance().setPhonemodel("other");
        }
    }


    /**
     * Opens the autostart or security screen that fits the manufacturer. Brands with no known
     * screen get a toast asking for manual setup.
     */
    public void start() {
        //判断当前APP自启动情况（关联相应的设置界面）

        String Brand=Build.MANUFACTURER;
        if("HUAWEI".equals(Brand)){
            goHuaWeiMainager();
        } else if("vivo".equals(Brand)){
            goVivoMainager();
        } else if("OPPO".equals(Brand)){
            goOppoMainager();
        } else if("Coolpad".equals(Brand)){
            Toast.makeText(this, "该机型暂不支持，需要手动开启自启选项", Toast.LENGTH_SHORT).show();
        } else if("Meizu".equals(Brand)){
            Toast.makeText(this, "该机型暂不支持，需要手动开启自启选项", Toast.LENGTH_SHORT).show();
        } else if("Xiaomi".equals(Brand)){
            goXiaoMiMainager();
        } else if("samsung".equals(Brand)){
            Toast.makeText(this, "该机型暂不支持，需要手动开启自启选项", Toast.LENGTH_SHORT).show();
        }else if("letv".equals(Brand)){
            startPermissionAutoBootActivity(this);
        }else if("LENOVO".equals(Brand)){
            try {
                // getLaunchIntentForPackage returns null when the package is absent or has no
                // launcher entry, so the null branch falls back to the manual-setup toasts.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.lenovo.safecenter");
                if (intent != null) {
                    startActivity(intent);
                }else{
                    goIntentSetting();
                    Toast.makeText(this, "该机型暂不支持，需要手动开启自启选项", Toast.LENGTH_SHORT).show();
                }
            }catch (ActivityNotFoundException e){
                goIntentSetting();
            }

        }else {
            goIntentSetting();
        }
    }

    /**
     * Click dispatcher keyed on view id. Rows and buttons share targets: the start row and btn2
     * both open app details, and the task row, btn4 and baiduUrl all call launch(2). btn5 has no
     * case, so tapping it does nothing.
     */
    public void View(View v){
        switch (v.getId()){
            case R.id.start:
                gotoAppInformation();
                break;
            case R.id.task:
                launch(2);
                break;
            case R.id.fangwen:
                // The notification-listener settings screen opens only when access is missing.
                // onResume checks access again when the user returns.
                if(isEnabled()) {
                    Toast.makeText(this, "通知权限已开启", Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent=new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);
                    Toast.makeText(this, "开启唤醒手机通知权限", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.btn1:

                if(isEnabled()) {
                    Toast.makeText(this, "通知权限已开启", Toast.LENGTH_LONG).show();

                }
                else {
                    Intent intent=new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);

                    Toast.makeText(this, "开启唤醒手机通知权限", Toast.LENGTH_LONG).show();



                }
                break;
            case R.id.btn2:
                gotoAppInformation();
                break;
            case R.id.btn3:
                goToopposhendian();
                break;
            case R.id.btn4:
                launch(2);
                break;
            case R.id.btn6:
                goOppoMainager();
                break;
            case R.id.linear3:
                goToopposhendian();
                break;
            case R.id.linear5:
                goOppoMainager();
                break;
            case R.id.baiduUrl:
                launch(2);
                break;
            case R.id.img2:
                // Opens UserActivity with the integer extra who set to 2.
                Intent intent=new Intent(HelpActivity.this,UserActivity.class);
                intent.putExtra("who",2);
                startActivity(intent);
                break;
            case  R.id.img1:
                finish();
                // The slide animation is set straight after finish so that it replaces the default
                // exit transition.
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
                break;

        }
    }
    /**
     * Step 3's flag and the counter are updated before the screen is tried. The battery-usage
     * screen opens only if resolveActivity finds a handler, so a device without one shows just the
     * toast but still counts the step as done.
     */
    public void goToopposhendian(){
        SharedPre.getInstance().setBoolean3(true);
        SharedPre.getInstance().setFinish(SharedPre.getInstance().getFinish()+1);
        Toast.makeText(this, "找到唤醒手机，并关闭耗电保护", Toast.LENGTH_LONG).show();
        Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY );
        PackageManager packageManager = getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(powerUsageIntent , 0 );
        if(resolveInfo != null) {
            startActivity(powerUsageIntent);


        }
    }
    /**
     * Sets step 2's flag and the counter, then opens this app's details page in system settings so
     * the user can grant permissions.
     */
    private void gotoAppInformation() {
        SharedPre.getInstance().setBoolean2(true);
        SharedPre.getInstance().setFinish(SharedPre.getInstance().getFinish()+1);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later use the application-details action with a package: URI. Earlier levels
        // use the settings app's InstalledAppDetails activity with the package name as an extra.
        // The two conditions cover every level between them.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
        Toast.makeText(this, "允许所有权限才能正常使用", Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断是否开启了通知监听权限
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        // The secure setting holds the enabled listener components as flattened names joined by
        // colons, for example pkg/.Svc:other/.Svc. Each entry is matched on its package only, so
        // any listener service of this app counts.
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // unflattenFromString returns null for an entry it cannot parse, and such entries
                // are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        SharedPre.getInstance().setFinish(SharedPre.getInstance().getFinish()+1);

                        return true;
                    }
                }
            }
        }
        // A missing or empty setting means no listener is enabled, so the result is false.
        return false;
    }
    /**
     * Fires the autoboot permission action only when the vendor security package is installed.
     * getApplicationInfo throws NameNotFoundException when the package is absent, which leaves
     * hasIt false and starts nothing.
     */
    public  void startPermissionAutoBootActivity(Context context) {
        boolean hasIt = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.letv.android.letvsafe",
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                hasIt = true;
            } else {
                hasIt = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            hasIt = false;
        }
        if(hasIt){
            final String ACTION_PERMISSION_AUTOBOOT = "com.letv.android.permissionautoboot";
            Intent intent = new Intent(ACTION_PERMISSION_AUTOBOOT);
            context.startActivity(intent);
        }
    }
    /**
     * Sets step 4's flag, bumps the counter and stores who in SharedPre before starting
     * UnusualActivity. Every caller in this class passes 2.
     */
    public void launch(int who){
        SharedPre.getInstance().setBoolean4(true);
        SharedPre.getInstance().setFinish(SharedPre.getInstance().getFinish()+1);
        SharedPre.getInstance().Setwho(who);
        Intent intent=new Intent(HelpActivity.this,UnusualActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到华为的权限管理界面
     */
    private void goHuaWeiMainager() {
        // The explicit component decides which activity opens, whatever the action string says.
        // Any exception, such as a missing or unexported component, shows a failure toast and then
        // the manual-setup toast.
        try {
            Intent intent = new Intent("demo.vincent.com.tiaozhuan");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "跳转失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            goIntentSetting();
        }
    }

    /**
     * 跳转到魅族界面
     */
    private void goMeizuMainager() {
        // Sends the vendor app-security action with a packageName extra. If no activity handles
        // it, the manual-setup toast is shown instead.
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "xiang.settingpression");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            goIntentSetting();
        }
    }

    /**
     * 跳转到miui的权限管理页面
     */
    private void goXiaoMiMainager() {
        try{
            // A null intent means the security center is not installed or has no launcher, so only
            // a toast is shown.
            Intent intent=getPackageManager().getLaunchIntentForPackage("com.miui.securitycenter");
            if(intent!=null){
                startActivity(intent);
            }else{

                Toast.makeText(getApplicationContext(),"哟，赶紧下载安装这个APP吧",Toast.LENGTH_LONG).show();
            }
        }catch (ActivityNotFoundException e){
            goIntentSetting();
        }
    }

    private void goSangXinMainager() {
        goIntentSetting();
    }

    /**
     * 提示该机型需要手动开启自启选项
     */
    private void goIntentSetting() {
        // Fallback used wherever a settings screen cannot be opened.
        Toast.makeText(this, "该机型暂不支持，需要手动开启自启选项", Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds the same app-details intent as gotoAppInformation, but neither sets step flags nor
     * starts it.
     */
    private Intent getAppDetailSettingIntent(Context context) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return intent;
    }



    /**
     * OPPO手机：点击权限隐私--自启动管理--找到唤醒手机并开启
     */
    private void goOppoMainager() {
        // Tries two security-center packages one after the other.
        // doStartApplicationWithPackageName returns quietly when its package is missing, and the
        // second launch runs only when its launch intent is non-null. Either screen, both or
        // neither may open.
        Toast.makeText(this,"点击权限隐私--自启动管理--找到唤醒手机并开启", Toast.LENGTH_LONG).show();
        doStartApplicationWithPackageName("com.coloros.safecenter");
        try {

            Intent intent = getPackageManager().getLaunchIntentForPackage("com.color.safecenter");
            if (intent != null) {
               startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {

            goIntentSetting();
        }
    }

    /**
     * 酷派手机
     */
    private void goCoolpadMainager() {
        // Delegates to doStartApplicationWithPackageName, which does nothing if the package lookup
        // fails.
        doStartApplicationWithPackageName("com.yulong.android.security:remote");
    }

    /**
     * vivo手机
     */
    private void goVivoMainager() {
        // First starts the launcher activity of one package if it exists, then the security app's
        // launch intent. If that second app is missing, a not-supported toast is shown.
        doStartApplicationWithPackageName("com.bairenkeji.icaller");


        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
            if(intent != null) {
                startActivity(intent);
            }else{

                Toast.makeText(getApplicationContext(),"该机型暂未适配",Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {

            goIntentSetting();
        }
    }


    /**
     * 启动指定包名应用的LAUNCHER Activity
     * @param packagename 包名
     */
    private void doStartApplicationWithPackageName(String packagename) {

        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        // An absent package throws NameNotFoundException. That leaves packageinfo null, so the
        // method ends with no toast.
        try {
            packageinfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Limiting the MAIN/LAUNCHER query to this package means only its launcher activities are
        // returned.
        resolveIntent.setPackage(packageinfo.packageName);
        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = getPackageManager()
                .queryIntentActivities(resolveIntent, 0);
        Log.i("MainActivity", "resolveinfoList" + resolveinfoList.size());
        for(int i=0;i<resolveinfoList.size();i++){
            Log.i("MainActivity",resolveinfoList.get(i).activityInfo.packageName+resolveinfoList.get(i).activityInfo.name);
        }
        // Takes the first activity the query returns. An empty list means the package has no
        // launcher entry, and nothing is started.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            // An explicit component makes startActivity open exactly that activity. Any failure
            // falls back to the manual-setup toast.
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (Exception e) {
                goIntentSetting();
                e.printStackTrace();
            }

        }

    }

}
