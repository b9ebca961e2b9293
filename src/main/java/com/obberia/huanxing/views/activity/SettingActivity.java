/*
 * Settings page. The power-saving (night) switch writes its state to SharedPre on every toggle,
 * and other rows open the night-time, help, feedback and version-check screens. The malfunction
 * row goes through launch, which records progress and the page choice before opening
 * UnusualActivity. On the first visit only, a one-shot layout listener measures two rows and
 * passes their rectangles and the display size to HandActivity2 as a guide.
 */
package com.obberia.huanxing.views.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;

import com.obberia.huanxing.R;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.other.Bmob.BmobUpdate;
import com.obberia.huanxing.utils.DeviceUtils;
import com.obberia.huanxing.views.myview.SwitchButton;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置与教程：省电（夜间）开关及时间、使用帮助、意见反馈、检查更新、唤醒异常。
 */
public class SettingActivity extends BaseActivity {
    SwitchButton switchNight;
    View night, unusual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        night = findViewById(R.id.night);
        unusual = findViewById(R.id.unusual);
        switchNight = (SwitchButton) findViewById(R.id.switch_night);
        // The listener is attached after the stored value is shown, so loading it writes nothing.
        switchNight.setChecked(SharedPre.getInstance().getNight_on_of());
        switchNight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once. No separate save step exists.
                SharedPre.getInstance().setNight_on_of(isChecked);
            }
        });
        // "hand2" defaults to false, so the guide runs only until helpUse stores true.
        if (!SharedPre.getInstance().getBoolean("hand2", false)) {
            helpUse();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SettingActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 首次进入时等第一次布局完成，量出省电行和异常行的位置交给HandActivity2，只出现一次。
     */
    public void helpUse() {
        night.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before any work so it runs on the first layout pass
                // only. Otherwise every later layout would reopen HandActivity2.
                night.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The flag is stored before the guide opens, so it is never shown twice.
                SharedPre.getInstance().putBoolean("hand2", true);
                int[] location1 = new int[2];
                int[] location2 = new int[2];
                // Both rows are measured in screen coordinates. Example: the night row at (0, 400)
                // sized 1080 by 150 gives x1=0, y1=400, w1=1080, h1=150.
                night.getLocationOnScreen(location1);
                unusual.getLocationOnScreen(location2);
                Point size = new Point();
                // Display.getSize reports the area usable by the app. It can be smaller than the
                // physical screen when a navigation bar is shown.
                getWindowManager().getDefaultDisplay().getSize(size);

                Intent intent = new Intent(SettingActivity.this, HandActivity2.class);
                intent.putExtra("x1", location1[0]);
                intent.putExtra("y1", location1[1]);
                intent.putExtra("w1", night.getWidth());
                intent.putExtra("h1", night.getHeight());
                intent.putExtra("x2", location2[0]);
                intent.putExtra("y2", location2[1]);
                intent.putExtra("w2", unusual.getWidth());
                intent.putExtra("h2", unusual.getHeight());
                intent.putExtra("ScreenWidth", size.x);
                intent.putExtra("ScreenHeight", size.y);
                startActivity(intent);
            }
        });
    }

    /**
     * 与HelpActivity.launch相同：记下第4步完成并保存who，再打开异常页面。
     */
    public void launch(int who) {
        // Setting this flag marks step 4 of the help flow as done.
        SharedPre.getInstance().setBoolean4(true);
        // The count rises on every call, so repeated taps raise it each time. Example: finish 2
        // becomes 3.
        SharedPre.getInstance().setFinish(SharedPre.getInstance().getFinish() + 1);
        // who is saved before the activity starts, because UnusualActivity reads Getwho in its
        // onCreate to choose its text.
        SharedPre.getInstance().Setwho(who);
        startActivity(new Intent(this, UnusualActivity.class));
    }

    public void imgOnClick(View v) {
        switch (v.getId()) {
            case R.id.img1:
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case R.id.night_time:
                startActivity(new Intent(this, NightActivity.class));
                break;
            case R.id.help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.update:
                // 2: "已是最新版" is shown when no newer version is found.
                BmobUpdate.versionUpdate(DeviceUtils.getmetadata(), DeviceUtils.getVersionCode(this), versiondialog, 2);
                break;
            case R.id.unusual:
                // who=1 makes UnusualActivity show the wake-malfunction checklist.
                launch(1);
                break;
        }
    }
}
