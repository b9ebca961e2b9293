/*
 * Ringtone settings spread over three horizontally scrolled pages. The first page is a voice
 * fragment. The second lists local songs found through the content resolver. The third lists
 * online songs read from a bundled asset, each with a download address built from a stored host.
 * On the first visit only, a global layout listener waits for layout, measures the voice list and
 * opens a hint screen with its position. onDestroy calls exit on the online adapter.
 */
package com.obberia.huanxing.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.obberia.huanxing.R;
import com.obberia.huanxing.adapter.LocalMusicAdapter;
import com.obberia.huanxing.adapter.OnlineMusicAdapter;
import com.obberia.huanxing.model.FindSongs;
import com.obberia.huanxing.model.SharedPre;
import com.obberia.huanxing.views.fragment.DefaultMusic;
import com.obberia.huanxing.views.myview.HorizontalScrollViewEx;
import com.obberia.huanxing.views.myview.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 铃声设置：左右滑动的三页，语音（DefaultMusic）、本地音乐（LocalMusicAdapter）、
 * 在线音乐（OnlineMusicAdapter，歌曲列表随应用附带，主机地址来自设置 music_host）。
 * 第一次进入时打开HandActivity3，提示长按编辑语音。
 */
public class MusicActivity extends BaseActivity {
    private HorizontalScrollViewEx mContainer;
    private View voicePage;
    private OnlineMusicAdapter onlineMusicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        mContainer = (HorizontalScrollViewEx) findViewById(R.id.music_container);
        voicePage = findViewById(R.id.music_voice);

        // 第一页：语音
        getSupportFragmentManager().beginTransaction()
                .add(R.id.music_voice, new DefaultMusic())
                .commit();

        // 第二页：本地音乐
        ListView localList = (ListView) findViewById(R.id.local_list);
        // Local songs are queried once, in onCreate. The list does not refresh while the page
        // stays open.
        localList.setAdapter(new LocalMusicAdapter(this, new FindSongs().getMp3Infos(getContentResolver())));

        // 第三页：在线音乐
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> size = new ArrayList<String>();
        ArrayList<String> url = new ArrayList<String>();
        // This fills three parallel lists, and the same index refers to the same song in all
        // three. The adapter receives them in the order names, sizes, addresses.
        readOnlineMusic(names, size, url);
        onlineMusicAdapter = new OnlineMusicAdapter(this, names, size, url);
        ListView onlineList = (ListView) findViewById(R.id.online_list);
        onlineList.setAdapter(onlineMusicAdapter);

        // The "hand3" flag defaults to false, so the hint runs only until helpUse stores true.
        if (!SharedPre.getInstance().getBoolean("hand3", false)) {
            helpUse();
        }
    }

    /**
     * 读取assets/online_music.txt，每行“名称.mp3|大小|相对地址”，地址前拼上设置里的主机
     */
    private void readOnlineMusic(ArrayList<String> names, ArrayList<String> size, ArrayList<String> url) {
        // The host comes from the music_host setting, or from a built-in default when unset. It is
        // joined to each relative address with no separator. Example: host H and line
        // "a.mp3|3.2M|/m/a.mp3" give name "a.mp3", size "3.2M" and address "H/m/a.mp3".
        String host = SharedPre.getInstance().getString("music_host", "http://127.0.0.1:8089");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("online_music.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // split takes a regex, so the pipe must be escaped. Every line, blank lines
                // included, needs three fields. A shorter line throws
                // ArrayIndexOutOfBoundsException out of onCreate.
                String[] s = line.split("\\|");
                names.add(s[0]);
                size.add(s[1]);
                url.add(host + s[2]);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 等第一次布局完成后量出语音列表的位置和大小，交给HandActivity3，只做一次
     */
    private void helpUse() {
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first because global layout fires on every layout pass.
                // Left attached, it would open HandActivity3 again each time.
                mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The flag is stored before the hint opens, so the next visit skips helpUse.
                SharedPre.getInstance().putBoolean("hand3", true);
                View list = voicePage.findViewById(R.id.list2);
                int[] location = new int[2];
                // These are screen coordinates that include the status bar offset. HandActivity3
                // gets the list's absolute position plus its size in pixels.
                list.getLocationOnScreen(location);
                Intent intent = new Intent(MusicActivity.this, HandActivity3.class);
                intent.putExtra("x1", location[0]);
                intent.putExtra("y1", location[1]);
                intent.putExtra("w1", list.getWidth());
                intent.putExtra("h1", list.getHeight());
                // The screen size comes from MyUtils metrics, in pixels, so HandActivity3 can
                // scale the measured rectangle against the full screen.
                intent.putExtra("ScreenWidth", MyUtils.getScreenMetrics(MusicActivity.this).widthPixels);
                intent.putExtra("ScreenHeight", MyUtils.getScreenMetrics(MusicActivity.this).heightPixels);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MusicActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MusicActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销在线音乐的广播接收器
        onlineMusicAdapter.exit();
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
