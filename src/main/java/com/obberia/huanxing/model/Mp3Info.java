/*
 * Plain value holder for one local mp3 as built by FindSongs.getMp3Infos: title, size and file
 * path, each with a getter and setter.
 */
package com.obberia.huanxing.model;

/**
 * 本地的一首mp3：标题、大小（字节）、路径
 */
public class Mp3Info {

    private String title;
    private long size;
    private String path;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
