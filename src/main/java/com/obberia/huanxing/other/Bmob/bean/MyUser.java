/*
 * Bmob user record with an openid and a nullable VIP flag; isVIP reads an unset flag as false.
 */
package com.obberia.huanxing.other.Bmob.bean;

import cn.bmob.v3.BmobUser;

/**
 * 用户：openid和是否VIP。VIP为null表示没有设置（更新时不会改动这一列）
 */
public class MyUser extends BmobUser {

    private String openid;
    private Boolean VIP;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public boolean isVIP() {
        return VIP != null && VIP;
    }

    /**
     * Autoboxes into a non-null Boolean, so once set here the flag cannot go back to null.
     */
    public void setVIP(boolean VIP) {
        this.VIP = VIP;
    }
}
