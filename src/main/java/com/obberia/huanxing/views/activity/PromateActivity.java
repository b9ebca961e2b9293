package com.obberia.huanxing.views.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obberia.huanxing.model.SharedPre;

/**
 * 启动页：每次启动计数一次，首次运行进入引导页，之后进入主界面。
 */
public class PromateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPre.getInstance().SetCount(SharedPre.getInstance().GetCount() + 1);
        // GuideActivity starts this page and then stores the guide flag in the same click, so by
        // the time this onCreate runs the flag is already true and the main screen opens.
        Intent intent;
        if (!SharedPre.getInstance().getGuide()) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
            // GalleryAdapter reads "state" from the extras; -1 would leave its own value.
            intent.putExtra("state", 0);
        }
        startActivity(intent);
        finish();
    }
}
