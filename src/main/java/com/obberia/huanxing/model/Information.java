/*
 * Bmob-persisted record describing one entry: name, phone, state, wakeup, music and three
 * counters, each exposed through a plain getter and setter with no checks.
 */
package com.obberia.huanxing.model;

import cn.bmob.v3.BmobObject;

public class Information extends BmobObject {
    /**
     * Package-private, like speechcount, so classes in this package can change it without the
     * setter; both counters start at 0 until set.
     */
    int flashcount=0;
    public int getFlashcount() {
        return flashcount;
    }
    public void setFlashcount(int flashcount) {
        this.flashcount = flashcount;
    }
    public int getSpeechcount() {
        return speechcount;
    }

    public void setSpeechcount(int speechcount) {
        this.speechcount = speechcount;
    }

    int speechcount=0;
    /**
     * Requestcon and wakeup are ints with no initializer, so they start at 0; the String fields
     * start as null.
     */
    private  int Requestcon;
    public int getRequestcon() {
        return Requestcon;
    }

    public void setRequestcon(int requestcon) {
        Requestcon = requestcon;
    }


    private  String name;
    private  String phone;
    private  String state;
    private  int wakeup;

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    private  String music;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
    public int getWakeup() {
        return wakeup;
    }

    public void setWakeup(int wakeup) {
        this.wakeup = wakeup;
    }

}
