/*
 * Stores every app setting in one private SharedPreferences file reached through a lazily created
 * singleton. Each typed getter pairs a fixed key with a default, so a fresh install reads usable
 * values, and each setter writes one key. String arrays are joined with SPLIT into one string and
 * split back on read, while int arrays are kept as comma-separated numbers. The preferences object
 * is looked up again on every call through prefs(), so no handle is cached between calls.
 */
package com.obberia.huanxing.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obberia.huanxing.AppContext;

import java.util.regex.Pattern;

/**
 * 设置存储：所有设置都在一个SharedPreferences文件里。数组拼成一个字符串保存，读取时再拆开。
 * 默认值让全新安装时每个读取的地方都能正常工作。
 */
public class SharedPre {

    /**
     * File name shared by every key; all accessors below read and write this one file.
     */
    private static final String NAME = "huanxing_settings";
    // 字符串数组的分隔符（应用名、语音文字里可能有逗号）
    private static final String SPLIT = "#@#";

    private static SharedPre instance;

    private SharedPre() {
    }

    /**
     * Lazily created; the object holds no state of its own, since every accessor goes back to
     * prefs().
     */
    public static synchronized SharedPre getInstance() {
        if (instance == null) {
            instance = new SharedPre();
        }
        return instance;
    }

    // 每次都从当前的AppContext取，换了Application也不会写到旧的上下文里
    private SharedPreferences prefs() {
        return AppContext.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    private void putInt(String key, int value) {
        // Each put is its own edit with apply: the in-memory value changes at once and the disk
        // write happens in the background, so two puts are not written as one unit.
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Public, so callers can reach any key directly, including keys without a typed accessor here.
     */
    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    private void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key returns def itself, which each getter creates fresh per call; a stored empty
     * string returns a zero-length array, so an array holding one empty string reads back as
     * empty.
     */
    private String[] getArray(String key, String[] def) {
        String s = prefs().getString(key, null);
        if (s == null) {
            return def;
        }
        if (s.length() == 0) {
            return new String[0];
        }
        // Pattern.quote makes the separator literal, and limit -1 keeps trailing empty entries:
        // "a#@##@#b#@#" splits back to a, "", b, "".
        return s.split(Pattern.quote(SPLIT), -1);
    }

    private void putArray(String key, String[] value) {
        // TextUtils.join writes null elements as the text "null".
        putString(key, TextUtils.join(SPLIT, value));
    }

    private int[] getIntArray(String key, int[] def) {
        String s = prefs().getString(key, null);
        if (s == null) {
            return def;
        }
        // Each part must be a decimal int as putIntArray writes it; "8,0,22,0,1" reads back as {8,
        // 0, 22, 0, 1}.
        String[] parts = s.split(",");
        int[] a = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            a[i] = Integer.parseInt(parts[i]);
        }
        return a;
    }

    /**
     * Commas with no spaces, and no separator before the first value.
     */
    private void putIntArray(String key, int[] value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(value[i]);
        }
        putString(key, sb.toString());
    }

    // 启动次数，启动页每次加一
    public int GetCount() {
        return getInt("count", 0);
    }

    public void SetCount(int count) {
        putInt("count", count);
    }

    // 引导页是否已完成
    public boolean getGuide() {
        return getBoolean("guide", false);
    }

    public void setGuide(boolean guide) {
        putBoolean("guide", guide);
    }

    // 手机当前的情景模式：振动/响铃/静音
    public String GetMode() {
        return getString("mode", "");
    }

    public void SetMode(String mode) {
        putString("mode", mode);
    }

    // 震动/响铃/静音/来电 四项开关，未保存时全为null，由GalleryAdapter写入默认值
    public String[] GetSaveModel() {
        return getArray("save_model", new String[4]);
    }

    public void SetSaveModel(String[] model) {
        putArray("save_model", model);
    }

