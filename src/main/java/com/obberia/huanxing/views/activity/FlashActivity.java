/*
 * Settings screen that holds two flash pages side by side. The default-flash fragment and the
 * custom-flash fragment are placed in two containers of one layout. Page-view analytics are
 * started in onResume and ended in onPause under the same page name.
 */
package com.obberia.huanxing.views.activity;

import android.os.Bundle;
import android.view.View;

import com.obberia.huanxing.R;
import com.obberia.huanxing.views.fragment.DefaultFlash;
import com.obberia.huanxing.views.fragment.DefineFlash;
import com.umeng.analytics.MobclickAgent;

/**
 * 闪光设置：左右滑动的两页，默认闪光（DefaultFlash）和自定义闪光（DefineFlash）。
 * 两个碎片在onPause里各自停止FlashService，所以离开页面闪光就会停止。
 */
public class FlashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        // Both fragments are added in one transaction, so they are committed together.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flash_default, new DefaultFlash())
                .add(R.id.flash_define, new DefineFlash())
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must be the same string as the one passed to onPageEnd in onPause, so the
        // two calls are paired.
        MobclickAgent.onPageStart("FlashActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FlashActivity");
        MobclickAgent.onPause(this);
    }

    public void imgOnClick(View v) {
        switch (v.getId()) {
            case R.id.img1:
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out); //退出动画效果
                break;
        }
    }
}
