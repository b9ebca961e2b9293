/*
 * Locates songs two ways: FindMusics maps finished downloads in SAVE_DIR to list positions by the
 * number between percent signs in each file name, and getMp3Infos reads title, size and path of
 * each .mp3 from the device media store. Both return an empty result instead of failing when the
 * directory or the query yields nothing.
 */
package com.obberia.huanxing.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查找歌曲：下载好的在线歌曲，和媒体库里的本地mp3
 */
public class FindSongs {

    // 在线歌曲的下载目录（OnlineMusicAdapter下载到这里）
    public static final String SAVE_DIR = "/mnt/sdcard/huanxingshouji";

    /**
     * Matches the first run of digits between two percent signs; for "Song%3%.mp3" group 1 is "3".
     */
    private static final Pattern INDEX = Pattern.compile("%(\\d+)%");

    /**
     * 下载好的在线歌曲，按列表位置放：文件名里的%位置%就是下标，没下载的为null。
     * 歌曲都在OnlineMusicAdapter下载到的SAVE_DIR里。
     */
    public String[] FindMusics(Context context, int max, String dir) {
        String[] musics = new String[max];
        File[] files = new File(SAVE_DIR).listFiles();
        if (files == null) {
            return musics;
        }
        for (File file : files) {
            String name = file.getName();
            // Only names ending exactly in .mp3 count, so a partial download ending in .mp3.tmp is
            // skipped.
            if (!name.endsWith(".mp3")) {
                continue;
            }
            Matcher m = INDEX.matcher(name);
            if (m.find()) {
                int i = Integer.parseInt(m.group(1));
                // Positions at or beyond max are dropped; two files with the same number leave
                // whichever listFiles returns last.
                if (i < max) {
                    musics[i] = file.getAbsolutePath();
                }
            }
        }
        return musics;
    }

    /**
     * 媒体库里的本地mp3，按标题排序
     */
    public List<Mp3Info> getMp3Infos(ContentResolver contentResolver) {
        List<Mp3Info> mp3Infos = new ArrayList<Mp3Info>();
        // The projection order fixes the column indexes read below: 0 title, 1 size, 2 data path;
        // the provider sorts by title.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA},
                null, null, MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return mp3Infos;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(2);
            // Entries without a path, or not ending in .mp3 in any letter case, are left out, so
            // list positions count only mp3 files.
            if (path == null || !path.toLowerCase().endsWith(".mp3")) {
                continue;
            }
            Mp3Info mp3Info = new Mp3Info();
            mp3Info.setTitle(cursor.getString(0));
            mp3Info.setSize(cursor.getLong(1));
            mp3Info.setPath(path);
            mp3Infos.add(mp3Info);
        }
        cursor.close();
        return mp3Infos;
    }
}