    // 语音或音乐、闪光、震动、总开关，同上
    public String[] getSetSwitchsum() {
        return getArray("switch_sum", new String[4]);
    }

    public void setSwitchsum(String[] sum) {
        putArray("switch_sum", sum);
    }

    // 唤醒音乐：播放状态、位置、列表长度（本地歌曲为"-2"）、歌名
    public String[] GetSaveMusic() {
        // Default reads as not playing, position -1, length -1 and an empty title.
        return getArray("save_music", new String[]{"no", "-1", "-1", ""});
    }

    public void SetSaveMusic(String[] music) {
        putArray("save_music", music);
    }

    // 闪光方式：亮、灭（毫秒）、次数、"default"或"define"
    public String[] Get_flash() {
        // Default: 200 ms on, 200 ms off, 10 flashes, default mode.
        return getArray("flash", new String[]{"200", "200", "10", "default"});
    }

    public void Set_flash(String[] flash) {
        putArray("flash", flash);
    }

    // 闪光通知的应用，"!!"为关闭，"%包名%名称"为开启
    public String[] GetflashNotice() {
        return getArray("flash_notice", new String[0]);
    }

    public void SetflashNotice(String[] notice) {
        putArray("flash_notice", notice);
    }

    // 语音通知的应用，格式同上
    public String[] GetbroadNotice() {
        return getArray("broad_notice", new String[0]);
    }

    public void SetbroadNotice(String[] notice) {
        putArray("broad_notice", notice);
    }

    // 每个声音要说的话
    public String[] Getspeaker() {
        return getArray("speaker", new String[0]);
    }

    public void Setspeaker(String[] speaker) {
        putArray("speaker", speaker);
    }

    // 省电时段：开始时、分，结束时、分，[4]为0在时段内、1在时段外
    public int[] getWptime() {
        // Default window runs from 8:00 to 22:00 with the last value 1.
        return getIntArray("wptime", new int[]{8, 0, 22, 0, 1});
    }

    public void setWptime(int[] wptime) {
        putIntArray("wptime", wptime);
    }

    // 应用安装/卸载后置为-1，通知列表重新对应后置为1
    public int[] getAppstate() {
        // Defaults to two zeros, neither the -1 nor the 1 state described above.
        return getIntArray("appstate", new int[]{0, 0});
    }

    public void setAppstate(int[] appstate) {
        putIntArray("appstate", appstate);
    }

    public String GetShake() {
        return getString("shake", "缓慢");
    }

    public void SetShake(String shake) {
        putString("shake", shake);
    }

    // 唤醒时说的话
    public String GetSpeak() {
        return getString("speak", "欢迎使用唤醒手机");
    }

    public void SetSpeak(String speak) {
        putString("speak", speak);
    }

    // 唤醒时用的声音
    public String GetSpeech() {
        return getString("speech", "美女");
    }

    public void SetSpeech(String speech) {
        putString("speech", speech);
    }

    // 唤醒前的音乐音量
    public int Getcurrent() {
        return getInt("current", 5);
    }

    public void Setcurrent(int current) {
        putInt("current", current);
    }

    public int Getflashcount() {
        return getInt("flash_count", 0);
    }

    public void Setflashcount(int count) {
        putInt("flash_count", count);
    }

    public int Getspeechcount() {
        return getInt("speech_count", 0);
    }

    public void Setspeechcount(int count) {
        putInt("speech_count", count);
    }

    // 唤醒次数
    public int Getwakeup() {
        return getInt("wakeup", 0);
    }

    public void Setwakeup(int wakeup) {
        putInt("wakeup", wakeup);
    }

    // 唤醒音乐播放的分钟数
    public int Getmusictime() {
        return getInt("music_time", 5);
    }

    /**
     * This flag and the music_state and phone flags below default to "no" on a fresh install.
     */
    public String Getfstate() {
        return getString("fstate", "no");
    }

    public void Setfstate(String fstate) {
        putString("fstate", fstate);
    }

