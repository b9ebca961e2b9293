/*
 * Decides, for each of the first size online song names, whether its download already exists in
 * FindSongs.SAVE_DIR, and labels the row to match.
 */
package com.obberia.huanxing.model;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * 在线歌曲列表每一行的按钮文字：文件已下载为"设置"，否则为"下载"
 */
public class SpecifiedMusic {

    private int size;
    private ArrayList<String> names;

    public SpecifiedMusic(Context context, int size, ArrayList<String> names) {
        this.size = size;
        this.names = names;
    }

    /**
     * 下载的文件名为"歌名%位置%.mp3"（见OnlineMusicAdapter）
     */
    public String[] FindMusic() {
        String[] down = new String[size];
        for (int i = 0; i < size; i++) {
            // Every ".mp3" is removed from the name before the index is added, so "Song.mp3" at
            // position 3 becomes "Song%3%.mp3"; names must hold at least size entries.
            File file = new File(FindSongs.SAVE_DIR, names.get(i).replace(".mp3", "") + "%" + i + "%" + ".mp3");
            down[i] = file.exists() ? "设置" : "下载";
        }
        return down;
    }
}
