/*
 * Main screen: a horizontal RecyclerView that snaps one page at a time. GalleryAdapter builds both
 * pages, the main controls and the settings, and reads a "state" value from the launching Intent.
 * When the activity is opened without extras, it fills that value in first. Analytics page
 * tracking is paired across onResume and onPause.
 */
package com.obberia.huanxing.views.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.obberia.huanxing.R;
import com.obberia.huanxing.adapter.GalleryAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：横向翻页的两页（主控制页、设置页），内容全部由GalleryAdapter完成。
 */
public class MainActivity extends BaseActivity {
    RecyclerView recyclerView;
    GalleryAdapter adapter;
    List<String> data = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // GalleryAdapter reads getIntent().getExtras().getInt("state"); pages that open this
        // screen without extras (FlashnoticeActivity, WakeUpService) get -1, which it ignores.
        if (getIntent().getExtras() == null) {
            getIntent().putExtra("state", -1);
        }
        // 只用到数量：第0页主控制，第1页设置
        data.add("main");
        data.add("setting");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The horizontal layout manager and PagerSnapHelper together make a swipe settle on
        // exactly one full page, much like a ViewPager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        adapter = new GalleryAdapter(this, data, 0);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one given to onPageEnd in onPause.
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }
}
