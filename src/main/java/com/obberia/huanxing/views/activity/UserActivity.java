/*
 * Shows a help screen and, for non-VIP users, a native express ad from the com.qq.e ad SDK.
 * onCreate binds the views, and when the launching intent carries "who" equal to 2 it picks a
 * title and background-running instructions by Build.MANUFACTURER. onResume may call refreshAd,
 * which builds a NativeExpressAD with this activity as listener. The SDK then calls onADLoaded,
 * which puts the first ad view into container and renders it. nativeExpressADView holds the
 * current ad between loads and is destroyed on each reload and in onDestroy.
 */
package com.obberia.huanxing.views.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class UserActivity extends BaseActivity implements NativeExpressAD.NativeExpressADListener {
    TextView text, text1, text2, text3, text4, text5;
    ImageView lihe;



    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // container must be assigned here, before any ad callback, because onADLoaded and
        // onADClosed use it without a null check.
        container = (ViewGroup) this.findViewById(R.id.container);
        lihe = (ImageView) this.findViewById(R.id.lihe);
        text = (TextView) this.findViewById(R.id.text);
        text1 = (TextView) this.findViewById(R.id.text1);
        text2 = (TextView) this.findViewById(R.id.text2);
        text3 = (TextView) this.findViewById(R.id.text3);
        text4 = (TextView) this.findViewById(R.id.text4);
        text5 = (TextView) this.findViewById(R.id.text5);
        // A missing "who" extra gives the default -1, so only an explicit 2 switches to the
        // per-manufacturer text; any other value keeps the layout's own texts and visibility.
        if (getIntent().getIntExtra("who",-1) == 2) {
            String manufacturer = Build.MANUFACTURER;

            // Matches are exact and case-sensitive against Build.MANUFACTURER, so "Huawei" would
            // not match and would fall to the last branch; putting the literal first keeps equals
            // from throwing on a null manufacturer.
            if ("HUAWEI".equals(manufacturer)) {
                text.setText("华为手机");
                text1.setText("如何保持应用一直在后台运行？\n" +
                        "\n" +
                        "EMUI\u00a03.0（及以上）请按直接将应用锁住！\n" +
                        "\n");
            } else if ("vivo".equals(manufacturer)) {
                text.setText("ViVO手机");
                text1.setText("如何保持应用一直在后台运行？\n\n"
                        + "1.vivo设置方式：" + "\n\n"
                        + "①将该唤醒手机在多任务界面锁住。" + "\n\n"
                        + "②设置电量节省白名单" + "\n\n"
                        + "③允许应用后台自启");
            } else if ("OPPO".equals(manufacturer)) {
                text.setText("OPPO手机");
                text1.setText("如何保持应用一直在后台运行？" + "\n\n"
                        + "1." + "ColorOS\u00a02.1请按照以下方法设置：" + "\n\n"
                        + "①将该应用在多任务界面下拉锁住。" + "\n\n"
                        + "②进入安全中心--电量节省，点击--耗电详情--耗电异常优化将该应用的耗电异常优化开关关掉。"
                        + "\n\n"
                        + "③进入安全中心--电量节省，点击右上角设置按钮进入耗电设置，点击进入纯净后台白名单设置，点击该应用开关，允许其在后台运行按照以上步骤操作完成后，该应用就可以在后台运行了。"
                        + "\n\n"
                        + "2." + "ColorOS\u00a03.0请按照以下方法设置：" + "\n\n"
                        + "①将该应用在多任务界面下拉锁住。" + "\n\n"
                        + "②进入设置--电池在耗电详情列表里找到该应用，关掉“后台冻结”“检测到异常时自动优化”开关。");
            } else if ("Coolpad".equals(manufacturer)) {
                text.setText("酷派手机");
                text1.setText("如何保持应用一直在后台运行？" + "\n\n"
                        + "1." + "酷派设置方式：" + "\n\n"
                        + "①将该唤醒手机在多任务界面锁住。" + "\n\n"
                        + "②设置电量节省白名单" + "\n\n"
                        + "③允许应用后台自启");
            } else if ("Meizu".equals(manufacturer)) {
                text.setText("魅族手机");
                text1.setText("如何保持应用一直在后台运行？" + "\n\n"
                        + "1." + "魅族设置方式：" + "\n\n"
                        + "①将该唤醒手机在多任务界面锁住。" + "\n\n"
                        + "②设置电量节省白名单" + "\n\n"
                        + "③允许应用后台自启");
            } else if ("Xiaomi".equals(manufacturer)) {
                text.setText("小米手机");
                text1.setText("如何保持应用一直在后台运行？\n"
                        + "\n"
                        + "1.第一种方式：\n"
                        + "\n"
                        + "①进入安全中心--电量--应用智能省电--找到唤醒手机，设置为无限制。\n\n"
                        + "②进入安全中心--授权管理--自启动管理--找到唤醒手机设置--允许系统唤醒、允许被其他应用唤醒"
                        + "\n\n"
                        + "按照以上步骤操作完成后，该应用就可以在后台运行了。\n\n"
                        + "2第二种方式：\n\n" + "①进入设置--电量与性能--省电优化--应用智能省电--找到唤醒手机，设置为无限制。\n\n"
                        + "②进入安全中心--授权管理--自启动管理--找到唤醒手机设置--允许系统唤醒、允许被其他应用唤醒");
            } else if ("samsung".equals(manufacturer)) {
                text.setText("三星手机");
                text1.setText("如何保持应用一直在后台运行？" + "\n\n"
                        + "1." + "三星设置方式：" + "\n\n"
                        + "①将该唤醒手机在多任务界面锁住。" + "\n\n"
                        + "②设置电量节省白名单" + "\n\n"
                        + "③允许应用后台自启");

            } else {
                text.setText("其他机型");
                text1.setText("如何保持应用一直在后台运行？" + "\n\n"
                        + "1." + "设置方式：" + "\n\n"
                        + "①将该唤醒手机在多任务界面锁住。" + "\n\n"
                        + "②设置电量节省白名单" + "\n\n"
                        + "③允许应用后台自启");
            }

            // The four extra text views are hidden only in the who == 2 case, leaving title and
            // instructions as the only visible texts.
            text2.setVisibility(View.GONE);
            text3.setVisibility(View.GONE);
            text4.setVisibility(View.GONE);
            text5.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // VIP users never request an ad; others request one only when getSuiji(3) returns 1, and
        // the check runs on every resume, so coming back to this screen can start another load.
        if (!SharedPre.getInstance().isVIP()) {
            if (getSuiji(3) == 1) {
                refreshAd();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("jian", "onDestroy");
        // nativeExpressADView is set only after an ad has loaded, so the null check covers screens
        // that never showed one.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }

    /**
     * One click handler for several views; an id other than img1 or lihe does nothing.
     */
    public void imgOnClick(View view) {
        switch (view.getId()) {
            case R.id.img1:
                finish();
                // The slide animation is set right after finish so that it applies to this
                // activity's closing transition.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.lihe:
                showAD();
                break;
        }
    }

    @Override
    public void onNoAD(AdError adError) {
    }

    /**
     * 初始化广告：设置宽高，选择广告位并加载原生广告
     */
    private ViewGroup container;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;
    private int adWidth;
    private int adHeight;
    private void refreshAd() {
        try {
            // A NumberFormatException from these parses skips the ad request entirely and shows a
            // toast instead.
            adWidth = Integer.parseInt("340");
            adHeight = Integer.parseInt("360");

            String posId = "YOUR_POS_ID";
            // Each comparison makes its own getSuiji(2) call, so the second test uses a result
            // that may differ from the first; if neither call matches, the initial posId stays.
            if (getSuiji(2) == 1){
                posId = "YOUR_POS_ID";
            }else if (getSuiji(2) == 2){
                posId = "YOUR_POS_ID";
            }
            // getMyADSize reads adWidth and adHeight, so they must be assigned above before this
            // constructor runs.
            nativeExpressAD = new NativeExpressAD(this, getMyADSize(), "YOUR_APP_ID", posId, this);
            // The video option passes policy value 0 and starts playback muted.
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true).build());
            // Requests one ad; the result comes back through onADLoaded or onNoAD.
            nativeExpressAD.loadAD(1);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入合法的宽高数值", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 广告容器宽度是否填充屏幕宽度
     */
    private boolean isAdFullWidth = false;
    /**
     * 广告容器高度是否自适应
     */
    private boolean isAdAutoHeight = true;

    /**
     * With the defaults (isAdFullWidth false, isAdAutoHeight true) the result is ADSize(340,
     * ADSize.AUTO_HEIGHT), a fixed 340 width with height left to the SDK; adHeight of 360 is used
     * only when isAdAutoHeight is false.
     */
    private ADSize getMyADSize() {
        int width = isAdFullWidth ? ADSize.FULL_WIDTH : adWidth;
        int height = isAdAutoHeight ? ADSize.AUTO_HEIGHT : adHeight;
        return new ADSize(width, height);
    }

    /**
     * 原生广告加载完成后填充到容器并渲染
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // The previous ad view is destroyed before it is replaced, so an earlier load's view is
        // released rather than left attached.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        // The container is shown again here because onADClosed hides it.
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Only the first element is used, matching the single ad requested by loadAD(1).
        nativeExpressADView = adList.get(0);
        container.addView(nativeExpressADView);
        nativeExpressADView.render(); // 调用render方法后sdk才会开始展示广告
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
        // The container is only hidden; the ad view stays in it until the next onADLoaded clears
        // it or onDestroy destroys it.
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