    public String Getgstate() {
        return getString("gstate", "no");
    }

    public void Setgstate(String gstate) {
        putString("gstate", gstate);
    }

    public String Getmusicstate() {
        return getString("music_state", "no");
    }

    public void Setmusicstate(String state) {
        putString("music_state", state);
    }

    public String Getphone() {
        return getString("phone", "no");
    }

    public void Setphone(String phone) {
        putString("phone", phone);
    }

    // 打开异常页面的来源
    public int Getwho() {
        return getInt("who", 0);
    }

    public void Setwho(int who) {
        putInt("who", who);
    }

    // 背景颜色模式，0为还没有选
    public int getColor() {
        return getInt("color", 0);
    }

    public void setColor(int color) {
        putInt("color", color);
    }

    public int getFinish() {
        return getInt("finish", 0);
    }

    public void setFinish(int finish) {
        putInt("finish", finish);
    }

    public int getFlashmain() {
        return getInt("flash_main", 0);
    }

    public void setFlashmain(int flashmain) {
        putInt("flash_main", flashmain);
    }

    public int getHelpCount() {
        return getInt("help_count", 0);
    }

    public void setHelpCount(int count) {
        putInt("help_count", count);
    }

    public String getPhonemodel() {
        return getString("phone_model", "");
    }

    public void setPhonemodel(String model) {
        putString("phone_model", model);
    }

    // 帮助页面各步骤是否完成
    public boolean getBoolean1() {
        return getBoolean("boolean1", false);
    }

    public void setBoolean1(boolean b) {
        putBoolean("boolean1", b);
    }

    public boolean getBoolean2() {
        return getBoolean("boolean2", false);
    }

    public void setBoolean2(boolean b) {
        putBoolean("boolean2", b);
    }

    public boolean getBoolean3() {
        return getBoolean("boolean3", false);
    }

    public void setBoolean3(boolean b) {
        putBoolean("boolean3", b);
    }

    public boolean getBoolean4() {
        return getBoolean("boolean4", false);
    }

    public void setBoolean4(boolean b) {
        putBoolean("boolean4", b);
    }

    // 省电时段开关
    public boolean getNight_on_of() {
        return getBoolean("night_on_of", false);
    }

    public void setNight_on_of(boolean on) {
        putBoolean("night_on_of", on);
    }

    // 接近传感器离开时唤醒
    public boolean isGuang() {
        return getBoolean("guang", false);
    }

    public void setGuang(boolean guang) {
        putBoolean("guang", guang);
    }

    // 推广的应用还没有安装
    public boolean isInstall() {
        // Defaults to true, so a fresh install counts as not having the app; OrderInfoUtil2_0
        // picks the order amount from this value.
        return getBoolean("install", true);
    }

    public void setInstall(boolean install) {
        putBoolean("install", install);
    }

    /**
     * Also defaults to true, unlike most other switches in this class.
     */
    public boolean isSnaker() {
        return getBoolean("snaker", true);
    }

    public void setSnaker(boolean snaker) {
        putBoolean("snaker", snaker);
    }

    // 抬起唤醒已打开
    public boolean isTaiqi() {
        return getBoolean("taiqi", false);
    }

    public void setTaiqi(boolean taiqi) {
        putBoolean("taiqi", taiqi);
    }

    public boolean isVibrat() {
        return getBoolean("vibrat", false);
    }

    public void setVibrat(boolean vibrat) {
        putBoolean("vibrat", vibrat);
    }

    // 只由服务器返回的用户记录设置
    public boolean isVIP() {
        return getBoolean("vip", false);
    }

    public void setVIP(boolean vip) {
        putBoolean("vip", vip);
    }

    /**
     * No typed getter here; the value is read back with getBoolean("music_receiver", ...).
     */
    public void setMusicreceiver(boolean b) {
        putBoolean("music_receiver", b);
    }
}
