/*
 * Help page for wake-up problems. It shows one of two fixed texts, chosen by the who value stored
 * in SharedPre by whichever page opened it. Page-view analytics are paired across onResume and
 * onPause.
 */
package com.obberia.huanxing.views.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.umeng.analytics.MobclickAgent;

/**
 * 唤醒异常帮助页：按launch(who)保存的who显示对应说明。
 * who=1 来自设置页的“唤醒功能异常”，who=2 来自使用帮助的后台运行一步和主界面提示条。
 */
public class UnusualActivity extends BaseActivity {
    TextView title, text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unusual);
        title = (TextView) findViewById(R.id.title);
        text = (TextView) findViewById(R.id.text);
        // Only 2 selects the keep-in-background text. Any other stored value, 1 included, shows
        // the malfunction checklist.
        if (SharedPre.getInstance().Getwho() == 2) {
            title.setText("保持后台运行");
            text.setText("唤醒手机被系统清理后就听不到唤醒词了。\n\n"
                    + "①在多任务界面将唤醒手机锁住。\n\n"
                    + "②在电池或手机管家中把唤醒手机加入省电白名单。\n\n"
                    + "③允许唤醒手机自启动和后台运行。");
        } else {
            title.setText("唤醒功能异常");
            text.setText("喊了没有反应？请依次检查：\n\n"
                    + "①主界面的总开关是否打开。\n\n"
                    + "②手机当前的情景模式（震动、响铃、静音）在主界面是否开启。\n\n"
                    + "③开启省电功能时，只在设置的时间段内监听。\n\n"
                    + "④是否开启了通知权限、自启动并锁定了后台。\n\n"
                    + "⑤首次使用需要联网验证。");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This name must match the onPageEnd call in onPause.
        MobclickAgent.onPageStart("UnusualActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UnusualActivity");
        MobclickAgent.onPause(this);
    }

    public void imgOnClick(View v) {
        switch (v.getId()) {
            case R.id.img1:
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
        }
    }
}
