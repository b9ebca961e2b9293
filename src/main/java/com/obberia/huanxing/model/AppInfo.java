/*
 * Plain holder for one application in a notification list: label, package name, icon and a
 * background colour value, each filled through a setter; the background value has a setter but no
 * getter here.
 */
package com.obberia.huanxing.model;

import android.graphics.drawable.Drawable;

/**
 * 通知列表里的一个应用：名称、包名、图标、背景色
 */
public class AppInfo {

    private String appLabel;
    private String pkgName;
    private Drawable appIcon;
    private int app_bg;

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setApp_bg(int app_bg) {
        this.app_bg = app_bg;
    }
}
