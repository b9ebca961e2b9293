/*
 * Carries a phone description and feedback text for a Bmob record, set through two setters;
 * storage behaviour comes from BmobObject.
 */
package com.obberia.huanxing.model;

import cn.bmob.v3.BmobObject;

/**
 * 用户反馈：手机信息和反馈内容
 */
public class Feedback extends BmobObject {

    private String phoneInfo;
    private String feedInfo;

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public void setFeedInfo(String feedInfo) {
        this.feedInfo = feedInfo;
    }
}
